/*
 * Fetches an image with a blocking GET and decodes it, returning null instead of throwing on any
 * failure, and always releases the stream and connection.
 */
package com.fendatro.sdk.net.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fendatro.sdk.log.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking image download; call it off the main thread.
 */
public class DownloadImgUtils {

    /**
     * A 15000 ms limit for connecting and for reading; exceeding either throws and yields null.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * GETs url and decodes the body as a bitmap; null on any failure.
     */
    public static Bitmap downloadImgByUrl(String urlStr) {
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            // Only 2xx bodies are decoded; a 404, for example, is logged and returns null before
            // any stream is opened.
            if (code < 200 || code >= 300) {
                Log.e("download image " + urlStr + " failed: HTTP " + code);
                return null;
            }
            is = conn.getInputStream();
            // decodeStream itself returns null when the bytes are not an image.
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            Log.e("download image " + urlStr + " failed: " + e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
