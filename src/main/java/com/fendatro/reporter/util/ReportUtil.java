/*
 * Gathers device, network and app values for the reports. The methods that read them directly
 * catch their own failures and return "" or 0 instead. Two helpers are also here: one converts a
 * duration to milliseconds, and one checks that the manifest declares a group of permissions. The
 * version name, memory, CPU, storage and screen methods pass straight through to the SDK
 * utilities, so their results on failure are whatever those utilities return.
 */
package com.fendatro.reporter.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fendatro.sdk.utils.CommonUtils;
import com.fendatro.sdk.utils.MobileInfoUtil;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Device and app facts for the reports. No method throws: what can't be read comes back as "" (or
 * 0). The version name, memory, CPU, storage and screen come from the SDK's CommonUtils and
 * MobileInfoUtil.
 */
public class ReportUtil {

    /**
     * A ready-made permission group for isPermissionGroupRequested.
     */
    public static final String[] INTERNET = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};

    private static final String[] DEFAULT_GROUP = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE};

    /**
     * A duration in milliseconds; negative ones are refused.
     */
    public static long checkDuration(String name, long time, TimeUnit unit) {
        // For example, checkDuration("x", 30, SECONDS) returns 30000, and a time of -1 throws with
        // the message "x < 0". Zero is allowed.
        if (time < 0) {
            throw new IllegalArgumentException(name + " < 0");
        }
        return unit.toMillis(time);
    }

    /**
     * True when the manifest asks for every permission of the group; no group means phone state
     * and network state.
     */
    public static boolean isPermissionGroupRequested(Context context, String... group) {
        // A call with no arguments arrives here as an empty array and falls back to the default
        // group.
        if (group == null || group.length == 0) {
            group = DEFAULT_GROUP;
        }
        try {
            // This checks the permissions the manifest declares, not whether the user has granted
            // them at runtime.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares no permissions, so no group
            // can match.
            if (info.requestedPermissions == null) {
                return false;
            }
            List<String> requested = Arrays.asList(info.requestedPermissions);
            for (String permission : group) {
                if (!requested.contains(permission)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            Logger.e(e);
            return false;
        }
    }

    /**
     * IMEI; "" without the phone-state permission or a phone.
     */
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw without the phone-state permission; the catch below turns that
            // into "".
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroid(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * "wifi", "mobile" or "none"; "" when the network state can't be read.
     */
    public static String getNetWordType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network, or one that is not connected, counts as "none".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            // Any connected network that is not Wi-Fi, such as ethernet, is reported as "mobile".
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersionName(Context context) {
        return CommonUtils.getVersion(context);
    }

    public static int getAppVersionCode(Context context) {
        // This reads the int versionCode field, and returns 0 when the package info can't be read.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getRamTotalMemory() {
        return MobileInfoUtil.getRamTotalMemory();
    }

    public static String getRamAvailableMemory(Context context) {
        return MobileInfoUtil.getRamAvailableMemory(context);
    }

    public static String getCpuHardWare() {
        return MobileInfoUtil.getCpuHardWare();
    }

    public static int getCpuCores() {
        return MobileInfoUtil.getCpuCores();
    }

    public static String getCpuMaxFrep() {
        return MobileInfoUtil.getCpuMaxFrep();
    }

    public static String getRomTotalMemory() {
        return MobileInfoUtil.getRomTotalMemory();
    }

    public static String getRomAvailableMemory() {
        return MobileInfoUtil.getRomAvailableMemory();
    }

    public static String getScreenResolution(Context context) {
        return MobileInfoUtil.getScreenResolution(context);
    }
}
