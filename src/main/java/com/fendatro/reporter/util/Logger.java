package com.fendatro.reporter.util;

import android.app.Application;
import android.util.Log;

/**
 * The reporter's log. Info lines only while DEBUG is on (ReportAssemble sets it); errors always.
 */
public class Logger {
    public static boolean DEBUG;
    /**
     * Used until init is called.
     */
    private static String tag = "fendatro-reporter";

    /**
     * Tags the lines with the app's package, e.g. "fendatro-reporter:com.fendatro.wanzih5".
     */
    public static void init(Application application) {
        tag = "fendatro-reporter:" + application.getPackageName();
    }

    public static void i(String msg) {
        if (DEBUG) {
            // String.valueOf turns null into "null", so Log never gets a null message.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        // Passing the throwable itself logs its stack trace.
        Log.e(tag, String.valueOf(t), t);
    }
}
