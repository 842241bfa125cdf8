package com.fendatro.sdk.webview.js;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.fendatro.sdk.log.Log;

/**
 * The "h5And" bridge of WebViewDialog: pages (e.g. the red-packet page) call
 * window.h5And.close() to close the dialog.
 */
public class WebJs {

    private Context mContext;
    private IWebjsCallback mCallback;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public WebJs(Context context, IWebjsCallback callback) {
        this.mContext = context;
        this.mCallback = callback;
    }

    /**
     * JS calls arrive on a WebView thread, so the callback is posted to the main thread.
     */
    @JavascriptInterface
    public void close() {
        Log.i("h5And close");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onClose();
                }
            }
        });
    }

    public interface IWebjsCallback {
        void onClose();
    }
}
