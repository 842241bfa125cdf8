/*
 * Stand-in for the X5 web view kit's manager (Tencent's browser core can't be had). The stand-in
 * web view is the platform's android.webkit.WebView, so there is no core to load: init reports
 * its start and then, on the main thread, success.
 */
package com.x5.x5webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class X5Manager {
    private static X5Manager instance;

    public static synchronized X5Manager getdefault() {
        if (instance == null) {
            instance = new X5Manager();
        }
        return instance;
    }

    public Builder createBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public Initializer build() {
            return new Initializer();
        }
    }

    public static class Initializer {
        public void init(final X5InitListener listener) {
            listener.onInitStart();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInitSuccess();
                }
            });
        }
    }
}
