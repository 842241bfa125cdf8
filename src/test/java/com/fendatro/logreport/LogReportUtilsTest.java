/*
 * Robolectric tests of LogReportUtils as the SDK drives it, against a local GameServer whose
 * recorded requests are counted by path. Session starts the SDK and logs in, and its reporterTime
 * and reporterIdle advance or drain the reporter thread's looper, so timed reports are checked
 * without real waiting. Settings go into server.updateInfo before Session.start, because they
 * arrive with do=update during init.
 */
package com.fendatro.logreport;

import android.app.Application;

import com.fendatro.reporter.ReportAssemble;
import com.fendatro.reporter.TaskMaker;
import com.fendatro.sdk.model.BaseData;
import com.fendatro.sdk.model.LoginReturn;
import com.fendatro.sdk.net.http.CallBackAdapter;
import com.fendatro.sdk.net.service.BaseService;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.SPUtils;
import com.fendatro.standin.GameServer;
import com.fendatro.testing.TestEnv;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The reporter as the SDK hub drives it: heartbeat from login to logout, the app-info report that
 * carries the last UI event, the settings do=update hands over, and the error logs.
 */
@RunWith(RobolectricTestRunner.class)
public class LogReportUtilsTest {
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.start();
    }


    /**
     * Counts every heartbeat the server has received since setUp.
     */
    private int hearts() {
        return server.requests("/sdk/heart").size();
    }

    /** SDK.init starts the reporter before DoMain (so heart_time applies), loginResult/onResult(8) drive it. */
    @Test
    public void heartbeatRunsFromLoginToLogout() {
        // A 30 second interval; the later steps of 29 s and then 1 s show the second beat lands
        // exactly on the 30th second.
        server.updateInfo.put("heart_time", 30);
        Session s = Session.start(server);
        LoginReturn lr = s.login("hbuser");
        Session.reporterIdle();
        assertEquals(1, hearts());
        GameServer.Req heart = server.requests("/sdk/heart").get(0);
        assertEquals(lr.getInfo().getUid(), heart.get("user_id"));
        assertEquals("hbuser", heart.get("user_name"));
        assertEquals("491", heart.get("appid"));

        s.login("hbuser");
        Session.reporterIdle();
        assertEquals("a second login without logout is ignored", 1, hearts());
        Session.reporterTime(29);
        assertEquals(1, hearts());
        Session.reporterTime(1);
        assertEquals(2, hearts());

        s.logout();
        // 120 s spans four intervals, so a timer left running after logout would have posted
        // several more heartbeats.
        Session.reporterTime(120);
        assertEquals(2, hearts());
        s.login("hbuser");
        Session.reporterIdle();
        // The third beat shows logout reset whatever made the second login be ignored.
        assertEquals("logged in again after the logout", 3, hearts());
    }

    /**
     * do=update's use_heart, check_info_time and switches reach the reporter, and its addresses
     * follow the domain DoMain moved to. UI events have no address of their own in this app: the
     * last one rides on the app-info report.
     */
    @Test
    public void serverSettingsAndDomainChangeReachTheReporter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both lists put a refused address first, so init must move both the face and the log
        // domain to the server before the reporter sends anything.
        String dead = "http://127.0.0.1:" + freePort();
        SPUtils.putList(app, "DOMAIN_FACE_LIST", Arrays.asList(dead, server.url()));
        SPUtils.putList(app, "DOMAIN_BDLOGS_LIST", Arrays.asList(dead, server.url()));
        BaseService.getDOMAIN_FACES().clear();
        BaseService.getDOMAIN_BDLOGSS().clear();
        BaseService.COMMON_DOMAIN_FACE = dead;
        BaseService.COMMON_DOMAIN_BDLOGS = dead;
        server.updateInfo.put("use_heart", 0);
        server.updateInfo.put("check_info_time", 300000L);
        // After start, the assertions expect useCustom on and useMsg off from this config.
        server.updateInfo.put("config", GameServer.json("sCus", 1, "mCus", 0));

        // Session.start waits for the init result, so the moved domain and the do=update settings
        // are in place once it returns.
        Session s = Session.start(server);
        assertEquals(server.url(), BaseService.COMMON_DOMAIN_BDLOGS);
        ReportAssemble settings = TaskMaker.getInstance().getReportAssemble();
        assertTrue(settings.isUseCustom());
        assertFalse(settings.isUseMsg());

        LoginReturn lr = s.login("infouser");
        Session.reporterIdle();
        assertEquals("the login heartbeat goes to the new domain", 1, hearts());
        // Two events in a row: the report carries only the last, 13 with its money extra, so 150
        // does not appear in the first report.
        LogReportUtils.getDefault().onReportInterval("150");
        LogReportUtils.getDefault().onReportRightNow("13", new JSONObject().put("money", 6));
        // 199 s and then 1 s pin the first app-info report to the 200 s mark.
        Session.reporterTime(199);
        assertEquals(0, server.requests("/sdk/up_log/info").size());
        Session.reporterTime(1);
        List<GameServer.Req> infos = server.requests("/sdk/up_log/info");
        assertEquals(1, infos.size());
        assertEquals(lr.getInfo().getUid(), infos.get(0).get("user_id"));
        assertEquals("13", infos.get(0).get("click_id"));
        assertEquals("{\"money\":6}", infos.get(0).get("additional_parameters"));
        // 150 is set again, now without extras, for the report due after the next 300 seconds.
        LogReportUtils.getDefault().onReportInterval("150");
        Session.reporterTime(300);
        infos = server.requests("/sdk/up_log/info");
        assertEquals(2, infos.size());
        assertEquals("150", infos.get(1).get("click_id"));
        assertEquals("an event without extras carries none of the last one's", "", infos.get(1).get("additional_parameters"));
        assertEquals("use_heart 0: no heartbeat after the login one", 1, hearts());
        // Scans all requests the server got while holding its lock and keeps the paths of those
        // with a click_id, showing no other address carried the events.
        List<String> withEvent = new ArrayList<>();
        synchronized (server.received) {
            for (GameServer.Req r : server.received) {
                if (!r.get("click_id").isEmpty()) withEvent.add(r.path);
            }
        }
        assertEquals(Arrays.asList("/sdk/up_log/info", "/sdk/up_log/info"), withEvent);
    }

    /**
     * An answer that is no JSON (here an HTML page) gives one error log with the address, the do
     * and the body; the login and pay error logs carry their type.
     */
    @Test
    public void failedRequestsPostOneErrorLogEach() {
        final List<Integer> errors = new ArrayList<>();
        String url = server.url() + "/h_g/page";
        // The page answers with HTML, so parsing the body as BaseData fails and the error path
        // runs.
        HttpUtils.getInstance().postHEART_URL(url).addDo("game_page").build().execute(new CallBackAdapter<BaseData>(BaseData.class) {
            @Override
            protected void onNext(BaseData data) {
            }

            @Override
            protected void onErrorAfterToast(int code, String msg, String detail) {
                errors.add(code);
            }
        });
        TestEnv.await("error log", () -> server.requests("/sdk/error_log").size() == 1);
        // 10011 is the code the callback gets for a body that is not JSON; the logged response
        // ends with that same code appended.
        assertEquals(Arrays.asList(10011), errors);
        GameServer.Req log = server.requests("/sdk/error_log").get(0);
        assertTrue(log.get("request_url"), log.get("request_url").startsWith(url));
        assertEquals("game_page", log.get("request_do"));
        assertTrue(log.get("response"), log.get("response").startsWith("<html>"));
        assertTrue(log.get("response").endsWith("10011"));

        LogReportUtils.getDefault().onLoginErrorReport("账号或密码错误", url, "uname=a");
        LogReportUtils.getDefault().doPayErrorReport("插桩", url, "order=1");
        TestEnv.await("login and pay error logs", () -> server.requests("/sdk/error_log").size() == 3);
        // Settling after the count reaches three lets a fourth, duplicate log show up in the list
        // below.
        TestEnv.settle(200);
        List<String> types = new ArrayList<>();
        for (GameServer.Req r : server.requests("/sdk/error_log")) types.add(r.get("type") + ":" + r.get("request_do"));
        // Sorted because the three logs may arrive in any order.
        Collections.sort(types);
        assertEquals(Arrays.asList("login:账号或密码错误", "pay:插桩", "request:game_page"), types);
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
