/*
 * Drives three SDK dialog fragments on a bare Robolectric activity against a local GameServer
 * started by TestEnv. Each test shows a dialog through the activity's fragment manager and lets
 * the main looper run with TestEnv.settle. It then reads views by resource name through
 * BallSession.find and text, and checks what the dialog loaded, started or removed. The
 * message-page test also calls the WebView client, the download listener and the h5And bridge
 * object directly, standing in for the page.
 */
package com.fendatro.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fendatro.sdk.activity.CommonWebActivity;
import com.fendatro.sdk.webview.js.WebJs;
import com.fendatro.standin.GameServer;
import com.fendatro.testing.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.fendatro.sdk.floatView.BallSession.find;
import static com.fendatro.sdk.floatView.BallSession.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WebViewDialog (a message page, the h5And bridge), MsgSpecificDialog and ShowDefaultDialog as public calls. */
@RunWith(RobolectricTestRunner.class)
public class WebViewDialogTest {
    private GameServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns the same dialog so a call can be chained. Settling 20 lets the commit queued by show
     * run, so getView and isAdded reflect the shown dialog when the caller reads them.
     */
    private <T extends DialogFragment> T show(T d, String tag, Bundle args) {
        d.setArguments(args);
        d.show(activity.getFragmentManager(), tag);
        TestEnv.settle(20);
        return d;
    }

    @Test
    public void messagePageOpensLinksInTheSdkPageAndThePageClosesItThroughH5And() {
        String url = server.url() + "/html/msg.html?id=1";
        WebViewDialog d = new WebViewDialog();
        d.setContentType(1);
        // No arguments are passed, so the URL reaches the dialog only as the fragment tag. The
        // next assertions show that the page loads exactly that URL.
        show(d, url, null);
        WebView view = (WebView) find(d, "fendatro_webview_notice");
        ShadowWebView page = shadowOf(view);
        assertEquals(url, page.getLastLoadedUrl());
        // Never allowing mixed content means a secure page will not load plain-HTTP subresources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        assertEquals("我的消息", text(d.getView(), "fendatro_tv_top_title"));
        assertEquals(View.VISIBLE, find(d, "fendatro_iv_close_dia").getVisibility());

        String link = server.url() + "/html/xieyi.html";
        // Returning true means the WebView does not load the link itself. Instead the dialog
        // starts CommonWebActivity, carrying the link in its url extra.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, link));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(link, opened.getStringExtra("url"));
        // On page finish the dialog loads a javascript: URL that sets the body background to
        // transparent. The last loaded URL is therefore that script, not the page.
        page.getWebViewClient().onPageFinished(view, url);
        assertTrue(page.getLastLoadedUrl().contains("getElementsByTagName('body')[0].style.background='transparent'"));
        // A download that no installed app opens leaves the dialog up.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities(true), Robolectric makes startActivity throw when nothing resolves
        // the intent. A magnet link hits that case.
        page.getDownloadListener().onDownloadStart("magnet:?xt=urn:btih:1", "", "", "", 0);
        assertTrue(d.isAdded());

        ((WebJs) page.getJavascriptInterface("h5And")).close();
        // Settling lets the removal commit before isAdded is read.
        TestEnv.settle(20);
        assertFalse(d.isAdded());
    }

    @Test
    public void msgSpecificDialogLoadsItsUrlAndCloses() {
        Bundle args = new Bundle();
        args.putString("url", server.url() + "/html/msg.html?id=1");
        MsgSpecificDialog d = show(new MsgSpecificDialog(), "msgSpecificDialog", args);
        assertEquals(args.getString("url"),
                shadowOf((WebView) find(d, "fendatro_msg_specific_webview")).getLastLoadedUrl());
        find(d, "fendatro_iv_close_dia").performClick();
        TestEnv.settle(20);
        assertFalse(d.isAdded());
    }

    /** A second show, at once or while it is up, is ignored; a button without a listener closes it. */
    @Test
    public void showDefaultDialogShowsWhatItIsGivenAndIgnoresASecondShow() {
        List<String> clicks = new ArrayList<>();
        ShowDefaultDialog d = ShowDefaultDialog.getDefault().setTitle("版本更新").setContent("发现新版本")
                .setShowOneBtn(false).setLiftClickListener(v -> clicks.add("left"));
        // The dialog is shown three times under one tag: once directly and twice through the
        // helper. A fragment manager holding a single fragment proves that the later calls added
        // nothing.
        d.show(activity.getFragmentManager(), "showDefault");
        show(d, "showDefault", null);
        show(d, "showDefault", null);
        assertEquals(1, activity.getFragmentManager().getFragments().size());
        assertEquals("版本更新", text(d.getView(), "fendatro_tv_dialog_title"));
        assertEquals("发现新版本", text(d.getView(), "fendatro_tv_dialog_content"));
        // The left button runs the listener given to setLiftClickListener, which records exactly
        // one "left".
        find(d, "fendatro_tv_dialog_lift").performClick();
        assertEquals(Arrays.asList("left"), clicks);
        find(d, "fendatro_tv_dialog_right").performClick();
        TestEnv.settle(20);
        assertFalse(d.isAdded());
    }
}
