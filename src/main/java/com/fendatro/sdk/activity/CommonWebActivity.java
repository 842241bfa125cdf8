/*
 * A portrait Activity that shows a web page for a URL passed in the launch Intent. onCreate builds
 * the layout, adds a WebView created in code to a container, and configures it. After each page
 * loads, NewWebViewClient injects scripts that bind the page's back buttons to the
 * JavascriptInterfaces bridge, which finishes the Activity. The back key steps through WebView
 * history and sets a flag that makes the next shouldOverrideUrlLoading call return false. File
 * uploads go through a system content chooser, and onActivityResult hands the picked Uri to
 * whichever WebView callback is pending.
 */
package com.fendatro.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.utils.RUtils;

/**
 * 通用的web页面
 */
public class CommonWebActivity extends Activity {

    private WebView webView;
    private ProgressBar fendatro_webview_pb;
    private LinearLayout fendatro_ll_blank_view;
    /**
     * Set by the back key and cleared by the next shouldOverrideUrlLoading call.
     */
    private boolean isWebViewGoBack;
    /**
     * Pending upload callbacks: uploadFile serves the single-Uri openFileChooser path and
     * uploadFiles serves onShowFileChooser. Each is cleared once it has received a result.
     */
    private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> uploadFiles;
    private Uri imageUri;
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;

    private static final int FILE_CHOOSER_RESULT_CODE = 1;
    public static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 2;
    private String title;
    /**
     * Optional action name from the Intent; onPageFinished reports it once, and mIsReport prevents
     * repeats.
     */
    private String mAction;
    private boolean mIsReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen in portrait, either upright or upside-down, depending on the sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(RUtils.getResId("layout", "fendatro_activity_common_webview"));
        initView();
    }

    private void initView() {
        fendatro_webview_pb = (ProgressBar) findViewById(RUtils.getResId("id", "fendatro_activity_common_webview"));
        fendatro_ll_blank_view = (LinearLayout) findViewById(RUtils.getResId("id", "fendatro_ll_blank_view"));
        // The WebView is built in code and added to the blank container, so the layout supplies
        // only the container; onDestroy destroys it.
        webView = new WebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        fendatro_ll_blank_view.addView(webView);

        initWebView();
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        mAction = getIntent().getStringExtra("action");
        //进行设置
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptEnabled(true);
        //放大缩小功能
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        //自适应屏幕大小
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        //支持通过JS打开新窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Three setLayoutAlgorithm calls run in a row and each overwrites the last, so
        // NARROW_COLUMNS is the setting in effect.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setDomStorageEnabled(true);
        // Exposes JavascriptInterfaces to page scripts as window.imagelistner; the scripts in
        // bindBackButtons depend on this name.
        webView.addJavascriptInterface(new JavascriptInterfaces(this), "imagelistner");
        webView.setWebViewClient(new NewWebViewClient());
        // The anonymous client set further down replaces this plain client, since the WebView
        // keeps only the last one set.
        webView.setWebChromeClient(new WebChromeClient());
        //如果不设置，则webview不会打开图片
        webView.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, HTTP subresources are refused on HTTPS pages.
            webView.getSettings().setMixedContentMode(WebSettings
                    .MIXED_CONTENT_NEVER_ALLOW);
        }
        String url = getIntent().getStringExtra("url");
        // With a null or empty url nothing is loaded, and the container stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (fendatro_webview_pb != null) {
                    // The bar hides once progress reaches 100 and is never shown again for later
                    // pages in this Activity.
                    if (newProgress == 100) {
                        fendatro_webview_pb.setVisibility(View.GONE);
                    }
                    if (fendatro_webview_pb != null) {
                        fendatro_webview_pb.setProgress(newProgress);
                    }
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message, JsResult result) {
                Log.i("onJsAlert" + url + "---" + message + "---" + result.toString());
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                Log.i("onJsConfirm" + url + "---" + message + "---" + result.toString());
                return super.onJsConfirm(view, url, message, result);
            }

            // These openFileChooser overloads are not overrides of the public API; older WebView
            // versions find them by signature. All three store the single-Uri callback and open
            // the same chooser.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                Log.i("test", "openFileChooser 2");
                uploadFile = valueCallback;
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                Log.i("test", "openFileChooser 1");
                uploadFile = valueCallback;
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String
                    capture) {
                uploadFile = uploadMsg;
                openFileChooseProcess();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]>
                    filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that the result will come back through
                // filePathCallback, which onActivityResult later completes.
                uploadFiles = filePathCallback;
                openFileChooseProcess();

                return true;
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not handled in the app. The URL is passed to any Activity that can
                // view it, and if none exists the exception is only printed.
                Uri uri = Uri.parse(url);
                Log.i("DownloadListener uri : " + uri);
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        // Above API 15, scripts in pages loaded from file URLs may not read other files or
        // cross-origin content, while plain file access stays enabled.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        webView.getSettings().setAllowFileAccess(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //释放WebView
        webView.destroy();
        webView = null;
    }

    class NewWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i("onPageFinished" + url);
            //html加载完成之后，给后退按钮添加点击js函数
            bindBackButtons();
            // Reports mAction at most once, on the first finished page, even though onPageFinished
            // runs for every load.
            if (!TextUtils.isEmpty(mAction) && !mIsReport) {
                mIsReport = true;
                LogReportUtils.getDefault().onReportInterval(mAction);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("NewWebViewClient url : " + url);
            // After a back-key step the flag is reset and the WebView handles the navigation
            // itself. Otherwise each link is loaded into this same view, so no external browser
            // opens.
            if (isWebViewGoBack) {
                isWebViewGoBack = false;
                return false;
            }
            view.loadUrl(url);
            return true;
        }
    }


    public class JavascriptInterfaces {
        /**
         * The Context argument is not stored.
         */
        public JavascriptInterfaces(Context context) {
        }

        @JavascriptInterface
        public void closeActivity() {
            Log.i("JavascriptInterfaces -- openImage（）");
            finish();
        }

    }

    /**
     * 监听网页上点击后退时候的操作
     */
    private void bindBackButtons() {
        // Each script takes the first element of one class (bnt-back, goBack, back) and makes its
        // click call closeActivity. A missing element fails inside the page script and not in
        // Java, so this catch does not see it. The other scripts still run, because each one is a
        // separate load.
        try {
            // 给bnt-back添加接口
            webView.loadUrl("javascript:(function(){var btnback=document.getElementsByClassName" +
                    "(\"bnt-back\")[0];btnback.onclick=function(){window.imagelistner" +
                    ".closeActivity(); };})();");
            // 给goBack添加接口
            webView.loadUrl("javascript:(function(){var btnback=document.getElementsByClassName" +
                    "(\"goBack\")[0];btnback.onclick=function(){window.imagelistner" +
                    ".closeActivity(); };})();");
            // 给back添加接口
            webView.loadUrl("javascript:(function(){var btnback=document.getElementsByClassName" +
                    "(\"back\")[0];btnback.onclick=function(){window.imagelistner" +
                    ".closeActivity(); };})();");

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(e.getMessage() + "---bnt-back is null");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下键盘上返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the WebView has history, back goes one page back and the key is consumed;
            // otherwise the default handling closes the Activity.
            if (webView.canGoBack() && webView != null) {
                isWebViewGoBack = true;
                //后退
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void openFileChooseProcess() {
        // Asks for any openable content of any MIME type, ignoring the page's accept types, under
        // request code 0, which onActivityResult checks.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(
                Intent.createChooser(i, "选择操作"),
                0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A successful pick goes to whichever callback is pending. The multi-file callback gets a
        // one-element array, which holds null when the result Intent carries no data.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                if (uploadFile != null) {
                    Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                    uploadFile.onReceiveValue(result);
                    uploadFile = null;
                }
                if (uploadFiles != null) {
                    Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                    uploadFiles.onReceiveValue(new Uri[]{result});
                    uploadFiles = null;
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (uploadFile != null) {
                uploadFile.onReceiveValue(null);
                uploadFile = null;
            }
            if (uploadFiles != null) {
                uploadFiles.onReceiveValue(null);
                uploadFiles = null;
            }
        }
    }
}
