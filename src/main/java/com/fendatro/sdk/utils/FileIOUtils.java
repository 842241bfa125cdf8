package com.fendatro.sdk.utils;

import android.content.Context;

import com.fendatro.sdk.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Writes and reads one serialized object per file in the app's files dir.
 */
public class FileIOUtils {

    /**
     * volatile is needed for the double-checked lock so other threads see a fully built instance.
     */
    private static volatile FileIOUtils instance;

    private FileIOUtils() {
    }

    public static FileIOUtils getInstance() {
        if (instance == null) {
            synchronized (FileIOUtils.class) {
                if (instance == null) {
                    instance = new FileIOUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Serializes driver.getObject() to files dir/driver.getFileName(), replacing the file.
     * Failures (e.g. an object that is not Serializable) are only logged.
     */
    public void write(Context context, FileIODriver driver) {
        File file = new File(context.getFilesDir(), driver.getFileName());
        ObjectOutputStream out = null;
        try {
            // Opening truncates the old file, so a failed write can leave it empty or partial;
            // readObject then returns null.
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(driver.getObject());
        } catch (Exception e) {
            Log.e("write " + file + " failed: " + e);
        } finally {
            if (out != null) {
                try {
                    // Closing the object stream flushes it and closes the file stream too.
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Object read back from files dir/driver.getFileName(); null if the file is missing or
     * cannot be read.
     */
    public Object readObject(Context context, FileIODriver driver) {
        File file = new File(context.getFilesDir(), driver.getFileName());
        // A missing file and an unreadable one both give null; callers cannot tell them apart.
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // The stored class must still be loadable and compatible, otherwise reading fails and
            // null is returned.
            return in.readObject();
        } catch (Exception e) {
            Log.e("read " + file + " failed: " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
