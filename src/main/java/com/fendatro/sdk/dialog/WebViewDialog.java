package com.fendatro.sdk.dialog;

import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendatro.sdk.activity.CommonWebActivity;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.sdk.webview.js.WebJs;
import com.fendatro.sdk.widget.percent.PercentRelativeLayout;

/**
 * Dialog that shows mPath in a WebView. contentType (set before the view is built) picks the
 * frame: 1 and 2 set a fixed title, 3 drops the title bar and background, and other values keep
 * the layout as it is.
 */
public class WebViewDialog extends BaseDialogFragment implements WebJs.IWebjsCallback {
    private WebView webView;
    private boolean hideClose;
    private LinearLayout fendatro_ll_title;
    private ImageView fendatro_iv_close_dia;
    private String mPath;
    private TextView fendatro_tv_top_title;
    private int contentType = 0;
    private PercentRelativeLayout fendatro_prl_webview;

    @Override
    public void onStart() {
        super.onStart();
        // Only type 3 resizes the window. Landscape 1920x1080 gives 1080x1080; portrait 1080x1920
        // fills the whole screen.
        if (contentType == 3) {
            DisplayMetrics dm = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The dialog or its window can be absent here; in that case the layout default stays.
            if (getDialog() == null || getDialog().getWindow() == null) {
                return;
            }
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setAttributes(lp);
            //横屏时为屏幕高度的正方形，竖屏时铺满屏幕
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout(dm.heightPixels, dm.heightPixels);
            } else {
                getDialog().getWindow().setLayout(dm.widthPixels, dm.heightPixels);
            }
        }
    }

    @Override
    public void initView(View v) {
        Bundle arg = getArguments();// 获取传过来的Bundle数据
        // With no arguments hideClose stays false, so the close button is shown.
        if (null != arg) {
            hideClose = arg.getBoolean("hideClose");
        }

        webView = (WebView) v.findViewById(RUtils.getResId("id", "fendatro_webview_notice"));
        fendatro_ll_title = (LinearLayout) v.findViewById(RUtils.getResId("id", "fendatro_ll_title"));
        fendatro_iv_close_dia = (ImageView) v.findViewById(RUtils.getResId("id", "fendatro_iv_close_dia"));
        if (hideClose)
            fendatro_iv_close_dia.setVisibility(View.GONE);
        fendatro_prl_webview = (PercentRelativeLayout) v.findViewById(RUtils.getResId("id", "fendatro_prl_webview"));
        fendatro_iv_close_dia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                if (!url.equals(mPath))//判断当前加载的不是首页
                {
                    getActivity().startActivity(new Intent(getActivity(), CommonWebActivity.class).putExtra("url",
                            url));

                } else

                    view.loadUrl(url);
                return true;

            }

        });


        fendatro_tv_top_title = (TextView) v.findViewById(RUtils.getResId("id", "fendatro_tv_top_title"));
        // Type 3 removes the title bar and the frame background, so only the page is visible.
        if (contentType == 3) {
            fendatro_ll_title.setVisibility(View.GONE);
            fendatro_prl_webview.setBackground(null);


        }
        if (contentType ==1){
            fendatro_tv_top_title.setText("我的消息");
        }
        if (contentType ==2){
            fendatro_tv_top_title.setText("用户协议");

        }

        initWebView();
    }

    private void initWebView() {
        //设置自适应屏幕，两者合用
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);//和setLoadWithOverviewMode(true)一起，自适应屏幕
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//允许弹出一个新的窗口
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setDomStorageEnabled(true);
        // Pages reach WebJs as window.h5And. WebJs reports back through onClose on this dialog.
        webView.addJavascriptInterface(new WebJs(mContext, this), "h5And");
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setBlockNetworkImage(false);
        // api 21 以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An https page will not load http subresources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // mPath is assigned in show(), so it must already be set when the view is built.
        webView.loadUrl(mPath);
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to whatever app handles the URL. If none exists the
                // exception is logged and nothing else happens.
                Uri uri = Uri.parse(url);
                Log.i("DownloadListener uri : " + uri);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        if (Build.VERSION.SDK_INT > 15) {
            // 设置WebView是否允许从一个域中的JavaScript访问其他域（包括文件和http域）(例如：嵌入的iframe)
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            // 设置JavaScript是否可以访问通过WebView加载的文件URLs的源。请注意如果此设置已关闭,它只影响本地资源的访问(例如,在“file”方案)
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        webView.getSettings().setAllowFileAccess(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // This client replaces any client set earlier, so its rules decide navigation.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The page body is made transparent to match the transparent WebView background.
                // Type 3 keeps the page's own background.
                if (contentType != 3) {
                    super.onPageFinished(view, url);
                    webView.loadUrl("javascript:function getSub(){document.getElementsByTagName('body')" +
                            "[0].style.background='transparent'};getSub();");
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // 不是首页的链接在SDK的网页中打开（红包页面与首页在本页加载）
                if (contentType != 3 && !url.equals(mPath)) {
                    Intent intent = new Intent(getActivity(), CommonWebActivity.class).putExtra("url", url);
                    startActivity(intent);
                    return true;
                } else {
                    view.loadUrl(url);
                    return false;
                }

            }
        });

    }


    @Override
    public void show(FragmentManager manager, String path) {
        super.show(manager, path);
        // The path argument is used both as the fragment tag and as the URL that initWebView
        // loads.
        mPath = path;
        Log.e(path);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        Log.i("news dialog dismiss");
    }

    @Override
    public String getLayoutId() {
        return "fendatro_dialog_webview";
    }

    /**
     * Read by initView and onStart, so call it before show().
     */
    public void setContentType(int type) {
        contentType = type;
    }

    @Override
    public void onClose() {
        // Called from the JavaScript bridge. dismissAllowingStateLoss does not throw if the host
        // activity has already saved its state.
        dismissAllowingStateLoss();
    }
}
