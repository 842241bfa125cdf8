/*
 * Tests CommonWebActivity with a page on the in-process server. The activity is built from an
 * intent carrying url and action extras. The test reaches the WebView through the blank-view
 * container and drives its clients through Robolectric's ShadowWebView. In order, it checks the
 * loaded URL and mixed-content mode, the progress bar, link handling, going back, a download
 * nothing can open, and the bridge that closes the page.
 */
package com.fendatro.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fendatro.sdk.utils.RUtils;
import com.fendatro.standin.GameServer;
import com.fendatro.testing.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's own web page (customer service, account cancel, red packet): progress, links, back, close. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest {
    @Test
    public void pageShowsProgressKeepsLinksInPlaceGoesBackAndClosesFromItsBackButton() throws Exception {
        GameServer server = TestEnv.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class)
                .putExtra("url", server.url() + "/kf.html").putExtra("action", "620");
        Activity page = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        // The WebView is looked up as the first child of the blank-view container rather than by
        // an id of its own.
        WebView web = (WebView) ((LinearLayout) page.findViewById(RUtils.getResId("id", "fendatro_ll_blank_view"))).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(server.url() + "/kf.html", shadow.getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        ProgressBar progress = (ProgressBar) page.findViewById(RUtils.getResId("id", "fendatro_activity_common_webview"));
        // At 40 the bar shows that value and stays visible; at 100 it is hidden.
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());

        String next = server.url() + "/html/msg.html?id=2";
        // The client takes over links and loads them in the same WebView, so the last loaded URL
        // becomes the link itself.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, next));
        assertEquals(next, shadow.getLastLoadedUrl());
        // Two history entries give the WebView somewhere to go back to, so BACK goes back once and
        // the page stays open.
        shadow.pushEntryToHistory(server.url() + "/kf.html");
        shadow.pushEntryToHistory(next);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        // A download that no installed app opens leaves the page up.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadow.getDownloadListener().onDownloadStart("magnet:?xt=urn:btih:1", "", "", "", 0);
        assertFalse(page.isFinishing());

        // After a load the page's back buttons are wired to the bridge, which closes the page.
        shadow.getWebViewClient().onPageFinished(web, next);
        // The script that wires the back buttons is loaded into the WebView, so it shows up in the
        // last loaded URL.
        assertTrue(shadow.getLastLoadedUrl().contains("window.imagelistner.closeActivity()"));
        ((CommonWebActivity.JavascriptInterfaces) shadow.getJavascriptInterface("imagelistner")).closeActivity();
        assertTrue(page.isFinishing());
    }
}
