/*
 * Gathers device facts for the SDK: CPU ABI, build strings, root status, memory figures from the
 * kernel meminfo file, Wi-Fi state, free space on a removable volume and on the data partition,
 * and whether the app's process is in the background. Every method is static and keeps no state,
 * so each call reads the platform afresh. Memory and storage figures are in KB. The removable
 * volume's path is found by reflection on StorageManager before StatFs reads it.
 */
package com.fendatro.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class HardWareUtils {

  /**
   * 获取CPU类型
   */
  public static String getCPU() {
    // From API 21 the full ABI list is used, and earlier builds use the two legacy fields; either
    // way only element 0, the primary ABI, is returned.
    String[] cpuAbi = Build.VERSION.SDK_INT >= 21 ? Build.SUPPORTED_ABIS
        : new String[] { Build.CPU_ABI, Build.CPU_ABI2 };
    StringBuilder sb = new StringBuilder();
    int length = cpuAbi.length;
    for (int i = 0; i < length; i++) {
      sb.append(cpuAbi[i]).append(',');
    }
    return "" + cpuAbi[0];
  }

  /**
   * 手机品牌
   */
  public static String getDeviceBrand() {
    return Build.BRAND;
  }

  /**
   * 手机型号
   */
  public static String getSystemModel() {
    return Build.MODEL;
  }

  /**
   * android大版本
   */
  public static String getAndroidVersion() {
    return Build.VERSION.RELEASE;
  }

  /**
   * android小版本号
   */
  public static int getAndroidApi() {
    return Build.VERSION.SDK_INT;
  }

  /**
   * 获取设备厂商
   */
  public static String getRom() {
    return Build.MANUFACTURER;
  }

  /**
   * 是否root
   */
  public static boolean isRoot() {
    // Root counts as present only when an su binary exists at one of these two paths and its
    // listing shows an executable or setuid owner bit.
    File su = new File("/system/bin/su");
    if (su.exists() && isCanExecute(su.getPath())) return true;

    File su1 = new File("/system/xbin/su");
    if (su1.exists() && isCanExecute(su1.getPath())) return true;

    return false;
  }

  /**
   * Runs ls -l and inspects the permission string. For a line such as -rwsr-xr-x the character at
   * index 3 is 's', so the result is true. Any exception, no output or a line shorter than 4
   * characters gives false, and the child process is destroyed in every case.
   */
  private static boolean isCanExecute(String filePath) {
    Process process = null;
    try {
      process = Runtime.getRuntime().exec("ls -l " + filePath);
      BufferedReader in =
          new BufferedReader(new InputStreamReader(process.getInputStream()));
      String str = in.readLine();
      if (str != null && str.length() >= 4) {
        char flag = str.charAt(3);
        return flag == 's' || flag == 'x';
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    } finally {
      if (process != null) {
        process.destroy();
      }
    }
    return false;
  }

  /**
   * Key names accepted by getMemInfoType, matched against the labels that begin meminfo lines; the
   * annotation marks String parameters that take these values.
   */
  @Retention(RetentionPolicy.CLASS)
  public @interface MemoryMsg {
    String AVAILABLE_MEM = "MemAvailable";
    String TOTAL_MEMORY = "MemTotal";
  }

  /**
   * 剩余内存大小,KB
   */
  public static String getMemoryFree(Context context) {
    return getMemInfoType(MemoryMsg.AVAILABLE_MEM);
  }

  /**
   * 总内存,KB
   */
  public static String getMemoryTotal(Context context) {
    return getMemInfoType(MemoryMsg.TOTAL_MEMORY);
  }

  /**
   * 获取内存信息，单位kb
   *
   * @param type 内存信息的类型
   */
  public static String getMemInfoType(@MemoryMsg String type) {
    try {
      FileReader fr = new FileReader("proc/meminfo");
      BufferedReader br = new BufferedReader(fr, 4096);
      String line = null;
      char[] arrayOfChar = null;
      // Only the first line containing the key is used.
      while ((line = br.readLine()) != null) {
        if (line.contains(type)) {
          arrayOfChar = line.toCharArray();
          break;
        }
      }
      br.close();
      if (arrayOfChar != null) {
        StringBuffer sBuffer = new StringBuffer();
        // Keeps only the digits of the line, e.g. "MemTotal:  3882148 kB" becomes 3882148; the
        // trip through Long drops any leading zeros.
        for (char c : arrayOfChar) {
          if ('0' <= c && c <= '9') {
            sBuffer.append(c);
          }
        }
        return Long.parseLong(sBuffer.toString()) + "";
      }
      // An empty string means no line carried the key, while the null returned below means the
      // file could not be opened or read.
      return "";
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * get wifi connected state
   */
  public static boolean isWifiContected(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
        Context.CONNECTIVITY_SERVICE);
    // Looks up the TYPE_WIFI network and returns true only when that info exists and reports
    // connected.
    NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * 得到SD卡剩余空间大小
   *
   * @return long
   */
  public static long getSDAvailableSize(Context context) {
    String storageState = Environment.getExternalStorageState();
    String sdCardPath = getExtendedMemoryPath(context);
    // Returns 0 when external storage is not mounted or no removable volume was found. Example:
    // 1000 free blocks of 4096 bytes give 4096000 / 1024 = 4000 KB.
    if (storageState.equals(Environment.MEDIA_MOUNTED) && !TextUtils.isEmpty(sdCardPath)) {
      //取得sdcard文件路径
      StatFs statFs = new StatFs(sdCardPath);
      //获取单个数据块的大小（Byte）
      long blockSize = statFs.getBlockSize();
      //空闲的数据块的数量
      long availableBlocks = statFs.getAvailableBlocks();
      return availableBlocks * blockSize / 1024; //单位KB
    } else {
      return 0;
    }
  }

  /**
   * Calls the hidden getVolumeList by reflection and returns the path of the first volume whose
   * isRemovable is true; null when none is removable or any reflective step throws.
   */
  private static String getExtendedMemoryPath(Context context) {
    StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    try {
      Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
      Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
      Method getPath = storageVolumeClazz.getMethod("getPath");
      Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
      Object result = getVolumeList.invoke(storageManager);
      for (int i = 0; i < Array.getLength(result); i++) {
        Object storageVolumeElement = Array.get(result, i);
        String path = (String) getPath.invoke(storageVolumeElement);
        boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
        if (removable) {
          return path;
        }
      }
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    return null;
  }

  /*
   * 返回内部存储剩余空间，单位KB
   */
  @SuppressWarnings("deprecation")
  public static long getInternalAvailableSpace(Context context) {
    // Same block arithmetic as getSDAvailableSize, applied to the data directory.
    File path = Environment.getDataDirectory();
    StatFs stat = new StatFs(path.getPath());
    long blockSize = stat.getBlockSize();
    stat.getBlockCount();
    long availableBlocks = stat.getAvailableBlocks();
    return blockSize * availableBlocks / 1024; //单位KB
  }

  /**
   * 判断app 是否在后台
   * @param context
   */
  public static boolean isBackground(Context context) {

    ActivityManager activityManager = (ActivityManager) context
            .getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
            .getRunningAppProcesses();
    // Finds the entry whose process name equals the package name. The result is true only for
    // IMPORTANCE_BACKGROUND, so other levels, or no matching process, give false.
    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
      if (appProcess.processName.equals(context.getPackageName())) {
        return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
      }
    }
    return false;
  }
}
