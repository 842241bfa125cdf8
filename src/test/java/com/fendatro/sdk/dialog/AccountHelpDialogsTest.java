/*
 * Tests three account dialogs against the in-process server: forgot password, bind phone and the
 * real-name notice. Before each test, player1 is registered, the login UI is started and the
 * register-account link on the login dialog is clicked. The forgot-password link is then clicked
 * from that state. FORGET, BIND and NOTICE are the fragment tags the tests look the dialogs up by.
 * SMS codes are read back from the server routes by phone number.
 */
package com.fendatro.sdk.dialog;

import com.fendatro.sdk.ControlCenter;
import com.fendatro.standin.GameServer;
import com.fendatro.testing.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.fendatro.sdk.dialog.LoginUi.LOGIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Forgot password, bind phone and the real-name notice. */
@RunWith(RobolectricTestRunner.class)
public class AccountHelpDialogsTest {
    private static final String FORGET = "forgetPsdDialog";
    private static final String BIND = "bindingPhoneDialog";
    private static final String NOTICE = "AuthenticationNoticeDialogn";
    private GameServer server;
    private GameServer.Account player;
    private LoginUi ui;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.start();
        player = server.register("player1", "secret1", "dev");
        ui = LoginUi.start(server);
        ui.openLogin();
        ui.click(LOGIN, "fendatro_tv_registeraccount");
    }


    @Test
    public void forgotPasswordResetsItThroughTheBoundPhone() {
        // The account is bound to the number ending 000. A request with the number ending 001 is
        // refused with a toast, and the get-code button stays enabled.
        player.phone = "13700137000";
        ui.click(LOGIN, "fendatro_login_forget_password");
        TestEnv.await("forgot dialog", () -> ui.fragment(FORGET) != null);
        ui.type(FORGET, "fendatro_et_forget_account", "player1");
        ui.type(FORGET, "fendatro_et_forget_phone", "13700137001");
        ui.click(FORGET, "fendatro_btn_forget_getcode");
        ui.awaitToast("该账号未绑定此手机号");
        assertTrue(ui.view(FORGET, "fendatro_btn_forget_getcode").isEnabled());

        ui.type(FORGET, "fendatro_et_forget_phone", "13700137000");
        ui.click(FORGET, "fendatro_btn_forget_getcode");
        // The get-code button is disabled once a code has been sent, and that is what the await
        // waits for.
        TestEnv.await("code sent", () -> !ui.view(FORGET, "fendatro_btn_forget_getcode").isEnabled());
        ui.type(FORGET, "fendatro_et_forget_code", ui.routes.codeFor("13700137000"));
        ui.type(FORGET, "fendatro_et_forget_newpsd", "newpass1");
        ui.click(FORGET, "fendatro_btn_forget_submit");
        ui.awaitToast("密码修改成功");
        TestEnv.await("forgot dialog closed", () -> ui.fragment(FORGET) == null);
        // The server's account record now holds the new password.
        assertEquals("newpass1", player.pwd);
    }

    @Test
    public void bindPhoneIsAPublicCallForTheLoggedInPlayer() {
        // The player must be logged in first. The listener then gets ok and the phone number, and
        // the dialog is closed afterwards.
        ui.loginWith("player1", "secret1");
        ui.awaitUser();
        final List<String> results = new ArrayList<>();
        ControlCenter.getInstance().bindPhone(ui.activity, new BindingPhoneDialog.BindPhoneListener() {
            public void onResult(boolean ok, String phone) {
                results.add(ok + ":" + phone);
            }
        });
        TestEnv.await("bind dialog", () -> ui.fragment(BIND) != null);
        ui.type(BIND, "fendatro_et_bind_phone", "13700137000");
        ui.click(BIND, "fendatro_btn_bind_getcode");
        TestEnv.await("code sent", () -> !ui.view(BIND, "fendatro_btn_bind_getcode").isEnabled());
        ui.type(BIND, "fendatro_et_bind_code", ui.routes.codeFor("13700137000"));
        ui.click(BIND, "fendatro_btn_bind_submit");
        TestEnv.await("bound", () -> !results.isEmpty());
        assertEquals("[true:13700137000]", results.toString());
        assertEquals("13700137000", player.phone);
        assertNull(ui.fragment(BIND));
    }

    /** A login refused with anti-addiction data shows the server's notice; authentication() shows it as a public call. */
    @Test
    public void realNameNoticeShowsForARefusedLoginAndOnRequest() {
        // The server refuses player1's login with anti-addiction data and this text. No user
        // reaches the game, and closing the notice leaves the login dialog up.
        ui.routes.refuseAsMinor("player1", "未成年人当前时段无法登录");
        ui.loginWith("player1", "secret1");
        TestEnv.await("notice", () -> ui.fragment(NOTICE) != null);
        assertEquals("未成年人当前时段无法登录", ui.text(NOTICE, "fendatro_tv_auth_notice_content"));
        assertTrue(ui.users.isEmpty());
        ui.click(NOTICE, "fendatro_btn_auth_notice_ok");
        TestEnv.await("notice closed", () -> ui.fragment(NOTICE) == null);
        assertNotNull(ui.fragment(LOGIN));

        // A one-element array lets the anonymous listener set a flag that the test can read.
        final boolean[] closed = new boolean[1];
        ControlCenter.getInstance().authentication(ui.activity, new AuthenticationDialog.AuthenticationListener() {
            public void onClose() {
                closed[0] = true;
            }
        });
        TestEnv.await("notice on request", () -> ui.fragment(NOTICE) != null);
        // Only the presence of text is checked for the notice shown on request, not its wording.
        assertFalse(ui.text(NOTICE, "fendatro_tv_auth_notice_content").isEmpty());
        ui.click(NOTICE, "fendatro_btn_auth_notice_ok");
        TestEnv.await("listener told", () -> closed[0]);
    }
}
