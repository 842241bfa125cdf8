package com.fendatro.logreport.sdk;

import com.bytedance.applog.GameReportHelper;
import com.fendatro.PayParams;
import com.fendatro.SDK;
import com.fendatro.UserExtraData;
import com.fendatro.logreport.LogReportUtils;
import com.fendatro.logreport.Session;
import com.fendatro.sdk.API;
import com.fendatro.standin.GameServer;
import com.fendatro.standin.ReportingRoutes;
import com.fendatro.testing.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The ByteDance ("jrtt") conversion reports: each event is first checked with the server, and
 * reaches AppLog (and the success report) only when the answer says report = 1.
 */
@RunWith(RobolectricTestRunner.class)
public class ByteDanceReportTest {
    private GameServer server;
    private ReportingRoutes routes;
    private Session session;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.start();
        routes = ReportingRoutes.current();
        session = Session.start(server);
    }


    private List<GameServer.Req> checks() {
        return server.requests("/ad/toutiao/check");
    }

    /** Waits for the n-th check and for its answer to have been handled. */
    private void awaitCheck(int n) {
        // Waits for exactly n checks, then settles 300 ms so the answer has been handled before
        // any assertion. Without the settle, an "[]" check on AppLog could pass only because the
        // reply has not been processed yet.
        TestEnv.await("check " + n, () -> checks().size() == n);
        TestEnv.settle(300);
    }

    /**
     * Login: reported only when the check says so; after one report the SDK's logout (8) is what
     * lets the next login be checked again.
     */
    @Test
    public void loginReportWaitsForTheServersVerdict() {
        session.login("ttuser");
        awaitCheck(1);
        GameServer.Req check = checks().get(0);
        assertEquals("2", check.get("type"));
        assertEquals("ttuser", check.get("user_name"));
        assertEquals("163001", check.get("media_app_id"));
        // This first answer did not say report = 1, so AppLog got nothing and no success report
        // went out.
        assertEquals("[]", GameReportHelper.REPORTED.toString());
        assertEquals(0, server.requests("/ad/toutiao/suc").size());

        // Only type 2 is switched to report. The logout comes before the second login so that the
        // login is checked again.
        routes.setToutiaoReport(2, true);
        session.logout();
        session.login("ttuser");
        awaitCheck(2);
        TestEnv.await("success report", () -> server.requests("/ad/toutiao/suc").size() == 1);
        // After a check that says report, AppLog gets the register event and /ad/toutiao/suc is
        // called once, with the same type and user.
        assertEquals("[register fendatro true]", GameReportHelper.REPORTED.toString());
        GameServer.Req suc = server.requests("/ad/toutiao/suc").get(0);
        assertEquals("2", suc.get("type"));
        assertEquals("ttuser", suc.get("user_name"));

        // After one report, a further login with no logout sends no check, so the count stays at
        // 2.
        session.login("ttuser");
        TestEnv.settle(300);
        assertEquals("reported once: no check until the logout", 2, checks().size());
        session.logout();
        session.login("ttuser");
        awaitCheck(3);
    }

    /** The game's role data is kept for the activity pages; a new role and a level-up are checked with the server. */
    @Test
    public void roleDataIsKeptAndCheckedByType() {
        session.login("roler");
        awaitCheck(1);
        UserExtraData role = new UserExtraData();
        role.setDataType(2);
        API.getInstance().submitExtraData(session.activity, role);
        assertSame(role, SDK.getInstance().getActivityRoleData());
        awaitCheck(2);
        assertEquals("3", checks().get(1).get("type"));
        role.setDataType(4);
        role.setRoleLevel("12");
        API.getInstance().submitExtraData(session.activity, role);
        awaitCheck(3);
        assertEquals("4", checks().get(2).get("type"));
        assertEquals("{\"role_level\":\"12\"}", checks().get(2).get("ext_1"));
    }

    /** The order goes to AppLog at once; the payment after the server's check, with its money and order id. */
    @Test
    public void payReportIsCheckedThenReported() {
        session.login("payer");
        awaitCheck(1);
        PayParams p = new PayParams();
        p.setOrderID("O1001");
        p.setProductId("p60");
        p.setProductName("60元宝");
        p.setBuyNum(1);
        p.setPrice(6);
        // The order goes to AppLog at once, with no server check.
        LogReportUtils.getDefault().getOrderReport(p);
        assertEquals("[checkout 60元宝 60元宝 p60 1 true 60元宝 RMB true 6]", GameReportHelper.REPORTED.toString());
        // Cleared so the next assertions see only what the payment report adds.
        GameReportHelper.REPORTED.clear();

        // Type 5 has not been switched to report yet, so this payment is checked but reaches
        // neither AppLog nor the success report.
        LogReportUtils.getDefault().onPayReport(p, "1", true);
        awaitCheck(2);
        assertEquals("[]", GameReportHelper.REPORTED.toString());
        routes.setToutiaoReport(5, true);
        LogReportUtils.getDefault().onPayReport(p, "1", true);
        awaitCheck(3);
        GameServer.Req check = checks().get(2);
        assertEquals("5", check.get("type"));
        // ext_1 carries the money and order id as JSON strings: price 6 becomes "6", and order
        // "O1001" is kept as is.
        assertEquals("{\"money\":\"6\",\"order_id\":\"O1001\"}", check.get("ext_1"));
        TestEnv.await("success report", () -> server.requests("/ad/toutiao/suc").size() == 1);
        assertEquals("[purchase 60元宝 60元宝 p60 1 1 RMB true 6]", GameReportHelper.REPORTED.toString());
        assertEquals("5", server.requests("/ad/toutiao/suc").get(0).get("type"));
    }
}
