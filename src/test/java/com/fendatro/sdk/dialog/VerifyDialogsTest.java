/*
 * Checks the two human-verification steps that LoginRoutes.requireVerification turns on. Login
 * uses a WebView dialog whose AndExt JavaScript bridge must receive a ticket the server accepts
 * before the login completes. Register uses a local tap check whose characters must be tapped in
 * text order before the reg request is sent. LoginUi drives the login screen, and the verify page
 * URL and the tap key come from BaseInfo.
 */
package com.fendatro.sdk.dialog;

import android.app.DialogFragment;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.fendatro.sdk.login.TapVerificationView;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.webview.js.AndExt;
import com.fendatro.standin.GameServer;
import com.fendatro.standin.LoginRoutes;
import com.fendatro.testing.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.fendatro.sdk.dialog.LoginUi.LOGIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Human verification before login or register, when do=update asks for it: the web ticket or the local tap check. */
@RunWith(RobolectricTestRunner.class)
public class VerifyDialogsTest {
    private GameServer server;
    private LoginUi ui;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.start();
    }


    @Test
    public void loginWaitsForTheTicketOfTheVerifyPage() throws Exception {
        server.register("player1", "secret1", "dev");
        LoginRoutes.get().requireVerification("login", 1);
        ui = LoginUi.start(server);
        ui.openLogin();
        ui.click(LOGIN, "fendatro_tv_registeraccount");
        ui.loginWith("player1", "secret1");
        AndExt bridge = verifyPage();
        // A made-up ticket is refused: a toast asks for verification and no user is reported.
        bridge.checkVerifyResult("{\"csession_id\":\"forged\",\"sig\":\"s\",\"token\":\"t\"}");
        ui.awaitToast("请先完成人机验证");
        assertTrue(ui.users.isEmpty());

        // Pressing login again opens a fresh verify dialog with a new bridge.
        ui.click(LOGIN, "fendatro_btn_login_account");
        bridge = verifyPage();
        String page;
        // The accepted ticket is read from the page the server serves at the verify URL: the text
        // between checkVerifyResult(' and the next ') is passed to the bridge.
        try (InputStream in = new URL(BaseInfo.check_login_virtual_url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        int start = page.indexOf("checkVerifyResult('") + "checkVerifyResult('".length();
        bridge.checkVerifyResult(page.substring(start, page.indexOf("')", start)));
        ui.awaitUser();
        assertEquals("player1", ui.users.get(0).getUsername());
        // The login request at index 1, the one after the refused attempt, carries non-empty
        // auth_csession_id and auth_token.
        GameServer.Req login = server.requests("login").get(1);
        assertFalse(login.get("auth_csession_id").isEmpty());
        assertFalse(login.get("auth_token").isEmpty());
    }

    /** The open verify dialog: not cancelable, loading the configured page, with its AndExt bridge. */
    private AndExt verifyPage() {
        TestEnv.await("verify dialog", () -> ui.fragment("verifyDialog") != null);
        DialogFragment dialog = (DialogFragment) ui.fragment("verifyDialog");
        // The verify dialog cannot be cancelled, so the player cannot dismiss it without passing.
        assertFalse(dialog.isCancelable());
        WebView web = ui.view("verifyDialog", "fendatro_webview_verify");
        assertEquals(BaseInfo.check_login_virtual_url, shadowOf(web).getLastLoadedUrl());
        return (AndExt) shadowOf(web).getJavascriptInterface("AndExt");
    }

    @Test
    public void registerWaitsForTheTapsInTextOrder() {
        LoginRoutes.get().requireVerification("reg", 2);
        ui = LoginUi.start(server);
        ui.openLogin();
        // Waits for the proposed account to be filled in, then ticks the agreement before register
        // is pressed.
        TestEnv.await("proposed account", () -> ui.text(LOGIN, "fendatro_account_login_account").length() > 0);
        ui.tickAgreement(LOGIN);
        ui.click(LOGIN, "fendatro_account_login_reg");
        TestEnv.await("tap check", () -> ui.fragment("verificationDialog") != null);
        assertFalse(((DialogFragment) ui.fragment("verificationDialog")).isCancelable());
        TestEnv.settle(50);
        // Four characters are shown, taken as a run from local_check_key.
        String shown = ui.text("verificationDialog", "tvVerifyText");
        assertEquals(4, shown.length());
        assertTrue(BaseInfo.local_check_key.contains(shown));

        TapVerificationView taps = ui.view("verificationDialog", "tapVerificationView");
        // Tapping characters 1, 0, 2, 3 swaps the first two. The check stays up, its text is still
        // taken from the key, and no reg request is sent.
        for (int i : new int[]{1, 0, 2, 3}) tap(taps, taps.getCharRect(i));
        TestEnv.settle(50);
        assertNotNull("a wrong order keeps the check up", ui.fragment("verificationDialog"));
        assertTrue(BaseInfo.local_check_key.contains(ui.text("verificationDialog", "tvVerifyText")));
        assertTrue(server.requests("reg").isEmpty());

        // Tapping 0 to 3 in order passes the check, sends exactly one reg request and replaces the
        // check with the gift-bag dialog.
        for (int i = 0; i < 4; i++) tap(taps, taps.getCharRect(i));
        ui.awaitUser();
        assertEquals(1, server.requests("reg").size());
        TestEnv.await("check closed", () -> ui.fragment("verificationDialog") == null && ui.fragment("giftBagDialog") != null);
        ui.click("giftBagDialog", "fendatro_btn_entergame_afterregsuc"); // stops its count-down timer thread
    }

    private static void tap(TapVerificationView view, RectF r) {
        // A tap is a DOWN and an UP with the same timestamp at the centre of the character's rect.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
    }
}
