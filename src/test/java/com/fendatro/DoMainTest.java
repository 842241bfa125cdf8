/*
 * Robolectric tests of DoMain.doMain against a local GameServer: a normal domain check, a move
 * past an unreachable cached domain, and the case where no domain answers. Each test runs the
 * check on a fresh activity, records each callback's success flag and result, and asserts on those
 * lists, on files and preferences written, and on static BaseInfo and BaseService fields.
 */
package com.fendatro;

import android.app.Activity;

import com.fendatro.sdk.model.Initialation;
import com.fendatro.sdk.net.service.BaseService;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.utils.SPUtils;
import com.fendatro.standin.GameServer;
import com.fendatro.testing.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DoMainTest {
    private GameServer server;
    private Activity activity;
    /**
     * Index i of oks and of results come from the same callback, so a repeated callback shows up
     * as a second entry in both.
     */
    private final List<Initialation> results = new ArrayList<>();
    private final List<Boolean> oks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestEnv.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }


    private void check() {
        DoMain.getInstance().doMain(activity, (success, t) -> {
            oks.add(success);
            results.add(t);
        });
    }

    @Test
    public void domainCheckCachesTheListsAndAppliesTheSwitches() {
        server.updateInfo.put("can_mobile_login", 0);
        server.updateInfo.put("check_login_virtual_url", server.url() + "/verify");
        check();
        // The wait also covers isMsgShow, so the BaseInfo assertions below do not run before that
        // flag is set.
        TestEnv.await("onFinish", () -> !oks.isEmpty() && BaseInfo.isMsgShow);
        assertEquals(Arrays.asList(true), oks);
        assertEquals(1, results.get(0).getInfo().getDomain_status());
        assertTrue(new File(activity.getFilesDir(), "domain.ini").exists());
        assertEquals(Arrays.asList(server.url()), SPUtils.getList(activity, "DOMAIN_BDLOGS_LIST"));
        assertEquals(0, BaseInfo.can_mobile_login);
        assertEquals(1, BaseInfo.can_normal_reg);
        assertEquals(server.url() + "/verify", BaseInfo.check_login_virtual_url);
        assertEquals(server.url() + "/html/xieyi.html", BaseInfo.argeement_url);
        assertTrue(BaseInfo.isCustomShow);
    }

    @Test
    public void unreachableDomainRotatesToTheNextCachedOne() throws Exception {
        // The socket is closed again once the port is read, so connections to this address are
        // refused.
        String dead = "http://127.0.0.1:" + freePort();
        SPUtils.putList(activity, "DOMAIN_FACE_LIST", Arrays.asList(dead, server.url()));
        // The cached list puts the dead address first and the server second; with the in-memory
        // list cleared and the current domain set to the dead one, the check can only succeed by
        // moving on to the server.
        BaseService.getDOMAIN_FACES().clear();
        BaseService.COMMON_DOMAIN_FACE = dead;
        check();
        TestEnv.await("onFinish", () -> !oks.isEmpty());
        assertEquals(Arrays.asList(true), oks);
        assertEquals(server.url(), BaseService.COMMON_DOMAIN_FACE);
        // One update request at the server shows the move to the next domain did not repeat the
        // request there.
        assertEquals(1, server.requests("update").size());
    }

    @Test
    public void everyDomainDownEndsOnceWithAToast() {
        server.stop();
        check();
        TestEnv.await("onFinish", () -> !oks.isEmpty());
        // Settling after the first callback lets a late second one arrive, so the single-entry
        // assertion also shows the callback fires once.
        TestEnv.settle(300);
        assertEquals(Arrays.asList(false), oks);
        assertNull(results.get(0));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("requestId :"));
    }

    private static int freePort() throws Exception {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
