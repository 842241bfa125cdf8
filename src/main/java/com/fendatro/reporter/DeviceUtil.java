package com.fendatro.reporter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fendatro.reporter.util.ReportUtil;

/**
 * 数据开放 API
 * <p></p>
 * -----------------------------------------------------------------------------------------------------------------------------------
 * |参数铭称	|   类型    |     是否必填     |                    描述                                                          |
 * |--------|-----------|-----------------|----------------------------------------------------------------------------------|
 * | uuId   |  String   |      可选       |                android-id 结合 device-id 生成的唯一码                            |
 * | os     |  String   |      必填       |                操作系统，如：android                                             |
 * | brand  |  String   |      必填       |                系统品牌，如：三星 huawei 小米                                     |
 * | model  |  String   |      必填       |                系统型号，如：华为 mate5, 小米 mix2                               |
 * | osVer  |  String   |      必填       |                系统版本                                                          |
 * | netWork|  String   |      必填       |                网络类型                                                          |
 * | appName|  String   |      必填       |                应用名称                                                          |
 * | appVerName| String |      可选       |                应用版本名称，如：1.2, 1.0.2, 0.7                                 |
 * | appVerCode| String |      必填       |                应用版本code，游戏升级该值一定要升级，否则可能出现统计错误          |
 * | memory | String    |      可选       |                内存总大小                                                        |
 * | reMemory| String   |      可选       |                剩余内存大小                                                      |
 * | cpuHardware|String |      必填       |                CPU型号                                                           |
 * | cpuCount| int      |      必填       |                CPU核心数                                                         |
 * | cpuFrequency| String |    必填       |                CPU主频                                                           |
 * | diskSize| String   |      可选       |                硬盘总空间大小                                                    |
 * | reDiskSize| String |      可选       |                剩余硬盘空间大小                                                  |
 * | resolution | String|      必填       |                分辨率                                                            |
 * | getDeviceId | String|      必填     |               device-id                                                          |
 * | androidId   | String|      必填     |               android id                                                         |
 * |--------|-----------|-----------------|----------------------------------------------------------------------------------|
 */

public class DeviceUtil {

    /**
     * 手机IMEI号
     */
    public static String getDeviceId() {
        // Every getter that needs the Application throws until TaskMaker.check has succeeded,
        // because getApplication returns null before that.
        if (!TaskMaker.getInstance().isInitEd()) {
            throw new RuntimeException("it's not Initialized");
        }
        return ReportUtil.getDeviceId(TaskMaker.getInstance().getApplication());
    }

    /**
     * 获取Android id
     *
     * @return Android id
     */
    public static String getAndroidId() {
        if (!TaskMaker.getInstance().isInitEd()) {
            throw new RuntimeException("it's not Initialized");
        }
        return ReportUtil.getAndroid(TaskMaker.getInstance().getApplication());
    }

    /**
     * Joined as androidId + "-" + deviceId, e.g. "a1b2-3579". Both halves throw before init, so
     * this throws too.
     */
    public static String getUUID() {
        return getAndroidId() + "-" + getDeviceId();
    }

    /**
     * 手机品牌
     *
     * @return 手机品牌 如：三星 huawei 小米
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 手机型号
     *
     * @return 如：华为 mate5, 小米 mix2
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Android 操作系统版本
     *
     * @return 系统版本
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取网络类型
     *
     * @return 网络类型
     */
    public static String getNetWordType() {
        if (!TaskMaker.getInstance().isInitEd()) {
            throw new RuntimeException("it's not Initialized");
        }
        // + "" turns the value from ReportUtil into a String. A null becomes the text "null" and
        // is never a null reference.
        return ReportUtil.getNetWordType(TaskMaker.getInstance().getApplication()) + "";
    }

    /**
     * @param context 上下文
     * @return APP名字
     */
    public static String getAppName(Context context) {
        // Returns an empty string, not null, when the package lookup fails.
        String appName = "";
        PackageManager manager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            // Flag 0 asks for only the basic package info, which is enough to read
            // applicationInfo.
            packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * App版本名
     *
     * @return app 版本名
     */
    public static String getAppVersionName() {
        if (!TaskMaker.getInstance().isInitEd()) {
            throw new RuntimeException("it's not Initialized");
        }
        return ReportUtil.getAppVersionName(TaskMaker.getInstance().getApplication());
    }

    /**
     * App版本号
     *
     * @return 游戏升级该值一定要升级，否则可能出现统计错误 app版本号
     */
    public static String getAppVersionCode() {
        if (!TaskMaker.getInstance().isInitEd()) {
            throw new RuntimeException("it's not Initialized");
        }
        // Same String conversion as the network type. This value must go up with each upgrade, or
        // the statistics may come out wrong.
        return ReportUtil.getAppVersionCode(TaskMaker.getInstance().getApplication()) + "";
    }

    /**
     * 总内存
     *
     * @return 总内存
     */
    public static String getMemoy() {
        // Unlike the remaining-memory getter, this one needs no init because it takes no Context.
        return ReportUtil.getRamTotalMemory();
    }

    /**
     * 剩余内存
     *
     * @return 剩余内存
     */
    public static String getRemainMemory() {
        if (!TaskMaker.getInstance().isInitEd()) {
            throw new RuntimeException("it's not Initialized");
        }
        return ReportUtil.getRamAvailableMemory(TaskMaker.getInstance().getApplication());
    }

    /**
     * cpu 型号
     *
     * @return cpu 型号
     */
    public static String getCpuHardWare() {
        return ReportUtil.getCpuHardWare();
    }

    /**
     * cpu 核心数
     *
     * @return cpu 核心数
     */
    public static int getCpuCount() {
        return ReportUtil.getCpuCores();
    }

    /**
     * 最大核心频率
     *
     * @return 最大的核心频率
     */
    public static String getCpuMaxFrequency() {
        return ReportUtil.getCpuMaxFrep();
    }

    /**
     * 硬盘总空间
     *
     * @return 硬盘总空间
     */
    public static String getDiskSize() {
        return ReportUtil.getRomTotalMemory();
    }

    /**
     * 剩余硬盘空间
     *
     * @return 剩余硬盘空间
     */
    public static String getRemainDiskSize() {
        return ReportUtil.getRomAvailableMemory();
    }

    /**
     * 分辨率
     *
     * @return 分辨率
     */
    public static String getResolution() {
        if (!TaskMaker.getInstance().isInitEd()) {
            throw new RuntimeException("it's not Initialized");
        }
        return ReportUtil.getScreenResolution(TaskMaker.getInstance().getApplication());
    }

    /**
     * 操作系统
     *
     * @return 操作系统 android
     */
    public static String getOs() {
        // Fixed value, so it works before init.
        return "android";
    }


}
