/*
 * Stand-in for the crash reporter's ZDCrash (the reporter can't be had). It keeps the
 * configuration and the oaid, installs an uncaught-exception handler that logs the crash and
 * passes it on, and logs what a real reporter would upload.
 */
package com.zeda.crash;

import android.app.Application;
import android.util.Log;

public class ZDCrash {
    private static final String TAG = "ZDCrash";
    private static ZDCrash instance;
    private CrashConfig config;
    private String oaid = "";

    public static synchronized ZDCrash getInstance() {
        if (instance == null) {
            instance = new ZDCrash();
        }
        return instance;
    }

    public void init(Application application, CrashConfig config) {
        this.config = config;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.e(TAG, "crash on " + t.getName() + " (platform " + ZDCrash.this.config.getPlatform() + ", sdk "
                        + ZDCrash.this.config.getSdkVersion() + ", oaid " + oaid + ")", e);
                if (previous != null) previous.uncaughtException(t, e);
            }
        });
    }

    public void reportCrash() {
        if (config != null && config.isShowLog()) {
            Log.i(TAG, "reportCrash: nothing to upload in the stand-in");
        }
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }
}
