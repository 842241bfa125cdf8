package com.fendatro.sdk.statistics.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast factory that ToastUtils uses on Android 7.0/7.1 (API 24 and 25), where a toast shown
 * after its window token expired can crash. Here it creates a plain platform Toast.
 */
public class NougatCompat {

    public NougatCompat() {
    }

    /**
     * Same arguments and result as Toast.makeText, with no extra handling.
     */
    public Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
