/*
 * Hosts a web-based human verification page in a dialog. The page is loaded into a WebView with
 * JavaScript and an AndExt bridge. When the page reports a result through the bridge, the dialog
 * closes and hands the TicketData to the caller's ITicketDataResult. The URL and callback come
 * only through the constructor, so they must be given when the dialog is created. onStart sizes
 * the window as a square based on the shorter screen side.
 */
package com.fendatro.sdk.dialog;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendatro.TicketData;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.net.net.NetworkCheck;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.sdk.webview.js.AndExt;
import com.fendatro.sdk.widget.LoadingDialog;

/**
 * 人机验证 WebView
 */

@SuppressLint("ValidFragment")
public class VerifyWebDialog extends BaseDialogFragment implements AndExt.CheckVerifyListner {

    private WebView fendatro_webview_verify;
    private String url;
    private ITicketDataResult iTicketDataResult;

    /**
     * The URL is loaded as given in initView; the callback may be null, in which case a result
     * only closes the dialog.
     */
    public VerifyWebDialog(String url, ITicketDataResult iTicketDataResult) {
        this.url = url;
        this.iTicketDataResult = iTicketDataResult;
    }


    @Override
    public String getLayoutId() {
        return "fendatro_dialog_verify";
    }

    @Override
    public void initView(View view) {
        fendatro_webview_verify = (WebView) view.findViewById(RUtils
                .getResId("id", "fendatro_webview_verify"));
        fendatro_webview_verify.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        fendatro_webview_verify.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        fendatro_webview_verify.getSettings().setDomStorageEnabled(true);
        fendatro_webview_verify.getSettings().setAllowFileAccess(true);
        fendatro_webview_verify.getSettings().setSupportZoom(true);//支持放大缩小
        fendatro_webview_verify.getSettings().setBuiltInZoomControls(true);
        fendatro_webview_verify.getSettings().setLoadWithOverviewMode(true);
        fendatro_webview_verify.getSettings().setAppCacheEnabled(true);


        fendatro_webview_verify.getSettings().setDatabaseEnabled(true);//缓存
        if (Build.VERSION.SDK_INT >= 26) {
            // Safe Browsing settings exist from API 26 on, hence the version check.
            fendatro_webview_verify.getSettings().setSafeBrowsingEnabled(false);
        }
        // Uses normal caching when online; offline, it prefers cached copies so a page loaded
        // before can still appear.
        if (NetworkCheck.isNetworkAvailable(mContext)) {
            fendatro_webview_verify.getSettings().
                    setCacheMode(WebSettings.LOAD_DEFAULT);//从网络获取资源
        } else {
            fendatro_webview_verify.getSettings().
                    setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先从缓存获取资源
        }

        fendatro_webview_verify.getSettings().setJavaScriptEnabled(true);
        fendatro_webview_verify.setWebChromeClient(new WebChromeClient());
        fendatro_webview_verify.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("load finish");
                // The shared loading dialog is only cancelled once a real page has finished, not
                // for an empty URL or about:blank.
                if (!TextUtils.isEmpty(view.getUrl()) && !view.getUrl().equals("about:blank")) {
                    LoadingDialog.cancelDialogForLoading();
                }
                super.onPageFinished(view, url);
            }
        });

        // The bridge is added before loadUrl, so the first page already has it; the page calls
        // back into onCheckVerifyResult through the "AndExt" name.
        fendatro_webview_verify.addJavascriptInterface(new AndExt(mContext, VerifyWebDialog.this),
                "AndExt");
        fendatro_webview_verify.loadUrl(url);
    }


    @Override
    public void onCheckVerifyResult(TicketData verifyResultBean) {
        // Dismisses first, then delivers the ticket, so the callback runs with the dialog already
        // closing.
        dismiss();
        if (null != iTicketDataResult) {
            iTicketDataResult.onTicketData(verifyResultBean);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The dialog is a square of 95% of the shorter side. For example, a 2340x1080
            // landscape screen gives a 1026x1026 window; portrait uses the width instead.
            if (dm.widthPixels > dm.heightPixels) {//横屏
                getDialog().getWindow().setLayout((int) (dm.heightPixels * 0.95), (int) (dm.heightPixels * 0.95));
            } else {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.95), (int) (dm.widthPixels * 0.95));
            }
        }
    }


    /**
     * Receives the TicketData the verification page returns through the bridge.
     */
    public interface ITicketDataResult {
        void onTicketData(TicketData ticketData);
    }

}
