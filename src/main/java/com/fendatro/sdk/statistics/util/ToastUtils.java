/*
 * Shows short or long toast messages, skipping a null context or a finishing activity. The
 * Activity overloads post the work to the UI thread, and every path ends in show, which picks the
 * toast builder by API level.
 */
package com.fendatro.sdk.statistics.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Unlike the Activity overloads, nothing is posted to the UI thread here, so show runs on the
     * caller's thread.
     */
    public static void toastShow(final Context context, final String content) {
        if (context == null) {
            return;
        }
        show(context, content, Toast.LENGTH_SHORT);

    }

    public static void toastShow(final Activity context, final String content) {
        // A finishing activity is skipped, so no toast is queued for a screen that is closing.
        if (context == null || context.isFinishing()) {
            return;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(context, content, Toast.LENGTH_SHORT);
            }
        });
    }

    public static void toastLongShow(final Activity context, final String content) {
        if (context == null || context.isFinishing()) {
            return;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(context, content, Toast.LENGTH_LONG);
            }
        });
    }

    private static void show(Context context, String msg, int length) {
        // API 24 and 25 build the toast through NougatCompat; every other level uses the platform
        // Toast directly.
        if (Build.VERSION.SDK_INT >= 24 && Build.VERSION.SDK_INT < 26) {
            new NougatCompat().makeText(context, msg, length).show();
        } else {
            Toast.makeText(context, msg, length).show();
        }
    }
}
