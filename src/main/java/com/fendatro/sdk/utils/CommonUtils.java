package com.fendatro.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.fendatro.sdk.log.Log;

import java.util.UUID;

/**
 * Manifest meta-data, app/SDK versions and the device id sent with every request. No getter
 * throws; missing values come back as "", 0 or false.
 */
public class CommonUtils {

    /** SDK version code sent as sdk_version_code (SDK version 1.4.7). */
    private static final String SDK_VERSION_CODE = "147";

    /** SPUtils key of the random id used when ANDROID_ID is unavailable. */
    private static final String KEY_DEVICE_UUID = "fendatro_device_uuid";

    /**
     * Meta-data value as text; numeric values (stored by aapt as Integer) are converted with
     * String.valueOf. "" if missing.
     */
    public static String getStringFromMateData(Context context, String key) {
        Bundle metaData = getMetaData(context);
        if (metaData == null) {
            return "";
        }
        // Bundle.getString gives null for a non-String entry, hence get plus String.valueOf: an
        // Integer 1001 becomes "1001".
        Object value = metaData.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Integer meta-data value; 0 if missing, which callers treat as unset.
     */
    public static int getIntFromMateData(Context context, String key) {
        Bundle metaData = getMetaData(context);
        if (metaData == null) {
            return 0;
        }
        // getInt also gives 0 when the value was stored with another type, such as a value
        // containing letters.
        return metaData.getInt(key);
    }

    /**
     * Boolean meta-data value; false if missing.
     */
    public static boolean getBooleanFromMateData(Context context, String key) {
        Bundle metaData = getMetaData(context);
        if (metaData == null) {
            return false;
        }
        // A value stored with another type also gives false.
        return metaData.getBoolean(key, false);
    }

    private static Bundle getMetaData(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none; the getters then return their
            // defaults.
            return info.metaData;
        } catch (Exception e) {
            Log.e("read meta-data failed: " + e);
            return null;
        }
    }

    /**
     * Channel agent id (param agent_id). No channel attribution source is configured, so this is
     * always "0".
     */
    public static String getAgentId(Context context) {
        return "0";
    }

    /**
     * Channel site id (params site_id / placeid). No channel attribution source is configured, so
     * this is always "0".
     */
    public static String getSiteId(Context context) {
        return "0";
    }

    /**
     * Device id: ANDROID_ID, or else a random UUID generated once and kept in SPUtils, so the
     * value stays the same for the whole install.
     */
    public static String getDeviceParams(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // ANDROID_ID can be null or empty on some devices, which is when the stored UUID is
            // used.
            if (!TextUtils.isEmpty(androidId)) {
                return androidId;
            }
            // The "" default makes SPUtils.get read a String.
            String uuid = (String) SPUtils.get(context, KEY_DEVICE_UUID, "");
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                // Kept in SPUtils so later calls return the same id; clearing app data loses it
                // and a new one is made.
                SPUtils.put(context, KEY_DEVICE_UUID, uuid);
            }
            return uuid;
        } catch (Exception e) {
            Log.e("getDeviceParams failed: " + e);
            return "";
        }
    }

    /**
     * App versionName; "" if none.
     */
    public static String getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null || info.versionName == null) {
            return "";
        }
        return info.versionName;
    }

    /**
     * App versionCode as text; "" if unknown.
     */
    public static String getVersionInt(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null) {
            return "";
        }
        return String.valueOf(info.versionCode);
    }

    /**
     * SDK version code as text.
     */
    public static String getSdkVersionInt() {
        return SDK_VERSION_CODE;
    }

    /**
     * True if a package with that name is installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0 only checks existence; on Android 11 and later a package hidden by
            // package-visibility rules also reports false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            Log.e("getPackageInfo failed: " + e);
            return null;
        }
    }
}
