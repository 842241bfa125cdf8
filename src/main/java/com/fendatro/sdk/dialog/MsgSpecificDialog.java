/*
 * Shows one message page in a dialog: initView reads the url argument and loads it into a WebView
 * with a plain WebViewClient, and the close icon dismisses.
 */
package com.fendatro.sdk.dialog;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.fendatro.sdk.utils.RUtils;

/**
 * @说明：消息详情展示
 */
public class MsgSpecificDialog extends BaseDialogFragment implements View.OnClickListener {
    private WebView fendatro_msg_specific_webview;
    private ImageView fendatro_iv_close_dia;

    @Override
    public void initView(View aView) {
        fendatro_msg_specific_webview = (WebView) aView.findViewById(RUtils.getResId("id", "fendatro_msg_specific_webview"));
        fendatro_iv_close_dia = (ImageView) aView.findViewById(RUtils.getResId("id", "fendatro_iv_close_dia"));
        fendatro_iv_close_dia.setOnClickListener(this);
        // The message page named by the url argument loads in the web view.
        Bundle arguments = getArguments();
        // Without arguments nothing is loaded and the web view stays blank.
        if (arguments != null) {
            String url = arguments.getString("url");
            initData(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (fendatro_iv_close_dia == v) {
            dismiss();
        }
    }

    private void initData(String aUrl) {
        // A WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        fendatro_msg_specific_webview.setWebViewClient(new WebViewClient());
        fendatro_msg_specific_webview.loadUrl(aUrl);
    }

    private void initView() {

    }

    @Override
    public String getLayoutId() {
        return "fendatro_dialog_msg_specific";
    }

}
