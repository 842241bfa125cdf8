/*
 * Exercises the SDK's HTTP layer against a local GameServer, and checks parsing and cipher rules
 * by calling Callback.onAfter and ASEUtil directly. Requests go through HttpUtils' builder to a
 * CallBackAdapter. The recorder adapter turns each outcome into a string in the shared events
 * list, which tests poll with TestEnv.await and compare as a whole. Server-side checks read the
 * requests GameServer recorded, including their parameters and whether they arrived encrypted.
 */
package com.fendatro.sdk.net.http;

import com.fendatro.sdk.model.BaseData;
import com.fendatro.sdk.model.Initialation;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.net.utilss.Base64Util;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.standin.GameServer;
import com.fendatro.testing.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {
    private GameServer server;
    /**
     * Filled by the callbacks and read by polling. Each test starts with it empty because JUnit
     * creates a new instance per test.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestEnv.start();
    }


    /**
     * onNext records the answer's msg and onErrorAfterToast records its code and msg. The order
     * and codes of all outcomes can then be compared as one string.
     */
    private <T extends BaseData> CallBackAdapter<T> recorder(Class<T> type) {
        return new CallBackAdapter<T>(type) {
            @Override
            protected void onNext(T t) {
                events.add("next:" + t.getMsg());
            }

            @Override
            protected void onErrorAfterToast(int code, String msg, String detail) {
                events.add("error:" + code + ":" + msg);
            }
        };
    }

    @Test
    public void encryptedCallReachesOnNextWithTheServersData() {
        final Initialation[] got = new Initialation[1];
        HttpUtils.getInstance().postBASE_URL().addDo("update").build().execute(new CallBackAdapter<Initialation>(Initialation.class) {
            @Override
            protected void onNext(Initialation t) {
                got[0] = t;
            }
        });
        // execute returns at once and the answer arrives later, so the test polls until onNext
        // fills the array.
        TestEnv.await("update answer", () -> got[0] != null);
        assertEquals(1, got[0].getInfo().getDomain_status());
        // The first face domain is this server's URL, which shows the parsed config came from this
        // server's answer.
        assertEquals(server.url(), got[0].getInfo().getWhole_domain_list().getFace().get(0));
        GameServer.Req req = server.requests("update").get(0);
        assertTrue(req.encrypted);
        assertEquals("491", req.get("appid"));
        // The sign is the MD5 of a fixed prefix followed by the same time parameter the request
        // sent, so it differs with each request time.
        assertEquals(GameServer.md5("wz491ynyhappkey" + req.get("time")), req.get("sign"));
    }

    @Test
    public void refusedCallToastsTheServersMsgAndPostsOneErrorLog() {
        HttpUtils.getInstance().postBASE_URL().addDo("no_such_action").build().execute(recorder(BaseData.class));
        TestEnv.await("error", () -> !events.isEmpty());
        // For an unknown do, the server answers with code 0 and a msg. That msg is both recorded
        // and shown as a toast.
        assertEquals("error:0:未知请求: no_such_action", events.get(0));
        assertEquals("未知请求: no_such_action", ShadowToast.getTextOfLatestToast());
        // The failure is also reported as exactly one request to /sdk/error_log, carrying the
        // request's do and the raw response.
        TestEnv.await("error log", () -> server.requests("/sdk/error_log").size() == 1);
        GameServer.Req log = server.requests("/sdk/error_log").get(0);
        assertEquals("no_such_action", log.get("request_do"));
        assertTrue(log.get("response").contains("未知请求"));
    }

    @Test
    public void serverDownGivesFailure302() {
        // With the server stopped the connection fails and the adapter reports code 302. The
        // message after the code varies, so only the prefix is checked.
        server.stop();
        HttpUtils.getInstance().postBASE_URL().addDo("update").build().execute(recorder(BaseData.class));
        TestEnv.await("failure", () -> !events.isEmpty());
        assertTrue(events.get(0), events.get(0).startsWith("error:302:"));
    }

    /** Callback.onAfter on plain bodies: the error codes for unparsable, msg-only and empty answers. */
    @Test
    public void onAfterErrorBranches() {
        Map<String, String> params = new IdentityHashMap<>();
        params.put("do", "x");
        // The request's do value x is what the failure messages append after the colon.
        HttpRequest request = new HttpRequest("http://127.0.0.1/", null, params, null);
        Callback<BaseData> cb = recorder(BaseData.class);
        // Worked mapping: a ret that is not a number gives 10000, and a msg without ret gives
        // 10010 with that msg. An empty object gives 10011, and ret 1 reaches onNext.
        cb.onAfter("{\"ret\":\"many\"}", "u", request);
        cb.onAfter("{\"msg\":\"busy\"}", "u", request);
        cb.onAfter("{}", "u", request);
        cb.onAfter("{\"ret\":1,\"msg\":\"fine\",\"sessionid\":\"S1\"}", "u", request);
        assertEquals("[error:10000:请求数据失败:x, error:10010:busy, error:10011:请求数据失败:x, next:fine]", events.toString());
        // A sessionid in a successful answer is kept in BaseInfo.tempPhpsessid.
        assertEquals("S1", BaseInfo.tempPhpsessid);

        // An encrypted request answered without the user_info envelope, or with a short one.
        events.clear();
        request.encryptBus = new com.fendatro.sdk.net.utilss.AES.EncryptBus(true, "0123456789abcdef");
        // With an encryptBus set, a plain answer with ret 0 still reports its msg with code 0. A
        // user_info too short to open falls to 10011.
        cb.onAfter("{\"ret\":0,\"msg\":\"busy\"}", "u", request);
        cb.onAfter("{\"user_info\":\"abc\"}", "u", request);
        assertEquals("[error:0:busy, error:10011:请求数据失败:x]", events.toString());
    }

    /** The special_info envelope opens with the JDK's own AES, and a JDK-sealed reply decrypts. */
    @Test
    public void envelopeMatchesTheJdkCipher() throws Exception {
        // ASEencrypt returns URL-encoded text, so it is decoded before its parts are cut apart.
        String sealed = URLDecoder.decode(ASEUtil.ASEencrypt("{\"a\":\"中文\"}"), "UTF-8");
        // Envelope layout: characters 0 to 15 are the IV, 16 to 47 the lowercase hex MD5 of the
        // Base64 part, and 48 onward the Base64 ciphertext.
        String iv = sealed.substring(0, 16);
        String b64 = sealed.substring(48);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(b64.getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new java.math.BigInteger(1, md5)), sealed.substring(16, 48));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key is HttpConstant.key's UTF-8 bytes and the IV is the 16 IV characters' bytes,
        // used in CBC mode with PKCS5 padding.
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HttpConstant.key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        assertEquals("{\"a\":\"中文\"}", new String(c.doFinal(Base64Util.decode(b64)), StandardCharsets.UTF_8));

        // For the reply direction, the JDK seals with a known IV. The test then lays out the IV, a
        // 32-character digest slot and the Base64 text as the envelope does, and deEncrypt must
        // return the plaintext.
        String replyIv = "0123456789abcdef";
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HttpConstant.key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(replyIv.getBytes(StandardCharsets.UTF_8)));
        String replyB64 = java.util.Base64.getEncoder().encodeToString(c.doFinal("{\"ret\":1}".getBytes(StandardCharsets.UTF_8)));
        assertEquals("{\"ret\":1}", ASEUtil.deEncrypt(replyIv + "00000000000000000000000000000000" + replyB64));
    }
}
