package com.fendatro.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import com.fendatro.sdk.log.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;

/**
 * Memory, CPU, storage and screen facts sent with every request. No method throws; a value
 * that cannot be read comes back as "" (or 0).
 */
public class MobileInfoUtil {

    /**
     * Total RAM from /proc/meminfo, e.g. "3.71GB".
     */
    public static String getRamTotalMemory() {
        String value = readProcLine("/proc/meminfo", "MemTotal");
        if (value == null) {
            return "";
        }
        try {
            // "MemTotal:        3891628 kB"
            String kb = value.replaceAll("[^0-9]", "");
            // A line with no digits leaves "", parseLong throws and "" is returned.
            return formatSize(Long.parseLong(kb) * 1024);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Available RAM from ActivityManager, e.g. "1.20GB".
     */
    public static String getRamAvailableMemory(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return "";
            }
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            return formatSize(info.availMem);
        } catch (Exception e) {
            Log.e("getRamAvailableMemory failed: " + e);
            return "";
        }
    }

    /**
     * CPU name: the Hardware line of /proc/cpuinfo, else Build.HARDWARE.
     */
    public static String getCpuHardWare() {
        String line = readProcLine("/proc/cpuinfo", "Hardware");
        // "Hardware : <name>" gives the text after the first colon, trimmed; when the line is
        // absent Build.HARDWARE is used.
        if (line != null && line.contains(":")) {
            return line.substring(line.indexOf(':') + 1).trim();
        }
        return Build.HARDWARE == null ? "" : Build.HARDWARE;
    }

    /**
     * Maximum frequency of cpu0 in kHz, as read from cpufreq.
     */
    public static String getCpuMaxFrep() {
        BufferedReader reader = null;
        try {
            // Value in kHz, e.g. "2841600" is about 2.84 GHz; "" when the file is unreadable.
            reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            return "";
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * Number of CPU cores.
     */
    public static int getCpuCores() {
        // Counts processors available to the VM, which can be fewer than physical cores when some
        // are offline.
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Total size of the data partition, e.g. "54.21GB".
     */
    public static String getRomTotalMemory() {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            // Both factors are long, so large partitions do not overflow int.
            return formatSize(statFs.getBlockCountLong() * statFs.getBlockSizeLong());
        } catch (Exception e) {
            Log.e("getRomTotalMemory failed: " + e);
            return "";
        }
    }

    /**
     * Free size of the data partition, e.g. "20.03GB".
     */
    public static String getRomAvailableMemory() {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            // Counts only blocks available to apps, so reserved blocks are left out.
            return formatSize(statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong());
        } catch (Exception e) {
            Log.e("getRomAvailableMemory failed: " + e);
            return "";
        }
    }

    /**
     * Screen size in pixels as "WxH", e.g. "1080x2340".
     */
    public static String getScreenResolution(Context context) {
        if (context == null) {
            return "";
        }
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Describes the area the app's resources use, which can be smaller than the physical
            // panel.
            return dm.widthPixels + "x" + dm.heightPixels;
        } catch (Exception e) {
            Log.e("getScreenResolution failed: " + e);
            return "";
        }
    }

    /**
     * First line of the file that starts with prefix, or null.
     */
    private static String readProcLine(String path, String prefix) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null) {
                // Case-sensitive prefix match; only the first matching line is returned.
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
        } catch (Exception e) {
            Log.e("read " + path + " failed: " + e);
        } finally {
            closeQuietly(reader);
        }
        return null;
    }

    private static void closeQuietly(BufferedReader reader) {
        if (reader == null) {
            return;
        }
        try {
            reader.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Bytes as gigabytes with two decimals.
     */
    private static String formatSize(long bytes) {
        // Locale.US keeps "." as the separator (a German locale would print "3,71GB"); 1 GB here
        // is 1073741824 bytes.
        return String.format(Locale.US, "%.2fGB", bytes / (1024f * 1024f * 1024f));
    }
}
