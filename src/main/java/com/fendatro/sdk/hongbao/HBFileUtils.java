/*
 * Caches bitmaps in the app's internal files directory, keyed by the last path segment of their
 * URL: save writes a PNG and get reads it back. Both need SDK.getInstance().getApplication() to be
 * available.
 */
package com.fendatro.sdk.hongbao;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.fendatro.SDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * hongbao
 */
public class HBFileUtils {
    /**
     * 保存 bitmap
     */
    public static boolean save(Bitmap bitmap, String url) {
        if (TextUtils.isEmpty(url)) return false;
        //获取文件名
        String fileName = url.substring(url.lastIndexOf("/"));
        File file = new File(SDK.getInstance().getApplication().getFilesDir() + "");
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return false;
            }
        }
        File f = new File(file, fileName);
        try {
            OutputStream out = new FileOutputStream(f);
            // PNG is lossless, so the quality value 100 has no effect. A save overwrites any
            // earlier file with the same name, and any exception makes the method return false.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Bitmap get(String url) {
        if (TextUtils.isEmpty(url)) return null;
        // 获取文件名
        String fileName = url.substring(url.lastIndexOf("/"));
        File file = new File(SDK.getInstance().getApplication().getFilesDir() + "");
        if (!file.exists()) {
            return null;
        }
        File f = new File(file, fileName);
        // Returns null when the directory or file is missing, or when decoding fails.
        if (!f.exists()) {
            return null;
        }
        Bitmap b = null;
        try {
            FileInputStream fi = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fi);
            fi.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }
}
