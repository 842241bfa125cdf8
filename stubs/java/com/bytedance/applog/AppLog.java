// Stand-in for com.bytedance.applog.AppLog of ByteDance's AppLog analytics SDK, which can't be
// had here. It sends nothing: it keeps the settings and passes each call to the app's logger.
package com.bytedance.applog;

import android.content.Context;

/**
 * The analytics session: started once, then told when the game comes to the front and leaves it.
 */
public class AppLog {
    private static InitConfig config;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        log("init " + initConfig);
    }

    public static void onResume(Context context) {
        log("onResume " + context);
    }

    public static void onPause(Context context) {
        log("onPause " + context);
    }

    static void log(String msg) {
        if (config != null && config.getLogger() != null) {
            config.getLogger().log("[AppLog stand-in] " + msg, null);
        }
    }
}
