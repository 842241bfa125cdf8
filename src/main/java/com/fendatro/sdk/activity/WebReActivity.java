package com.fendatro.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.utils.Constants;

/**
 * The web (H5) pay page of an order. Started by the pay dialog with startActivityForResult;
 * when it closes, the dialog queries the order (it does so only because ISWEBPAY is set here).
 * Extras: "pay_url" the pay page, "sU" the return URL (loading it means the page is done), "now".
 */
public class WebReActivity extends Activity {

    private WebView webView;
    private String returnUrl;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so the order is queried even when no pay page loads.
        Constants.ISWEBPAY = true;
        returnUrl = getIntent().getStringExtra("sU");

        webView = new WebView(this);
        setContentView(webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new PayWebViewClient());

        String payUrl = getIntent().getStringExtra("pay_url");
        Log.i("web pay: " + payUrl);
        // Without pay_url the page stays blank until back is pressed.
        if (!TextUtils.isEmpty(payUrl)) {
            webView.loadUrl(payUrl);
        }
    }

    private class PayWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Web addresses, and a null one, stay in this WebView.
            if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
                return false;
            }
            // weixin://, alipays://, alipay://: handed to the wallet app.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Log.e("no app for " + url);
            }
            // Returning true even when no app handles the scheme keeps the WebView from trying to
            // load it.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // This is a prefix match, so the return URL with a query appended also closes the
            // page. It closes before the return page shows.
            if (!TextUtils.isEmpty(returnUrl) && url != null && url.startsWith(returnUrl)) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the pay page (not the page history): the dialog then queries the order.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Destroying the WebView releases its resources. The field is nulled so nothing uses
            // it after destroy.
            webView.destroy();
            webView = null;
        }
    }
}
