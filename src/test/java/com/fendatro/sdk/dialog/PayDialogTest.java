/*
 * Drives ControlCenter.pay against a local GameServer after setUp has started the SDK and logged
 * in payer01, then finds the pay dialog by its fragment tag, taps its channel rows and checks the
 * one code collected in RecordingCallBack's pays list. The helpers share the activity, server and
 * payRoutes fields: pay builds the fixed order G1 at price 6, dialog waits until the fragment has
 * a view, and the await helpers poll the server's recorded requests, such as Payquery, /sdk/qrcode
 * and the check report. Paths that depend on time move the main Looper's clock with advance.
 * TestEnv.settle gives background requests real time to finish before a negative assertion is
 * checked.
 */
package com.fendatro.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fendatro.PayParams;
import com.fendatro.SDK;
import com.fendatro.SDKCallBack;
import com.fendatro.sdk.API;
import com.fendatro.sdk.ControlCenter;
import com.fendatro.sdk.activity.WebReActivity;
import com.fendatro.sdk.model.PayOrderResult;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.utils.JsonUtils;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.standin.GameServer;
import com.fendatro.standin.PayRoutes;
import com.fendatro.testing.RecordingCallBack;
import com.fendatro.testing.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Payments started as the game starts them, ControlCenter.pay after SDK start and a real login,
 * ending in the game's SDKCallBack.onPayResult.
 */
@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {
    private GameServer server;
    private PayRoutes payRoutes;
    private ActivityController<Activity> controller;
    private Activity activity;
    private final RecordingCallBack game = new RecordingCallBack();
    /**
     * This is the same list object as game.pays, so clearing it between two payments in one test
     * also resets what awaitResult compares against.
     */
    private final List<Integer> results = game.pays;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.start();
        payRoutes = PayRoutes.current();
        // Removes privacy_agreement_config from the settings the server returns, so the SDK starts
        // without that block in every test here.
        server.updateInfo.remove("privacy_agreement_config");
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        API.getInstance().initSDK(activity, null, game);
        // initSDK reports to the game asynchronously, so setUp waits for the first init callback
        // before it logs in.
        TestEnv.await("SDK init", () -> !game.inits.isEmpty());
        server.register("payer01", "secret01", "");
        // Passes the SDK the result of a real login of the account just registered. The next line
        // waits for the user callback, so pay requests carry a live session; the first test checks
        // that the pay request sends uname payer01.
        SDK.getInstance().loginResult(TestEnv.login("payer01", "secret01"));
        TestEnv.await("login", () -> !game.users.isEmpty());
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
    }

    /** The game asks to pay 6 yuan for order G1 with these channel options; discount is JSON or null. */
    private void pay(String discount, String... options) {
        PayParams params = new PayParams();
        params.setOrderID("G1");
        params.setPrice(6);
        params.setProductName("60钻石");
        params.setProductDesc("60钻石，首充双倍");
        params.setServerId("s1");
        params.setServerName("一区");
        params.setRoleName("勇者");
        params.setData_options(Arrays.asList(options));
        // The order reply is built locally with ret 1. A null discount becomes the JSON literal
        // null, so only a test that passes an object gets the discount fields.
        PayOrderResult order = JsonUtils.fromJson("{\"ret\":1,\"info\":{\"discount\":" + discount + "}}", PayOrderResult.class);
        ControlCenter.getInstance().pay(activity, params, order);
    }

    private BaseDialogFragment dialog(String tag) {
        // Waits for the fragment's view as well as the fragment, because view() calls
        // getView().findViewById, which would throw a NullPointerException before the view exists.
        TestEnv.await("dialog " + tag, () -> {
            Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        return (BaseDialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static <T extends View> T view(BaseDialogFragment d, String id) {
        return d.getView().findViewById(RUtils.getResId("id", id));
    }

    private static TextView channel(BaseDialogFragment d, String label) {
        LinearLayout content = view(d, "fendatro_ll_pay_select_content");
        // Each child of the channel layout is cast to TextView and matched on its visible label,
        // so the first row with that exact text wins.
        for (int i = 0; i < content.getChildCount(); i++) {
            TextView tv = (TextView) content.getChildAt(i);
            if (label.equals(tv.getText().toString())) return tv;
        }
        throw new AssertionError("no channel " + label);
    }

    private void awaitResult(int code) {
        TestEnv.await("pay result", () -> !results.isEmpty());
        // Waiting another 100 ms after the first result lets a second, late callback arrive, so
        // the list equality also catches a duplicate result and not only a wrong code.
        TestEnv.settle(100);
        assertEquals(Arrays.asList(code), results);
    }

    /** Makes the Alipay or WeChat app count as installed, so the wallet's own op is used instead of the QR code. */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Registers the package only with Robolectric's package manager, which is enough for the
        // SDK's installed-app check to see it.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private static String text(BaseDialogFragment d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    private boolean gone(String tag) {
        DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // A fragment that was removed, one without a dialog, and one whose dialog is hidden all
        // count as gone.
        return f == null || f.getDialog() == null || !f.getDialog().isShowing();
    }

    private long payReports() {
        // Counts only the check requests with type 5; other types sent to the same path are
        // ignored.
        return server.requests("/ad/toutiao/check").stream().filter(r -> r.get("type").equals("5")).count();
    }

    /** The pay report reached the ByteDance build: its check request of type 5 (pay) for order G1. */
    private void awaitPayReport() {
        TestEnv.await("pay report", () -> payReports() == 1);
        assertTrue(server.requests("/ad/toutiao/check").stream().anyMatch(r -> r.get("ext_1").contains("G1")));
    }

    /** The dialog opened the order's pay page for a result; returns its intent. */
    private Intent awaitWebPage() {
        // Peeking leaves the intent in the queue while the await polls; getNext then removes it
        // and checks it is WebReActivity opened with the order's pay URL.
        TestEnv.await("web pay page", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WebReActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(server.url() + "/pay/page?oi=G1", started.intent.getStringExtra("pay_url"));
        return started.intent;
    }

    /** The pay page runs and is closed (back, or reaching the order's return URL); its result goes to the dialog. */
    private void closeWebPage(Intent page, boolean viaReturnUrl) {
        ActivityController<WebReActivity> web = Robolectric.buildActivity(WebReActivity.class, page).setup();
        WebView webView = (WebView) shadowOf(web.get()).getContentView();
        if (viaReturnUrl) {
            WebViewClient client = shadowOf(webView).getWebViewClient();
            assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1"));
            assertEquals("weixin://wap/pay?prepayid=1", shadowOf(web.get()).getNextStartedActivity().getDataString());
            assertFalse(client.shouldOverrideUrlLoading(webView, page.getStringExtra("pay_url")));
            client.onPageStarted(webView, page.getStringExtra("sU"), null);
        } else {
            web.get().onBackPressed();
        }
        assertTrue(web.get().isFinishing());
        web.pause().stop().destroy();
        // Robolectric does not route the finished activity's result back to the caller, so
        // RESULT_CANCELED is delivered by hand. Both paths report cancelled, and the tests then
        // show that whether the order is paid on the server decides between result 10 and 11.
        shadowOf(activity).receiveResult(page, Activity.RESULT_CANCELED, null);
    }

    private void awaitQrCode(BaseDialogFragment d, String hint) {
        // The QR path asks /sdk/qrcode to encode the pay page URL, shows the image with the hint,
        // hides the price row, and starts polling Payquery right after.
        TestEnv.await("QR code", () -> ((ImageView) view(d, "fendatro_iv_saoma")).getDrawable() != null);
        assertEquals(View.VISIBLE, view(d, "fendatro_ll_saoma").getVisibility());
        assertEquals(View.GONE, view(d, "fendatro_ll_price").getVisibility());
        assertEquals(hint, text(d, "fendatro_tv_saoma"));
        assertEquals(server.url() + "/pay/page?oi=G1", server.requests("/sdk/qrcode").get(0).get("data"));
        TestEnv.await("first poll", () -> server.requests("Payquery").size() == 1);
    }

    private static void advance(int seconds) {
        // Runs the main Looper's scheduled tasks on a virtual clock. Work on background threads
        // still needs real time, which is why settle calls sit next to it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void dialogShowsTheOrderTheNoticeAndTheChannels() {
        // The discount object makes the dialog show after_discount_money in place of the price and
        // show the label as a visible tag.
        pay("{\"has_discount\":1,\"discount_label\":\"8折\",\"after_discount_money\":\"4.8元\"}", "ymStr", "htmStr", "hbStr");
        BaseDialogFragment d = dialog("payDialog");
        assertTrue(d instanceof PayDialog);
        assertEquals("payer01", server.requests("pay").get(0).get("uname"));
        // The server name is wrapped in brackets with a trailing separator, as the dialog formats
        // it.
        assertEquals("【一区】- ", text(d, "fendatro_tv_service_name"));
        assertEquals("勇者", text(d, "fendatro_tv_game_name"));
        assertEquals("60钻石，首充双倍", text(d, "fendatro_tv_game_hint"));
        assertEquals("4.8元", text(d, "fendatro_tv_price"));
        assertEquals(View.VISIBLE, view(d, "fendatro_tv_price_discount").getVisibility());
        assertEquals("8折", text(d, "fendatro_tv_price_discount"));
        TestEnv.await("notice", () -> view(d, "fendatro_ll_notify").getVisibility() == View.VISIBLE);
        assertEquals(payRoutes.notice, text(d, "fendatro_tv_notify"));
        assertNotNull(channel(d, "支付宝"));
        assertNotNull(channel(d, "微信"));
        assertNotNull(channel(d, "花呗"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void zfbFormPreselectsAlipayAndPaysFromItsPayButtonOnly() {
        // This manifest metadata flag makes pay open PayDialogZFB under the tag paydialogzfb in
        // place of PayDialog.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putBoolean("FENDATRO_ZFB_PAYDIALOG", true);
        pay(null, "ymStr", "htmStr");
        BaseDialogFragment d = dialog("paydialogzfb");
        assertTrue(d instanceof PayDialogZFB);
        // Without a discount, price 6 is shown as 6.0 with a prefix, and the discount tag is
        // hidden.
        assertEquals("金额：6.0元", text(d, "fendatro_tv_price"));
        assertEquals(View.GONE, view(d, "fendatro_tv_price_discount").getVisibility());
        TestEnv.await("notice", () -> view(d, "fendatro_ll_notify").getVisibility() == View.VISIBLE);
        assertTrue(channel(d, "支付宝").isSelected());
        channel(d, "微信").performClick();
        assertTrue(channel(d, "微信").isSelected());
        assertFalse(channel(d, "支付宝").isSelected());
        TestEnv.settle(100);
        // In this form a channel tap only moves the selection: no wx_switch request goes out until
        // the pay button is pressed.
        assertTrue(server.requests("wx_switch").isEmpty());
        view(d, "fendatro_btn_go_to_pay").performClick();
        awaitQrCode(d, "使用微信扫一扫，快速支付");
        assertEquals(View.GONE, view(d, "fendatro_btn_go_to_pay").getVisibility());
        // Closing the dialog while the QR code is up reports 33.
        view(d, "fendatro_iv_close_dia").performClick();
        awaitResult(33);
    }

    @Test
    public void alipayAppAnswersUnpaidAsCancelAndPaidAsSuccessWithTheReport() {
        // With the Alipay package installed, ali_switch answers AliAppOfficial and PayTask decides
        // the outcome. Before any PayTask.setResult the tap ends with 33, no pay report is sent,
        // and the order records op, money 6 and the user's id.
        install("com.eg.android.AlipayGphone");
        pay(null, "ymStr", "htmStr");
        channel(dialog("payDialog"), "支付宝").performClick();
        awaitResult(33);
        assertTrue(gone("payDialog"));
        PayRoutes.Order order = payRoutes.order("G1");
        assertEquals("AliAppOfficial", order.op);
        assertEquals(6, order.money);
        assertEquals(game.users.get(0).getUserID(), order.uid);
        assertEquals(0, payReports());

        results.clear();
        // The next PayTask call returns this string with resultStatus 9000, and the pay ends with
        // 10 plus one pay report for G1.
        PayTask.setResult("resultStatus={9000};memo={};result={out_trade_no=\"G1\"&success=\"true\"&sign_type=\"RSA\"&sign=\"c2ln\"}");
        TestEnv.settle(300); // a new tap, not a double tap
        pay(null, "ymStr", "htmStr");
        channel(dialog("payDialog"), "支付宝").performClick();
        awaitResult(10);
        awaitPayReport();
    }

    @Test
    public void webPayUnpaidFailsAndTheLaterRecheckReportsAPaymentMadeAfter() {
        // With the com.tencent.mm package installed and the htmStr option, the tap opens the w_htm
        // web page. Backing out while unpaid gives 11 after one Payquery.
        install("com.tencent.mm");
        pay(null, "ymStr", "htmStr");
        channel(dialog("payDialog"), "微信").performClick();
        closeWebPage(awaitWebPage(), false);
        awaitResult(11);
        assertEquals("w_htm", payRoutes.order("G1").op);
        assertEquals(1, server.requests("Payquery").size());
        // A recheck still scheduled on the Looper runs within 6 s of virtual time, finds the order
        // paid and sends the report, while the game keeps only its earlier 11.
        payRoutes.markPaid("G1");
        advance(6);
        awaitPayReport();
        assertEquals(Arrays.asList(11), results);
    }

    @Test
    public void webPayPaidOnTheServerGivesSuccessAndThePayReport() {
        install("com.tencent.mm");
        pay(null, "htmStr");
        channel(dialog("payDialog"), "微信").performClick();
        Intent page = awaitWebPage();
        payRoutes.markPaid("G1");
        // The order is marked paid before the page reaches its return URL, so the cancelled
        // activity result still ends in 10 and a report.
        closeWebPage(page, true);
        awaitResult(10);
        awaitPayReport();
        assertTrue(gone("payDialog"));
    }

    @Test
    public void switchFailureFallsBackToTheAlipayWebPage() {
        // An ali_switch failure does not end the pay: with no app installed, the SDK falls back to
        // the w_ym web page.
        server.route("ali_switch", req -> GameServer.fail("通道维护"));
        pay(null, "ymStr");
        channel(dialog("payDialog"), "支付宝").performClick();
        awaitWebPage();
        assertEquals("w_ym", payRoutes.order("G1").op);
    }

    @Test
    public void switchWithoutAPayOpOnlyAsksToTapAgain() {
        install("com.eg.android.AlipayGphone");
        // A switch reply with a null pay op only shows a retry toast. The dialog stays open and
        // nothing is reported until the player closes it with 33.
        payRoutes.setSwitch("ali_switch", null, "w_ym");
        pay(null, "ymStr");
        BaseDialogFragment d = dialog("payDialog");
        channel(d, "支付宝").performClick();
        TestEnv.await("retry toast", () -> ShadowToast.showedToast("获取支付类型失败，请重试"));
        TestEnv.settle(200);
        assertTrue(results.isEmpty());
        assertFalse(gone("payDialog"));
        view(d, "fendatro_iv_close_dia").performClick();
        awaitResult(33);

        results.clear();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putBoolean("FENDATRO_ZFB_PAYDIALOG", true);
        // An empty op in the ZFB form behaves the same way: the pay button only adds a toast and
        // starts no page.
        payRoutes.setSwitch("ali_switch", "", "w_ym");
        TestEnv.settle(300);
        pay(null, "ymStr");
        BaseDialogFragment zfb = dialog("paydialogzfb");
        int toasts = ShadowToast.shownToastCount();
        view(zfb, "fendatro_btn_go_to_pay").performClick();
        TestEnv.await("retry toast", () -> ShadowToast.shownToastCount() > toasts);
        TestEnv.settle(200);
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        assertTrue(results.isEmpty());
    }

    @Test
    public void qrOrderWithoutItsPayStringOnlyAsksToTryAgain() {
        // A w_ym reply whose info holds only oi lacks the string the QR code is built from, so the
        // tap shows a network retry toast and the QR panel stays hidden.
        server.route("w_ym", req -> GameServer.ok("info", GameServer.json("oi", "G1")));
        pay(null, "ymStr");
        BaseDialogFragment d = dialog("payDialog");
        channel(d, "支付宝").performClick();
        TestEnv.await("retry toast", () -> ShadowToast.showedToast("网络异常，请重试"));
        TestEnv.settle(200);
        assertTrue(results.isEmpty());
        assertFalse(gone("payDialog"));
        assertEquals(View.GONE, view(d, "fendatro_ll_saoma").getVisibility());
    }

    @Test
    public void qrPayShowsTheCodeAndPollsUntilPaid() {
        pay(null, "ymStr", "htmStr");
        BaseDialogFragment d = dialog("payDialog");
        channel(d, "支付宝").performClick();
        awaitQrCode(d, "使用支付宝扫一扫，快速支付");
        assertEquals("w_ym", payRoutes.order("G1").op);
        // While the QR code is shown, the channel list is hidden.
        assertEquals(View.GONE, view(d, "fendatro_ll_pay_select").getVisibility());
        TestEnv.settle(100);
        assertTrue(results.isEmpty());
        payRoutes.markPaid("G1");
        // After markPaid, 6 s of virtual time reaches the next poll, which sees the order paid,
        // reports 10, sends the pay report and closes the dialog.
        advance(6);
        awaitResult(10);
        awaitPayReport();
        assertTrue(gone("payDialog"));
    }

    @Test
    public void qrPollIgnoresErrorsWhileRunningAndFailsOnAnErrorAtTheEnd() {
        // Every Payquery fails from the start, so each poll during the window shows an error toast
        // but does not end the pay.
        server.route("Payquery", req -> GameServer.fail("查询失败"));
        pay(null, "ymStr", "htmStr");
        BaseDialogFragment d = dialog("payDialog");
        int toasts = ShadowToast.shownToastCount();
        channel(d, "微信").performClick();
        awaitQrCode(d, "使用微信扫一扫，快速支付");
        // The clock moves a few ms while the polls run, so the step ends between the last tick
        // (about 115 s) and the end (120 s) rather than on a tick.
        advance(117);
        // Each poll queries 1 s (real time) after it is scheduled; each error shows its toast.
        TestEnv.settle(2000);
        // Each poll made so far has shown exactly one toast, and more than one poll has run.
        TestEnv.await("failed polls", () -> {
            int failed = ShadowToast.shownToastCount() - toasts;
            return failed > 1 && failed == server.requests("Payquery").size();
        });
        TestEnv.settle(200);
        assertTrue(results.isEmpty());
        assertFalse(gone("payDialog"));
        // Another 5 s passes the end of the window, and the failing query there becomes result 11
        // and closes the dialog.
        advance(5);
        awaitResult(11);
        assertTrue(gone("payDialog"));
    }

    @Test
    public void qrPollEndingUnpaidFails() {
        pay(null, "ymStr");
        BaseDialogFragment d = dialog("payDialog");
        channel(d, "支付宝").performClick();
        awaitQrCode(d, "使用支付宝扫一扫，快速支付");
        // Every poll is answered unpaid, so nothing is reported before the end of the window; the
        // step after it gives 11.
        advance(117);
        // Each poll queries 1 s (real time) after it is scheduled; each is answered unpaid.
        TestEnv.settle(2000);
        assertTrue(server.requests("Payquery").size() > 1);
        assertTrue(results.isEmpty());
        assertFalse(gone("payDialog"));
        advance(5);
        awaitResult(11);
        assertTrue(gone("payDialog"));
    }

    @Test
    public void swiftPassAndMiniProgramWaitForThePlayerWhoseCloseOrBackCancels() {
        install("com.tencent.mm");
        // A wx_switch reply of wftWxApp hands the order's tokenId to the SwiftPass path, which
        // this test sees only through its log tag. No result comes until the player closes the
        // dialog.
        payRoutes.setSwitch("wx_switch", "wftWxApp", "w_htm");
        pay(null, "htmStr");
        BaseDialogFragment d = dialog("payDialog");
        channel(d, "微信").performClick();
        TestEnv.await("SwiftPass", () -> !ShadowLog.getLogsForTag("SwiftPass").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("SwiftPass").get(0).msg.contains(payRoutes.order("G1").tokenId));
        TestEnv.settle(100);
        assertTrue(results.isEmpty());
        view(d, "fendatro_iv_close_dia").performClick();
        awaitResult(33);

        results.clear();
        // A w_xcx reply takes the mini-program path, logged under WftPayManager; the back key on
        // the dialog then reports 33 and closes it.
        payRoutes.setSwitch("wx_switch", "w_xcx", "w_htm");
        TestEnv.settle(300);
        pay(null, "htmStr");
        BaseDialogFragment xcx = dialog("payDialog");
        channel(xcx, "微信").performClick();
        TestEnv.await("mini program", () -> !ShadowLog.getLogsForTag("WftPayManager").isEmpty());
        assertTrue(results.isEmpty());
        xcx.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        awaitResult(33);
        assertTrue(gone("payDialog"));
    }

    @Test
    public void channelBuildPaysThroughThePayPluginAndFails() {
        // With channel id 2, pay skips the dialog: the pay request sends platform 2 and the game
        // gets 11.
        BaseInfo.gChannelId = "2";
        pay(null, "ymStr");
        awaitResult(11);
        assertEquals("2", server.requests("pay").get(0).get("platform"));
        assertNull(activity.getFragmentManager().findFragmentByTag("payDialog"));
    }

    @Test
    public void aFastSecondTapIsIgnored() {
        pay(null, "ymStr", "htmStr");
        BaseDialogFragment d = dialog("payDialog");
        channel(d, "微信").performClick();
        channel(d, "微信").performClick();
        awaitQrCode(d, "使用微信扫一扫，快速支付");
        // The second immediate tap is dropped, leaving one wx_switch request and one order.
        assertEquals(1, server.requests("wx_switch").size());
        assertEquals(1, payRoutes.orders.size());
    }

    @Test
    public void refusedOrderGivesFailureAndRefusedPayRequestShowsNothing() {
        pay(null, "ymStr");
        BaseDialogFragment d = dialog("payDialog");
        server.sessions.clear(); // the session ran out on the server
        channel(d, "支付宝").performClick();
        // The order request is refused, so the dialog closes with 11 and no order is created.
        awaitResult(11);
        assertTrue(gone("payDialog"));
        assertTrue(payRoutes.orders.isEmpty());

        results.clear();
        pay(null, "ymStr");
        // With the session gone, the pay request itself is refused. The SDK only posts an
        // error_log of type pay, and shows no dialog and reports no result.
        TestEnv.await("pay error log", () -> server.requests("/sdk/error_log").stream()
                .anyMatch(r -> r.get("type").equals("pay") && r.get("request_do").equals("请先登录")));
        TestEnv.settle(200);
        assertNull(activity.getFragmentManager().findFragmentByTag("payDialog"));
        assertTrue(results.isEmpty());
    }
}
