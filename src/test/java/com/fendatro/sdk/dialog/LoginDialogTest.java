/*
 * Covers the plain login dialog end to end: account login with its agreement check and
 * wrong-password refusal, quick register with its success dialog and countdown, and the
 * verification-code countdown on the phone page. It also covers the channel and server switches
 * that choose pages and fill fields, and the saved-account drop-down. setUp only starts the
 * server; each test then changes server settings, meta-data or saved accounts before
 * LoginUi.start, so the SDK reads them at init. Assertions check the fragment tags in the
 * activity, toast text, the requests the server recorded and the account history kept by
 * LoginInfoUtils.
 */
package com.fendatro.sdk.dialog;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fendatro.sdk.login.RegisterQuickView;
import com.fendatro.sdk.model.LoginInfo;
import com.fendatro.sdk.utils.LoginInfoUtils;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.sdk.utils.SPUtils;
import com.fendatro.standin.GameServer;
import com.fendatro.testing.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Set;

import static com.fendatro.sdk.dialog.LoginUi.LOGIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login dialog's pages: account login, quick register, phone login and the account history. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    private GameServer server;
    private LoginUi ui;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.start();
    }


    @Test
    public void accountLoginReachesTheGameAndSavesTheAccount() {
        server.register("player1", "secret1", "dev");
        ui = LoginUi.start(server);
        ui.openLogin();
        // With no saved account the dialog first shows the register page; the registeraccount link
        // switches it to account login.
        assertEquals("账号注册", ui.text(LOGIN, "fendatro_tv_top_title"));
        ui.click(LOGIN, "fendatro_tv_registeraccount");
        assertEquals("账号登录", ui.text(LOGIN, "fendatro_tv_top_title"));

        ui.type(LOGIN, "fendatro_et_account_login_account", "player1");
        ui.type(LOGIN, "fendatro_et_account_login_password", "wrong1");
        // The agreement is not ticked yet, so the tap is refused locally with a toast and sends no
        // login request.
        ui.click(LOGIN, "fendatro_btn_login_account");
        assertEquals("请先阅读并同意用户及隐私协议", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("login").isEmpty());

        // loginWith ticks the agreement, so this attempt reaches the server, which answers with
        // the wrong-password toast.
        ui.loginWith("player1", "wrong1");
        ui.awaitToast("账号或密码错误");
        // settle gives the dialog time to close if it were going to; it must stay open, and no
        // anti-addiction notice may appear.
        TestEnv.settle(50);
        assertNotNull(ui.fragment(LOGIN));
        assertNull("a wrong password is no anti-addiction notice", ui.fragment("AuthenticationNoticeDialogn"));

        ui.loginWith("player1", "secret1");
        ui.awaitUser();
        assertEquals("player1", ui.users.get(0).getUsername());
        // The token handed to the game maps to player1 in the server's sessions.
        assertEquals("player1", server.sessions.get(ui.users.get(0).getToken()));
        TestEnv.await("dialog closed", () -> ui.fragment(LOGIN) == null);
        // The welcome toast uses a custom view, so its text is read from the layout's text view
        // rather than through getTextOfLatestToast.
        TextView welcome = ShadowToast.getLatestToast().getView().findViewById(RUtils.getResId("id", "fendatro_tv_loading_text"));
        assertEquals("亲爱的player1,欢迎回来", welcome.getText().toString());
        assertTrue(LoginInfoUtils.isHaveAccountFormSDCard("player1"));
        // Account login remembers the password by default and leaves auto-login off.
        assertEquals(true, SPUtils.get(ui.activity, "savepsd", false));
        assertEquals(false, SPUtils.get(ui.activity, "isautologin", true));
        // One config request follows the login, carrying the user name.
        TestEnv.await("after-login config", () -> server.requests("loginInitConfig").size() == 1);
        assertEquals("player1", server.requests("loginInitConfig").get(0).get("uname"));
    }

    /** Without 记住密码 the account joins the history, but its password is not written there. */
    @Test
    public void loginWithoutRememberingThePasswordKeepsOnlyTheAccount() {
        server.register("player1", "secret1", "dev");
        ui = LoginUi.start(server);
        ui.openLogin();
        ui.click(LOGIN, "fendatro_tv_registeraccount");
        ((CheckBox) ui.view(LOGIN, "fendatro_cb_remember_pad")).setChecked(false);
        // The remember box was unchecked just above, so the history entry keeps the account with
        // an empty password.
        ui.loginWith("player1", "secret1");
        ui.awaitUser();
        List<LoginInfo> saved = LoginInfoUtils.getLoginInfoFormSDCard();
        assertEquals("player1", saved.get(0).getU());
        assertEquals("", saved.get(0).getP());
    }

    @Test
    public void quickRegisterLogsTheProposedAccountInAndShowsIt() {
        ui = LoginUi.start(server);
        ui.openLogin();
        // The register page fills in a proposed account and password from the server after it
        // opens, so the test waits for them.
        TestEnv.await("proposed account", () -> ui.text(LOGIN, "fendatro_account_login_account").length() > 0);
        String uname = ui.text(LOGIN, "fendatro_account_login_account");
        String pwd = ui.text(LOGIN, "fendatro_account_login_password");
        ui.tickAgreement(LOGIN);
        ui.click(LOGIN, "fendatro_account_login_reg");
        ui.awaitUser();
        assertEquals(uname, ui.users.get(0).getUsername());
        assertEquals(pwd, server.accounts.get(uname).pwd);
        // One reg request creates the account with the proposed password, and the game receives
        // that user.
        assertEquals(1, server.requests("reg").size());
        // After register, a report check request is sent with type 1 and the new name; it can
        // arrive after the user, so it is awaited.
        TestEnv.await("register report check", () -> !server.requests("/ad/toutiao/check").isEmpty());
        assertEquals("1", server.requests("/ad/toutiao/check").get(0).get("type"));
        assertEquals(uname, server.requests("/ad/toutiao/check").get(0).get("user_name"));
        // Unlike account login, quick register turns auto-login on.
        assertEquals(true, SPUtils.get(ui.activity, "isautologin", false));
        assertTrue(LoginInfoUtils.isHaveAccountFormSDCard(uname));

        // The register success dialog is shown under the tag giftBagDialog and replaces the login
        // dialog.
        TestEnv.await("success dialog", () -> ui.fragment("giftBagDialog") != null && ui.fragment(LOGIN) == null);
        assertEquals(uname, ui.text("giftBagDialog", "fendatro_account_hint"));
        assertEquals(pwd, ui.text("giftBagDialog", "fendatro_psd_hint"));
        // The enter-game button shows its countdown in its label.
        TestEnv.await("count down", () -> ui.text("giftBagDialog", "fendatro_btn_entergame_afterregsuc").startsWith("进入游戏("));
        // Binding a phone swaps the success dialog for the bind dialog.
        ui.click("giftBagDialog", "fendatro_bindphone_afterregsuc");
        TestEnv.await("bind phone instead", () -> ui.fragment("bindingPhoneDialog") != null && ui.fragment("giftBagDialog") == null);
    }

    /** Made through its attribute constructor, as a layout makes it, the register page shows its fields too. */
    @Test
    public void registerPageFromTheAttributeConstructorShowsTheProposedAccount() {
        ui = LoginUi.start(server);
        // Built directly with an empty attribute set, the view must still fetch and show a
        // proposed account without the dialog around it.
        RegisterQuickView page = new RegisterQuickView(ui.activity, Robolectric.buildAttributeSet().build());
        TextView account = page.findViewById(RUtils.getResId("id", "fendatro_account_login_account"));
        TestEnv.await("proposed account", () -> account.getText().length() > 0);
    }

    /** Left alone, the register success dialog closes itself when its countdown ends, and the countdown stops. */
    @Test
    public void registerSuccessDialogClosesItselfAndItsCountdownStops() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Threads alive before the dialog opens are noted, so only threads started afterwards are
        // checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        RegisterQuickDialog.startDialog(activity, "wz_u1", "pw1234");
        TestEnv.await("success dialog", () -> activity.getFragmentManager().findFragmentByTag("giftBagDialog") != null);
        // The dialog removes itself when the countdown ends, with no click.
        TestEnv.await("closed by the countdown", () -> activity.getFragmentManager().findFragmentByTag("giftBagDialog") == null);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads Timer-n by default; each new one must end within a
            // second of the dialog closing, or its countdown is still running.
            if (!before.contains(t) && t.getName().startsWith("Timer-")) {
                t.join(1000);
                assertFalse("the countdown still ticks", t.isAlive());
            }
        }
    }

    /** Register needs both generated fields; the refresh icon proposes anew; a taken name is the server's word. */
    @Test
    public void registerChecksItsFieldsAndShowsTheServersRefusal() {
        server.register("taken1", "secret1", "dev");
        ui = LoginUi.start(server);
        ui.openLogin();
        TestEnv.await("proposed account", () -> ui.text(LOGIN, "fendatro_account_login_account").length() > 0);
        // Even with both fields generated, register first needs the agreement.
        ui.click(LOGIN, "fendatro_account_login_reg");
        assertEquals("请先阅读并同意用户及隐私协议", ShadowToast.getTextOfLatestToast());

        ui.tickAgreement(LOGIN);
        EditText account = ui.view(LOGIN, "fendatro_account_login_account");
        float x = account.getWidth() - account.getPaddingRight() - 1;
        long t = SystemClock.uptimeMillis();
        // A touch just inside the right padding lands on the account field's trailing icon, which
        // clears the proposed fields, so the password field becomes empty.
        account.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, account.getHeight() / 2f, 0));
        assertEquals("", ui.text(LOGIN, "fendatro_account_login_password"));
        ui.click(LOGIN, "fendatro_account_login_reg");
        // With the fields cleared, register is refused locally with a toast.
        assertEquals("未获取账号", ShadowToast.getTextOfLatestToast());

        ui.click(LOGIN, "iv_login_refurbish");
        TestEnv.await("proposed again", () -> ui.text(LOGIN, "fendatro_account_login_password").length() > 0);
        // The refresh icon asks the server again; with the first proposal that makes two
        // get_reg_user requests.
        assertEquals(2, server.requests("get_reg_user").size());
        ui.type(LOGIN, "fendatro_account_login_account", "taken1");
        // A name registered at the start is refused by the server; the dialog stays open and no
        // login request follows.
        ui.click(LOGIN, "fendatro_account_login_reg");
        ui.awaitToast("账号已存在");
        TestEnv.settle(50);
        assertTrue(server.requests("login").isEmpty());
        assertNotNull(ui.fragment(LOGIN));
    }

    @Test
    public void phoneLoginCountsDownAndLogsInWithTheCode() {
        ui = LoginUi.start(server);
        ui.openLogin();
        ui.click(LOGIN, "fendatro_tv_phonelogin");
        assertEquals("手机登录", ui.text(LOGIN, "fendatro_tv_top_title"));
        ui.type(LOGIN, "fendatro_phonenum_input", "13800138000");
        ui.tickAgreement(LOGIN);
        ui.click(LOGIN, "fendatro_btn_login_phonenum");
        // With a number and the agreement but no code requested, login is refused locally.
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());

        ui.click(LOGIN, "fendatro_btn_getverificationcode");
        TextView getCode = ui.view(LOGIN, "fendatro_btn_getverificationcode");
        TestEnv.await("code sent", () -> !getCode.isEnabled());
        // The countdown starts at 60 seconds.
        assertEquals("重新获取(60s)", getCode.getText().toString());
        // Half a second past the tenth tick: the clock may move a few ms while the ticks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        // After ten one-second ticks the label reads 50s.
        assertEquals("重新获取(50s)", getCode.getText().toString());
        // The clock is now at 10.5 + 51 = 61.5 seconds, past the 60-second countdown, so the
        // button is enabled again and relabelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());

        String code = ui.routes.codeFor("13800138000");
        // The wrong code is six digits other than the sent one: 111111 if the sent code is 000000,
        // otherwise 000000.
        ui.type(LOGIN, "fendatro_verificationcode_input", code.equals("000000") ? "111111" : "000000");
        ui.click(LOGIN, "fendatro_btn_login_phonenum");
        ui.awaitToast("验证码错误");
        ui.type(LOGIN, "fendatro_verificationcode_input", code);
        ui.click(LOGIN, "fendatro_btn_login_phonenum");
        ui.awaitUser();
        assertEquals("13800138000", ui.users.get(0).getUsername());
        TestEnv.await("dialog closed", () -> ui.fragment(LOGIN) == null);
        assertTrue(LoginInfoUtils.isHaveAccountFormSDCard("13800138000"));
    }

    /** On other channels the account page offers this device's accounts from the server, newest first. */
    @Test
    public void otherChannelsFillInTheNewestAccountOfThisDevice() {
        // Channel 5 is set in meta-data before start so the SDK reads it at init; on this channel
        // the account page asks the server for the device's accounts.
        LoginUi.metaData().putInt("FENDATRO_CHANNELID", 5);
        ui = LoginUi.start(server);
        // The device id is taken from the first update request, so the accounts registered next
        // belong to this device.
        String device = server.requests("update").get(0).get("uuid");
        server.register("old1", "pw1111", device);
        // new2 is registered after old1, so it is the newest and is the one filled in.
        server.register("new2", "pw2222", device);
        ui.openLogin();
        ui.click(LOGIN, "fendatro_tv_registeraccount");
        TestEnv.await("newest account filled in", () -> ui.text(LOGIN, "fendatro_et_account_login_account").equals("new2"));
        // The password field holds the md5 of the password, not the plain text, and login still
        // succeeds with it.
        assertEquals(GameServer.md5("pw2222"), ui.text(LOGIN, "fendatro_et_account_login_password"));
        ui.tickAgreement(LOGIN);
        ui.click(LOGIN, "fendatro_btn_login_account");
        ui.awaitUser();
        assertEquals("new2", ui.users.get(0).getUsername());
    }

    /** Which page opens first, and which the title row offers, follows the server's switches. */
    @Test
    public void pagesFollowTheServersSwitches() {
        // Turning off can_normal_login makes the dialog open on the phone page and hides the
        // account link; the phonelogin link then switches between phone and register.
        server.updateInfo.put("can_normal_login", 0);
        ui = LoginUi.start(server);
        ui.openLogin();
        assertEquals("手机登录", ui.text(LOGIN, "fendatro_tv_top_title"));
        assertEquals(View.INVISIBLE, ui.view(LOGIN, "fendatro_tv_registeraccount").getVisibility());
        assertEquals("账号注册", ui.text(LOGIN, "fendatro_tv_phonelogin"));
        ui.click(LOGIN, "fendatro_tv_phonelogin");
        assertEquals("账号注册", ui.text(LOGIN, "fendatro_tv_top_title"));
        assertEquals(View.INVISIBLE, ui.view(LOGIN, "fendatro_tv_registeraccount").getVisibility());
        assertEquals("手机登录", ui.text(LOGIN, "fendatro_tv_phonelogin"));
    }

    @Test
    public void historyDropDownPicksAndDeletesSavedAccounts() {
        ui = LoginUi.start(server);
        // Two accounts are saved before the dialog opens; the later one, hist2, is filled in first
        // and heads the list.
        LoginInfoUtils.addLoginInfoToSDCard(ui.activity, "hist1", "pw1111", true);
        LoginInfoUtils.addLoginInfoToSDCard(ui.activity, "hist2", "pw2222", true);
        ui.openLogin();
        TestEnv.await("newest account filled in", () -> ui.text(LOGIN, "fendatro_et_account_login_account").equals("hist2"));
        assertEquals("pw2222", ui.text(LOGIN, "fendatro_et_account_login_password"));

        ListView list = openHistory();
        assertEquals("hist2", rowName(list, 0));
        assertEquals("hist1", rowName(list, 1));
        // Child 1 of a row is its name view; a click on it fills both fields, moves that account
        // to the end of the saved list and closes the popup.
        row(list, 1).getChildAt(1).performClick();
        assertEquals("hist1", ui.text(LOGIN, "fendatro_et_account_login_account"));
        assertEquals("pw1111", ui.text(LOGIN, "fendatro_et_account_login_password"));
        List<LoginInfo> saved = LoginInfoUtils.getLoginInfoFormSDCard();
        assertEquals("picked is newest", "hist1", saved.get(saved.size() - 1).getU());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        list = openHistory();
        // After the pick, hist1 is newest and heads the list, so row 1 is hist2; its child 3
        // deletes that account, and the field keeps hist1.
        row(list, 1).getChildAt(3).performClick();
        assertFalse(LoginInfoUtils.isHaveAccountFormSDCard("hist2"));
        assertTrue(LoginInfoUtils.isHaveAccountFormSDCard("hist1"));
        assertEquals("hist1", ui.text(LOGIN, "fendatro_et_account_login_account"));
    }

    private ListView openHistory() {
        ui.click(LOGIN, "fendatro_account_login_more");
        // The more icon opens the history in a popup; the application's latest popup is taken, and
        // settle lets its rows be laid out.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        TestEnv.settle(50);
        return (ListView) pop.getContentView();
    }

    /** Row i of the list (after its header view); the adapter renumbers the row's ids, so children go by place. */
    private static ViewGroup row(ListView list, int i) {
        // getChildAt counts only the children laid out, so this holds while the list shows every
        // row from the top.
        return (ViewGroup) list.getChildAt(i + 1);
    }

    private static String rowName(ListView list, int i) {
        // Child 1 of a row is the text view holding the account name.
        return ((TextView) row(list, i).getChildAt(1)).getText().toString();
    }
}
