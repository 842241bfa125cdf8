package com.fendatro.sdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;

import com.fendatro.sdk.log.Log;

/**
 * Saves a screenshot of an activity's window into the picture gallery.
 */
public class ScreenshotUtils {

    /**
     * Draws the window's decor view into a bitmap and inserts it into MediaStore images. Nothing
     * is saved while the window has no size yet. Exceptions are left to the caller.
     */
    public static void copytocustompicturelib(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        int width = decorView.getWidth();
        int height = decorView.getHeight();
        if (width <= 0 || height <= 0) {
            Log.e("window has no size yet, screenshot skipped");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        String title = "fendatro_" + System.currentTimeMillis();
        String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title, title);
        Log.i("screenshot saved: " + uri);
        bitmap.recycle();
    }
}
