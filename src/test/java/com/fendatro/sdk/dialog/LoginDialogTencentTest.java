/*
 * Tests the login flow when QQ and WeChat ids are present in the app's meta-data, which makes
 * API.login show LoginDialog_tencent. setUp starts the server, installs the ids and starts the SDK
 * through LoginUi, so each test begins with the dialog closed and no user. The tests switch pages
 * inside the dialog, hand phone login off to a separate dialog, and sign in through the QQ and
 * WeChat images. They check the requests the server recorded and the users the game callback
 * received.
 */
package com.fendatro.sdk.dialog;

import android.view.View;

import com.fendatro.SDK;
import com.fendatro.sdk.API;
import com.fendatro.sdk.floatView.BallSession;
import com.fendatro.sdk.floatView.FloatView;
import com.fendatro.sdk.utils.LoginInfoUtils;
import com.fendatro.sdk.utils.SPUtils;
import com.fendatro.standin.GameServer;
import com.fendatro.testing.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.fendatro.sdk.dialog.LoginUi.LOGIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The login-type dialog of apps with QQ/WeChat ids: account, register and phone pages, QQ and WeChat sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTencentTest {
    /**
     * Fragment tag under which the phone login dialog is shown.
     */
    private static final String PHONE = "2";
    private GameServer server;
    private LoginUi ui;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.start();
        // Must run before LoginUi.start: OauthCheckUtil reads the ids once, when it is made, so
        // ids set after the SDK starts would not be seen.
        LoginUi.withOauthIds();
        ui = LoginUi.start(server);
    }


    @Test
    public void loginOpensTheTencentDialogWhoseAccountPageLogsIn() {
        server.register("player1", "secret1", "dev");
        ui.openLogin();
        assertTrue(ui.fragment(LOGIN) instanceof LoginDialog_tencent);
        assertNotNull("no saved account: the register page", page("fendatro_account_login_reg"));
        // Walks the page toggles: have-account opens the account page, register goes back to the
        // register page, and the one-key image leaves the register page.
        ui.click(LOGIN, "fendatro_tv_register_haveaccount");
        assertNotNull(page("fendatro_btn_login_account"));
        ui.click(LOGIN, "fendatro_tv_account_register");
        assertNotNull(page("fendatro_account_login_reg"));
        ui.click(LOGIN, "fendatro_img_onekeyenter");
        assertNull(page("fendatro_account_login_reg"));

        ui.loginWith("player1", "secret1");
        ui.awaitUser();
        assertEquals("player1", ui.users.get(0).getUsername());
        TestEnv.await("dialog closed", () -> ui.fragment(LOGIN) == null);
        // A successful login also writes the account into the saved history on external storage.
        assertTrue(LoginInfoUtils.isHaveAccountFormSDCard("player1"));
    }

    @Test
    public void phoneLoginRunsInItsOwnDialogAndBackReturns() {
        // Auto-login is set true first so the test can see that leaving the phone dialog clears
        // it.
        SPUtils.put(ui.activity, "isautologin", true);
        ui.openLogin();
        ui.click(LOGIN, "fendatro_img_verificationcode");
        // The phone dialog replaces the login dialog rather than opening over it.
        TestEnv.await("phone dialog", () -> ui.fragment(PHONE) != null && ui.fragment(LOGIN) == null);
        ui.click(PHONE, "fendatro_tv_backtologintype");
        TestEnv.await("back to the login types", () -> ui.fragment(PHONE) == null && ui.fragment(LOGIN) != null);
        assertEquals(false, SPUtils.get(ui.activity, "isautologin", true));

        ui.click(LOGIN, "fendatro_img_verificationcode");
        TestEnv.await("phone dialog", () -> ui.fragment(PHONE) != null);
        ui.type(PHONE, "fendatro_phonenum_input", "13900139000");
        ui.click(PHONE, "fendatro_btn_login_phonenum");
        // Login is refused locally because no code has been requested yet.
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        ui.click(PHONE, "fendatro_btn_getverificationcode");
        // The button stays disabled while its countdown runs, which shows that the code request
        // went out.
        TestEnv.await("code sent", () -> !ui.view(PHONE, "fendatro_btn_getverificationcode").isEnabled());
        // The routes keep the code sent to each number, so the test can type the right one.
        ui.type(PHONE, "fendatro_verificationcode_input", ui.routes.codeFor("13900139000"));
        ui.click(PHONE, "fendatro_btn_login_phonenum");
        ui.awaitUser();
        assertEquals("13900139000", ui.users.get(0).getUsername());
        TestEnv.await("dialogs closed", () -> ui.fragment(PHONE) == null && ui.fragment(LOGIN) == null);
    }

    @Test
    public void qqImageSignsInClosesTheDialogAndStartsTheBall() {
        ui.openLogin();
        ui.click(LOGIN, "fendatro_img_qqlogin");
        ui.awaitUser();
        // There is one third_login request; its openId carries the QQ id 1101 set in withOauthIds,
        // and the created account name starts with qq.
        GameServer.Req req = server.requests("/sdk/third_login").get(0);
        assertEquals("test_qq_1101", req.get("openId"));
        assertEquals("qq", req.get("loginType"));
        assertTrue(server.accounts.containsKey(ui.users.get(0).getUsername()));
        assertTrue(ui.users.get(0).getUsername().startsWith("qq"));
        TestEnv.await("dialog closed", () -> ui.fragment(LOGIN) == null);
        // The floating ball starts after the sign-in.
        assertTrue(FloatView.getInstance().isShowing());
    }

    /** A WeChat sign-in is kept for the next start, until a logout from the user center. */
    @Test
    public void weChatSignInLogsInAgainAtTheNextStartUntilLogout() throws Exception {
        ui.openLogin();
        ui.click(LOGIN, "fendatro_img_wxlogin");
        ui.awaitUser();
        assertEquals("wechat", server.requests("/sdk/third_login").get(0).get("loginType"));
        TestEnv.await("dialog closed", () -> ui.fragment(LOGIN) == null);
        assertTrue(FloatView.getInstance().isShowing());

        // The next start: a new process, the same device.
        server = TestEnv.start();
        LoginUi.withOauthIds();
        BallSession s = new BallSession(server, true);
        API.getInstance().login(s.activity);
        TestEnv.await("signed in again", () -> SDK.getInstance().getUser() != null);
        // requests belong to the new server, so index 0 is the automatic sign-in of this start.
        assertEquals("wechat", server.requests("/sdk/third_login").get(0).get("loginType"));
        assertTrue(SDK.getInstance().getUser().getUsername().startsWith("wx"));
        assertNull(s.dialog(LOGIN));

        // Switching account from the user center logs out and drops the kept WeChat sign-in, so
        // the next login shows the dialog again.
        BallSession.pick(s.openUserCenter(), "切换账号");
        TestEnv.await("logout", () -> !s.logouts.isEmpty());
        API.getInstance().login(s.activity);
        TestEnv.await("login dialog", () -> s.dialog(LOGIN) instanceof LoginDialog_tencent);
    }

    private View page(String id) {
        return ui.view(LOGIN, id);
    }
}
