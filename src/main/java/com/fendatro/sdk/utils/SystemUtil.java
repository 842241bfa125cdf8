package com.fendatro.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fendatro.sdk.log.Log;

/**
 * Device brand, model, Android version and mobile network operator, sent with every request.
 */
public class SystemUtil {

    /**
     * 手机品牌
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * android系统版本
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Mobile network operator code of the SIM (MCC+MNC, e.g. 46000), 0 when unknown or there is
     * no SIM.
     */
    public static int getNetwordType(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return 0;
            }
            String operator = tm.getSimOperator();
            if (TextUtils.isEmpty(operator) || !TextUtils.isDigitsOnly(operator)) {
                return 0;
            }
            return Integer.parseInt(operator);
        } catch (Exception e) {
            Log.e("getNetwordType failed: " + e);
            return 0;
        }
    }
}
