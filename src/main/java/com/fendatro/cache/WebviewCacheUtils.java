package com.fendatro.cache;

import android.content.Context;

import java.io.File;

/**
 * The game page's web cache: a directory in the app's cache, made once.
 */
public class WebviewCacheUtils {
    private static File cacheDir;

    public static synchronized void init(Context context) {
        // Later calls return at once, so the directory is made only once per process.
        if (cacheDir != null) return;
        cacheDir = new File(context.getApplicationContext().getCacheDir(), "webview_cache");
        cacheDir.mkdirs();
    }
}
