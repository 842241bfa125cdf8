package com.fendatro.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.fendatro.SDK;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.LoginInfo;
import com.fendatro.sdk.net.status.BaseInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Resource ids by name, screen size and dp conversion, and the SDK's own preference file that
 * keeps the last login.
 */
public class RUtils {

    private static final String FILE_NAME = "fendatro_r";

    /**
     * Id of resource name of the given type (layout, id, drawable, style, color, string), looked
     * up in the application's package; 0 (and an error log) if there is none.
     */
    public static int getResId(String type, String name) {
        // The SDK's application context comes first; BaseInfo.gContext is used only when that is
        // null.
        Context context = SDK.getInstance().getApplication();
        if (context == null) {
            context = BaseInfo.gContext;
        }
        return getResId(context, type, name);
    }

    /**
     * Same as getResId(type, name), resolved with the given context.
     */
    public static int getResId(Context context, String type, String name) {
        if (context == null) {
            Log.e("no context to resolve resource " + type + "/" + name);
            return 0;
        }
        // Looked up by name in the app's package, so SDK resources must be merged into the app
        // under exactly these names.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            // Returning 0 leaves the failure to the caller (inflate or findViewById); the log
            // names the missing resource.
            Log.e("resource not found: " + type + "/" + name + " in " + context.getPackageName());
        }
        return id;
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * dp to px, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        float density = getDisplayMetrics(context).density;
        // Rounds half up for positive values: 10 dp at density 2.75 is 27.5 + 0.5, giving 28 px.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * px to dp, rounded.
     */
    public static int px2dip(Context context, float pxValue) {
        float density = getDisplayMetrics(context).density;
        // 100 px at density 3 is 33.33 + 0.5, giving 33 dp.
        return (int) (pxValue / density + 0.5f);
    }

    private static SharedPreferences getSp(Context context) {
        // A separate file from SPUtils, so the same key in both holds different values.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a string; null removes the key.
     */
    public static void setSharePreferences(Context context, String key, String value) {
        if (value == null) {
            // apply writes in the background; the new value is visible to readers at once.
            getSp(context).edit().remove(key).apply();
        } else {
            getSp(context).edit().putString(key, value).apply();
        }
    }

    public static void setSharePreferences(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Stored string, "" if missing.
     */
    public static String getStringKeyForValue(Context context, String key) {
        // Missing and stored-empty both read as "".
        return getSp(context).getString(key, "");
    }

    /**
     * Stored boolean, false if missing.
     */
    public static boolean getStringKeyForBoolValue(Context context, String key) {
        return getSp(context).getBoolean(key, false);
    }

    /**
     * Parses the old-version account list (pref fendatro_info), shaped like the history file:
     * [{"user":"password"},...]. Empty list if it cannot be read.
     */
    public static List<LoginInfo> getLoginInfo(Context context, String info) {
        List<LoginInfo> infoList = new ArrayList<LoginInfo>();
        try {
            // A malformed entry stops parsing; entries read before it are still returned.
            JSONArray array = new JSONArray(info);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                JSONArray names = obj.names();
                if (names == null) {
                    continue;
                }
                // An object with several keys yields one LoginInfo per key.
                for (int j = 0; j < names.length(); j++) {
                    String name = names.getString(j);
                    LoginInfo loginInfo = new LoginInfo();
                    loginInfo.setU(name);
                    // getString turns a non-string password value into its text form.
                    loginInfo.setP(obj.getString(name));
                    infoList.add(loginInfo);
                }
            }
        } catch (Exception e) {
            Log.e("getLoginInfo failed: " + e);
        }
        return infoList;
    }
}
