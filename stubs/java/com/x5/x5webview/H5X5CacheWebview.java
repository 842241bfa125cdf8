/*
 * Stand-in for the X5 kit's caching web view (Tencent's browser core can't be had), over the
 * platform's android.webkit.WebView: JavaScript and DOM storage on, pages load in place, and the
 * load callback fires when a real page (not about:blank) has finished.
 */
package com.x5.x5webview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendatro.sdk.webview.callback.WebViewLoadProcess;

public class H5X5CacheWebview extends WebView {
    private static final String BLANK = "about:blank";
    private WebViewLoadProcess callback;

    public H5X5CacheWebview(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (callback != null && url != null && !url.startsWith(BLANK)) {
                    callback.onLoadFinish();
                }
            }
        });
    }

    public void setCallback(WebViewLoadProcess callback) {
        this.callback = callback;
    }

    public void loadwebUrl(String url) {
        loadUrl(url);
    }

    public void loadBlank() {
        loadUrl(BLANK);
    }

    /**
     * The X5 core's extension object; the platform web view has none.
     */
    public Object getX5WebViewExtension() {
        return null;
    }

    public void onDestroy() {
        destroy();
    }
}
