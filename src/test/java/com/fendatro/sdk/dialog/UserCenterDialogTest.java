/*
 * Opens the user center that BallSession shows from the float ball after a login against the local
 * GameServer, and reads its rows by the fendatro_account_tv label of each list item. Each test
 * first changes the server's do=update settings or routes, then checks the rows, the dialogs and
 * pages they open, the ball and its red dot, and the logout path. The static BallSession helpers,
 * such as ball, ballDot, rows and pick, look up views in whichever dialog is shown.
 */
package com.fendatro.sdk.dialog;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.fendatro.SDK;
import com.fendatro.UserExtraData;
import com.fendatro.basecommonlibrary.model.MaxIdAccount;
import com.fendatro.basecommonlibrary.util.MaxIdFileUtil;
import com.fendatro.demo.eventbus.CustomRedDotEvent;
import com.fendatro.demo.eventbus.MsgRedDotEvent;
import com.fendatro.demo.eventbus.RedDotInFloatViewEvent;
import com.fendatro.sdk.API;
import com.fendatro.sdk.activity.CommonWebActivity;
import com.fendatro.sdk.floatView.BallSession;
import com.fendatro.sdk.floatView.FloatView;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.utils.SPUtils;
import com.fendatro.standin.GameServer;
import com.fendatro.standin.LoginRoutes;
import com.fendatro.standin.ReportingRoutes;
import com.fendatro.testing.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import de.greenrobot.event.EventBus;

import static com.fendatro.sdk.floatView.BallSession.ball;
import static com.fendatro.sdk.floatView.BallSession.ballDot;
import static com.fendatro.sdk.floatView.BallSession.find;
import static com.fendatro.sdk.floatView.BallSession.list;
import static com.fendatro.sdk.floatView.BallSession.pick;
import static com.fendatro.sdk.floatView.BallSession.rowDot;
import static com.fendatro.sdk.floatView.BallSession.rows;
import static com.fendatro.sdk.floatView.BallSession.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user center a tap on the ball opens: its rows, account, switch account and messages. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterDialogTest {
    private GameServer server;
    /**
     * Set by each test when it opens the user center; assertLoggedOut takes it as a parameter, so
     * it can also check a session held elsewhere.
     */
    private BallSession s;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.start();
    }


    /** Starts the SDK (with the do=update settings as the test left them), logs in and taps the ball. */
    private UserCenterDialog openUserCenter() {
        s = new BallSession(server, true);
        s.login("player01");
        return s.openUserCenter();
    }

    private static void assertLoggedOut(BallSession s) {
        // Logout is reported to the game once, with 8. The SDK user becomes null, and isautologin
        // reads false, whereas the default true passed here would show if it had never been
        // written.
        TestEnv.await("logout reported", () -> !s.logouts.isEmpty());
        assertEquals(Collections.singletonList(8), s.logouts);
        assertNull(SDK.getInstance().getUser());
        assertEquals(false, SPUtils.get(s.activity, "isautologin", true));
    }

    @Test
    public void tapOnTheBallOpensTheUserCenterAndClosingBringsTheBallAndItsDotBack() {
        s = new BallSession(server, true);
        s.login("player01");
        // The red-dot event is posted before the center opens. While the center is up, the ball
        // and its dot are invisible, and both become visible again after back closes it.
        EventBus.getDefault().post(new RedDotInFloatViewEvent(true, new CustomRedDotEvent(true), new MsgRedDotEvent(false)));
        UserCenterDialog uc = s.openUserCenter();
        assertEquals("player01", text(uc.getView(), "fendatro_user_center_account"));
        assertEquals(Arrays.asList("账号", "客服", "礼包", "消息", "切换账号", "隐私协议"),
                rows(list(uc, "fendatro_user_center_lv"), "fendatro_account_tv"));
        assertEquals(View.INVISIBLE, ball().getVisibility());
        assertEquals(View.INVISIBLE, ballDot().getVisibility());

        uc.getDialog().onBackPressed();
        TestEnv.settle(300);
        assertFalse(uc.isAdded());
        assertEquals(View.VISIBLE, ball().getVisibility());
        assertEquals(View.VISIBLE, ballDot().getVisibility());
        assertTrue(FloatView.getInstance().isShowing());
    }

    /** 客服/消息 follow do=update's config, the red-packet row loginInitConfig, 隐私协议 the agreement status. */
    @SuppressWarnings("unchecked")
    @Test
    public void rowsFollowTheServerSwitches() {
        server.updateInfo.put("config", GameServer.json("sCus", 0, "mCus", 0));
        ((Map<String, Object>) server.updateInfo.get("privacy_agreement_config")).put("privacy_agreement_status", 0);
        LoginRoutes.get().redPacketOn = true;
        UserCenterDialog uc = openUserCenter();
        // Three default rows are dropped and the red-packet row is added at the end.
        assertEquals(Arrays.asList("账号", "礼包", "切换账号", "红包"), rows(list(uc, "fendatro_user_center_lv"), "fendatro_account_tv"));

        // The red-packet page needs a role the game has entered with.
        pick(uc, "红包");
        // Before submitExtraData the red-packet row only shows a toast and starts no activity.
        assertEquals("需要创角或选择角色进入游戏后才开启红包活动", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s.activity).getNextStartedActivity());
        UserExtraData role = new UserExtraData();
        role.setGameId("491");
        API.getInstance().submitExtraData(s.activity, role);
        pick(uc, "红包");
        // After a role with game id 491, the page URL carries g=491, the user's token and
        // is_close=1, and it opens as a WebViewDialog tagged by that URL.
        String page = server.url() + "/hb.html?g=491&t=" + SDK.getInstance().getUser().getToken() + "&is_close=1";
        TestEnv.await("activity page", () -> s.activity.getFragmentManager().findFragmentByTag(page) instanceof WebViewDialog);
    }

    /** 注销账号 shows when the server allows it and opens its page; 退出登录 logs out. */
    @Test
    public void accountCancelOpensItsPageAndLogoutEndsTheSessionAndRemovesTheBall() {
        server.updateInfo.put("is_show_account_cancel", 1);
        server.updateInfo.put("account_cancel_url", server.url() + "/html/account_cancel.html");
        UserCenterDialog uc = openUserCenter();
        // The session id is kept before logout so the unlogin request can be matched to it and its
        // removal from server.sessions can be checked.
        String session = BaseInfo.tempPhpsessid;
        pick(uc, "账号");
        AccountDialog account = s.dialog("accountDialog");
        assertEquals("player01", text(account.getView(), "fendatro_tv_account_name"));
        find(account, "fendatro_tv_account_cancel").performClick();
        // 注销账号 starts CommonWebActivity with the configured cancel URL as its url extra.
        Intent page = shadowOf(s.activity).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "/html/account_cancel.html", page.getStringExtra("url"));

        find(account, "fendatro_tv_logout").performClick();
        assertLoggedOut(s);
        assertEquals(session, server.requests("unlogin").get(0).get("phpsessid"));
        assertFalse(server.sessions.containsKey(session));
        // After logout, the ball is hidden and both the account dialog and the user center are
        // removed.
        TestEnv.settle(300);
        assertFalse(FloatView.getInstance().isShowing());
        assertFalse(account.isAdded());
        assertFalse(uc.isAdded());
    }

    /** A failed unlogin keeps the player in; the next one logs out with auto-login off. */
    @Test
    public void switchAccountLogsOutOnlyWhenTheServerEndsTheSession() throws Exception {
        UserCenterDialog uc = openUserCenter();
        // With the server stopped, unlogin fails with a connection error whose toast names the
        // loopback host. The player stays logged in and the center stays open.
        server.stop();
        pick(uc, "切换账号");
        TestEnv.await("the error toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("127.0.0.1"));
        TestEnv.settle(200);
        assertTrue(uc.isAdded());
        assertTrue(s.logouts.isEmpty());
        assertNotNull(SDK.getInstance().getUser());

        // Once the server is back, the same row logs out and closes the center.
        GameServer.start();
        pick(uc, "切换账号");
        assertLoggedOut(s);
        TestEnv.settle(100);
        assertFalse(uc.isAdded());
    }

    /** The heartbeat's messages: the dot on the ball and the row, the list, a message opened, the dot cleared. */
    @Test
    public void messagesListOpenInTheWebDialogAndOpeningClearsTheDot() {
        String url = server.url() + "/html/msg.html?id=1";
        ReportingRoutes.current().addMessage("player01", "维护公告", "今晚维护", url);
        ReportingRoutes.current().addMessage("player01", "欢迎", "欢迎来到游戏", "");
        s = new BallSession(server, true);
        s.login("player01");
        // The two messages reach the client through the heartbeat, which lights the ball's dot
        // before the center is opened.
        TestEnv.await("the ball's red dot", () -> ballDot().getVisibility() == View.VISIBLE);
        UserCenterDialog uc = s.openUserCenter();
        assertEquals(View.VISIBLE, rowDot(uc, "消息"));
        pick(uc, "消息");
        assertEquals(View.GONE, rowDot(uc, "消息"));

        MsgDialog msg = s.dialog("msgDialog");
        ListView msgs = list(msg, "fendatro_user_center_lv");
        // Messages are listed in the reverse of the order they were added.
        assertEquals(Arrays.asList("欢迎", "维护公告"), rows(msgs, "fendatro_msg_title"));
        int shown = s.activity.getFragmentManager().getFragments().size();
        BallSession.clickRow(msgs, "fendatro_msg_title", "欢迎");
        // Clicking a message with an empty url opens no fragment, so the fragment count stays the
        // same.
        assertEquals("a message without a url opens nothing", shown, s.activity.getFragmentManager().getFragments().size());
        BallSession.clickRow(msgs, "fendatro_msg_title", "维护公告");
        // A message with a url opens a WebViewDialog tagged by that url, titled with the message
        // page heading and loading the url.
        WebViewDialog page = s.dialog(url);
        assertEquals("我的消息", text(page.getView(), "fendatro_tv_top_title"));
        assertEquals(url, shadowOf((WebView) find(page, "fendatro_webview_notice")).getLastLoadedUrl());

        find(msg, "fendatro_iv_close_dia").performClick();
        uc.getDialog().onBackPressed();
        TestEnv.settle(200);
        // Once a message has been opened, closing both dialogs leaves the ball's dot hidden.
        assertEquals(View.GONE, ballDot().getVisibility());
        // Read stays read: max_id.ini, which the next tap's user center reads, has it read.
        MaxIdAccount entry = MaxIdFileUtil.getInfoFormCache(s.activity).get(0);
        assertEquals("player01", entry.getAccount());
        assertFalse(entry.getMaxIdWraper().isUnRead());
    }
}
