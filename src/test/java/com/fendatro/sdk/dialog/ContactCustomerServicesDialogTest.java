/*
 * Tests the customer-service dialog opened from the float ball's user center. BallSession starts
 * the server, the activity and the ball. Each test logs in, opens the user center and picks the 客服
 * row, then waits for the do=kf answer to show or hide the contact views. find, pick, ballDot and
 * rowDot are BallSession's helpers.
 */
package com.fendatro.sdk.dialog;

import android.content.Intent;
import android.view.View;

import com.fendatro.reporter.TaskMaker;
import com.fendatro.sdk.activity.CommonWebActivity;
import com.fendatro.sdk.floatView.BallSession;
import com.fendatro.standin.GameServer;
import com.fendatro.standin.ReportingRoutes;
import com.fendatro.standin.UserCenterRoutes;
import com.fendatro.testing.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.fendatro.sdk.floatView.BallSession.ballDot;
import static com.fendatro.sdk.floatView.BallSession.find;
import static com.fendatro.sdk.floatView.BallSession.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 客服: the contacts do=kf gives, dialling, the online page and its red dot. */
@RunWith(RobolectricTestRunner.class)
public class ContactCustomerServicesDialogTest {
    private GameServer server;
    private BallSession s;
    private UserCenterDialog uc;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.start();
        s = new BallSession(server, true);
    }

    /**
     * uc must already hold the open user center, since the row is picked from that dialog.
     */
    private ContactCustomerServicesDialog openContacts() {
        pick(uc, "客服");
        return s.dialog("contactCustomerServicesDialog");
    }

    /**
     * Returns the visibility of the view with that resource id inside the dialog.
     */
    private static int shown(BaseDialogFragment d, String id) {
        return find(d, id).getVisibility();
    }

    /** A customer-service reply from the heartbeat puts the dot on the ball, the row and the online entry. */
    @Test
    public void contactsFollowTheServerPhoneDialsAndOnlineOpensThePage() {
        // A customer-service reply for player01 is what lights the dots on the ball, the row and
        // the online entry.
        ReportingRoutes.current().setCustomReply("player01", true);
        s.login("player01");
        // The login's poll may answer before the ball is up; the next one, a heartbeat later, finds it.
        shadowOf(TaskMaker.getInstance().getThreadWork().getLooper()).idleFor(Duration.ofSeconds(120));
        // Waiting on the ball's dot, rather than a fixed time, lets the poll's answer arrive from
        // the reporter's thread.
        TestEnv.await("the ball's red dot", () -> ballDot().getVisibility() == View.VISIBLE);
        uc = s.openUserCenter();
        ContactCustomerServicesDialog kf = openContacts();
        // The QQ-group row goes hidden once do=kf has answered, so it marks the answer's arrival;
        // the other contacts stay visible.
        TestEnv.await("do=kf", () -> shown(kf, "fendatro_tv_add_qq_group") == View.GONE);
        assertEquals(View.VISIBLE, shown(kf, "fendatro_tv_call_phone"));
        assertEquals(View.VISIBLE, shown(kf, "fendatro_tv_add_qq"));
        assertEquals(View.VISIBLE, shown(kf, "fendatro_rl_contact_online"));
        assertEquals(View.VISIBLE, shown(kf, "fendatro_iv_contact_online_reddot"));

        // The phone contact starts a dial intent with a tel: URI holding the server's number.
        find(kf, "fendatro_tv_call_phone").performClick();
        Intent dial = shadowOf(s.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // The online entry opens CommonWebActivity with the kf page and action 620. It clears the
        // dot both on the entry and on the user center's row.
        find(kf, "fendatro_rl_contact_online").performClick();
        Intent page = shadowOf(s.activity).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "/kf.html", page.getStringExtra("url"));
        assertEquals("620", page.getStringExtra("action"));
        assertEquals(View.GONE, shown(kf, "fendatro_iv_contact_online_reddot"));
        assertEquals(View.GONE, BallSession.rowDot(uc, "客服"));
    }

    /** "" and "0" hide a contact; a refused do=kf toasts and leaves nothing to dial. */
    @Test
    public void emptyContactsAreHiddenAndARefusedRequestLeavesNothingToDial() {
        // An empty kft and a contactURL of "0" hide the phone row and the online entry, while the
        // QQ row stays.
        UserCenterRoutes.current().kf.put("kft", "");
        UserCenterRoutes.current().kf.put("contactURL", "0");
        s.login("player01");
        uc = s.openUserCenter();
        ContactCustomerServicesDialog kf = openContacts();
        TestEnv.await("do=kf", () -> shown(kf, "fendatro_tv_call_phone") == View.GONE);
        assertEquals(View.GONE, shown(kf, "fendatro_rl_contact_online"));
        assertEquals(View.VISIBLE, shown(kf, "fendatro_tv_add_qq"));
        find(kf, "fendatro_iv_close_dia").performClick();

        // The kf route now fails with a message. The dialog stays added and shows that message as
        // a toast.
        server.route("kf", req -> GameServer.fail("客服系统维护中"));
        ContactCustomerServicesDialog again = openContacts();
        TestEnv.await("the refusal", () -> "客服系统维护中".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(again.isAdded());
        // After the refused answer there is no number, so dialling toasts 数据异常 and starts no
        // activity.
        find(again, "fendatro_tv_call_phone").performClick();
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s.activity).getNextStartedActivity());
    }
}
