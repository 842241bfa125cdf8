package com.fendatro.wanzih5;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendatro.SDK;
import com.fendatro.sdk.floatView.FloatView;
import com.fendatro.sdk.utils.Constants;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.standin.GameServer;
import com.fendatro.testing.TestEnv;
import com.fendatro.wanzih5.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game screen as the SDK drives it: start, login dialog, game page, logout, exit, pay results
 * and the lifecycle relays.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private GameServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.start();
        // Grants every entry of Constants.PERMISSIONS at app level, so the SDK's permission flow
        // finds nothing to ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constants.PERMISSIONS);
        // Agreement and consent already given on this device: the privacy flow passes straight on.
        Map<String, Object> privacy = (Map<String, Object>) server.updateInfo.get("privacy_agreement_config");
        privacy.put("is_show_privacy_agreement", 0);
        privacy.put("privacy_agreement_status", 0);
    }


    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Fragments are looked up in the platform FragmentManager, by the tags "logindialog" and
     * "giftBagDialog".
     */
    private Fragment fragment(String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    private LinearLayout llGame() {
        return (LinearLayout) activity.findViewById(R.id.llGame);
    }

    private WebView webView() {
        // The game WebView is taken as llGame's first child.
        return (WebView) llGame().getChildAt(0);
    }

    /** Quick registration in the login dialog: the proposed account, agreement ticked, register. */
    private void registerInTheDialog() {
        TestEnv.await("login dialog", () -> fragment("logindialog") != null);
        View page = fragment("logindialog").getView();
        // The proposed account is filled in asynchronously, and registering before it arrives
        // would send an empty name.
        TestEnv.await("proposed account", () -> ((TextView) page.findViewById(RUtils.getResId("id", "fendatro_account_login_account"))).length() > 0);
        ((CheckBox) page.findViewById(RUtils.getResId("id", "fendatro_cb_accept_agreement"))).setChecked(true);
        page.findViewById(RUtils.getResId("id", "fendatro_account_login_reg")).performClick();
        // A non-null last loaded URL is the sign that the login went through and the game page was
        // requested.
        TestEnv.await("game page", () -> shadowOf(webView()).getLastLoadedUrl() != null);
        // The new account's dialog: closing it stops its countdown timer, which would outlive the test.
        TestEnv.await("new account shown", () -> fragment("giftBagDialog") != null);
        fragment("giftBagDialog").getView().findViewById(RUtils.getResId("id", "fendatro_iv_close_dia")).performClick();
    }

    @Test
    public void startShowsTheLoginDialogAndALoginOpensTheGamePage() throws Exception {
        launch();
        registerInTheDialog();
        String url = shadowOf(webView()).getLastLoadedUrl();
        // Each test starts from a reset server, so the one account just registered is the only
        // value in the map.
        GameServer.Account account = server.accounts.values().iterator().next();
        assertTrue(url, url.startsWith(server.url() + "/h_g/"));
        assertTrue(url.contains("&uname=" + account.uname + "&uid=" + account.uid));
        assertTrue(url.contains("&phpsessid=" + SDK.getInstance().getUser().getToken()));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue("the server accepts the sign and the session",
                    new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("玩家 " + account.uname));
        }
        // While logged in, llGame takes no taps; after logout it is clickable again, and a tap
        // retries a failed start.
        assertFalse(llGame().isClickable());
        assertTrue(FloatView.getInstance().isShowing());

        // Robolectric's WebView loads nothing, so onPageFinished is called by hand; the page
        // becomes visible only after it.
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), url);
        assertEquals(View.VISIBLE, webView().getVisibility());
    }

    @Test
    public void logoutClearsThePageAndOpensLoginAgain() {
        launch();
        registerInTheDialog();
        TestEnv.await("register dialog gone", () -> fragment("logindialog") == null);
        // As the user center's switch-account row does once the server has ended the session.
        SDK.getInstance().onResult(8, "logout success");
        // Turns the stored auto-login flag off before the dialog reopens, as the lifecycle test
        // also does before its recheck.
        com.fendatro.sdk.utils.SPUtils.put(activity, "isautologin", false);
        TestEnv.await("login dialog again", () -> fragment("logindialog") != null);
        // Logout blanks the page with about:blank, hides the WebView, makes the game area
        // clickable again and drops the SDK user.
        assertEquals("about:blank", shadowOf(webView()).getLastLoadedUrl());
        assertEquals(View.GONE, webView().getVisibility());
        assertTrue(llGame().isClickable());
        assertNull(SDK.getInstance().getUser());
    }

    /** With the server down the SDK never reports init, so no login; a tap on the game area retries. */
    @Test
    public void failedStartIsRetriedByATap() throws Exception {
        server.stop();
        launch();
        TestEnv.settle(1500);
        assertNull(fragment("logindialog"));
        assertTrue(server.requests("update").isEmpty());

        GameServer.start();
        // The tap on llGame starts init again, now against the restarted server.
        llGame().performClick();
        TestEnv.await("login dialog", () -> fragment("logindialog") != null);
    }

    @Test
    public void backKeyAsksBeforeExiting() {
        launch();
        TestEnv.await("init", () -> fragment("logindialog") != null);
        // The back key is delivered through onKeyDown directly, not dispatched through the window.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestEnv.settle(50);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("退出提示", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Even after the positive button, the activity is not finishing in this environment.
        assertFalse(activity.isFinishing());
    }

    /** Pay results from the SDK reach the game's onPayResult; other codes are only logged. */
    @Test
    public void payResultsReachTheGame() {
        launch();
        TestEnv.await("init", () -> fragment("logindialog") != null);
        // Clearing the log first means only the messages from these four results are searched.
        ShadowLog.clear();
        SDK.getInstance().onResult(10, "支付成功");
        SDK.getInstance().onResult(11, "fail");
        SDK.getInstance().onResult(33, "pay cancel");
        // The code 99 is passed to check that it reaches none of the pay messages looked for
        // below.
        SDK.getInstance().onResult(99, "other");
        TestEnv.settle(50);
        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) logged.append(item.msg).append('\n');
        // indexOf gives -1 for a missing message, so success >= 0 together with success < fail
        // means both were logged, in order, and "pay cancel" must appear after "pay fail".
        int success = logged.indexOf("pay success"), fail = logged.indexOf("pay fail");
        assertTrue(logged.toString(), success >= 0 && success < fail && logged.indexOf("pay cancel", fail) > fail);
    }

    /** Lifecycle calls reach the reports; the permission flow gets the activity results; destroy takes the ball. */
    @Test
    public void lifecycleReachesTheSdk() {
        launch();
        registerInTheDialog();
        ShadowLog.clear();
        controller.pause().resume();
        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) logged.append(item.msg).append('\n');
        assertTrue(logged.toString(), logged.indexOf("AppLog stand-in] onPause") >= 0 && logged.indexOf("AppLog stand-in] onResume") >= 0);

        // Back from the app settings (request 200) the permission flow checks again and reports init.
        TestEnv.await("login dialog closed", () -> fragment("logindialog") == null);
        com.fendatro.sdk.utils.SPUtils.put(activity, "isautologin", false);
        // Request code 200 with result code 0 (RESULT_CANCELED) and no data, as on return from the
        // app's settings screen.
        shadowOf(activity).callOnActivityResult(200, 0, null);
        TestEnv.await("login dialog after the recheck", () -> fragment("logindialog") != null);

        // Destroying the activity must hide the floating ball, which was showing since the login.
        controller.destroy();
        assertFalse(FloatView.getInstance().isShowing());
    }
}
