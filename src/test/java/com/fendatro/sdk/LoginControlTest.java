/*
 * Tests the login entry when an account is saved on the device. With auto-login on, API.login
 * shows a switch-account bar instead of the login dialog, and if the bar is left alone the saved
 * account logs in after a delay. Each test starts a fresh server with player1/secret1 registered.
 * savedAutoLogin has to run before switchBar, because the bar depends on the saved account and the
 * auto-login flag already being there. The last test covers QQ and WeChat sign-in through
 * OauthCheckUtil.
 */
package com.fendatro.sdk;

import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fendatro.sdk.dialog.LoginUi;
import com.fendatro.sdk.utils.LoginInfoUtils;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.sdk.utils.SPUtils;
import com.fendatro.sdk.utils.oauth.OauthCheckUtil;
import com.fendatro.standin.GameServer;
import com.fendatro.testing.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.fendatro.sdk.dialog.LoginUi.LOGIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Auto-login with the switch-account bar, and QQ/WeChat sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginControlTest {
    private GameServer server;
    private LoginUi ui;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.start();
        server.register("player1", "secret1", "dev");
    }


    /** A saved account (with the md5 the server handed out) and auto-login ticked on this device. */
    private void savedAutoLogin(String pwd, boolean isSave) {
        ui = LoginUi.start(server);
        // The stored password is the md5 of pwd, so any pwd other than secret1 saves an account
        // that the server refuses.
        LoginInfoUtils.addLoginInfoToSDCard(ui.activity, "player1", GameServer.md5(pwd), isSave);
        SPUtils.put(ui.activity, "isautologin", true);
    }

    /**
     * Asserts that login brought up no login dialog but a showing popup, so every caller also
     * checks that the auto-login path was taken.
     */
    private PopupWindow switchBar() {
        API.getInstance().login(ui.activity);
        TestEnv.settle(50);
        assertNull(ui.fragment(LOGIN));
        PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bar.isShowing());
        return bar;
    }

    @Test
    public void autoLoginLogsTheSavedAccountInWhenTheBarTimesOut() {
        savedAutoLogin("secret1", true);
        PopupWindow bar = switchBar();
        View content = bar.getContentView();
        assertEquals("player1 正在登录…", ((TextView) content.findViewById(RUtils.getResId("id", "fendatro_tv_loading_text"))).getText().toString());
        assertEquals(View.VISIBLE, content.findViewById(RUtils.getResId("id", "fendatro_tv_swiaccount")).getVisibility());
        // Nothing is sent while the bar is up; the login request waits for the bar's delay.
        assertTrue(server.requests("login").isEmpty());

        // Three seconds of main-looper time let the bar's timer fire. The login that follows
        // carries type "2", and the bar is closed afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ui.awaitUser();
        assertEquals("player1", ui.users.get(0).getUsername());
        assertEquals("2", server.requests("login").get(0).get("type"));
        assertFalse(bar.isShowing());
    }

    /** An account saved without its password still logs in by itself, and the password stays out of the history. */
    @Test
    public void autoLoginWithoutPasswordSavingKeepsThePasswordOutOfTheHistory() {
        savedAutoLogin("secret1", false);
        // With savepsd off, the history entry keeps an empty password even after a successful
        // auto-login.
        SPUtils.put(ui.activity, "savepsd", false);
        switchBar();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ui.awaitUser();
        assertEquals("", LoginInfoUtils.getLoginInfoFormSDCard().get(0).getP());
    }

    @Test
    public void refusedAutoLoginOnlyToastsAndSwitchOpensTheLoginDialog() {
        savedAutoLogin("changed", true);
        switchBar();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The refused auto-login only toasts: no login dialog opens and no user reaches the game.
        ui.awaitToast("账号或密码错误");
        TestEnv.settle(50);
        assertNull(ui.fragment(LOGIN));
        assertTrue(ui.users.isEmpty());

        // A second login call brings the bar back. Clicking its switch-account link turns
        // auto-login off and opens the login dialog instead.
        PopupWindow bar = switchBar();
        bar.getContentView().findViewById(RUtils.getResId("id", "fendatro_tv_swiaccount")).performClick();
        TestEnv.await("login dialog", () -> ui.fragment(LOGIN) != null);
        assertEquals(false, SPUtils.get(ui.activity, "isautologin", true));
        // Idling past the bar's delay again shows that the switch cancelled the pending login,
        // because the count stays at the one refused request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("no login after a switch", 1, server.requests("login").size());
    }

    @Test
    public void qqAndWechatSignInsReachTheGame() throws Exception {
        LoginUi.withOauthIds();
        ui = LoginUi.start(server);
        // With both Tencent flags set, login goes straight to a QQ user without showing the login
        // dialog.
        SPUtils.put(ui.activity, "TENCENT_AUTO_LOGIN", true);
        SPUtils.put(ui.activity, "TENCENT_AUTO_QQ", true);
        API.getInstance().login(ui.activity);
        ui.awaitUser();
        assertTrue(ui.users.get(0).getUsername().startsWith("qq"));
        assertNull(ui.fragment(LOGIN));

        // A WeChat response code drives the second sign-in. The server's session map, keyed by the
        // token the game got, must name that same user.
        OauthCheckUtil.getInstance().loginWithWXByRespCode("wx2024");
        TestEnv.await("wechat user", () -> ui.users.size() == 2);
        assertTrue(ui.users.get(1).getUsername().startsWith("wx"));
        assertEquals(ui.users.get(1).getUsername(), server.sessions.get(ui.users.get(1).getToken()));
    }
}
