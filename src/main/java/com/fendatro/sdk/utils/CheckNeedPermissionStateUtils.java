/*
 * Checks runtime permissions against the lists in Constants and builds a Chinese prompt. The
 * prompt names each missing entry of Constants.PERMISSIONS by its label from seletPermissionMsg,
 * then asks the player to grant them.
 */
package com.fendatro.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class CheckNeedPermissionStateUtils {

    /**
     * Returns true at the first permission that is not granted, meaning a request is still needed;
     * an empty list gives false.
     */
    public static boolean checkNeedPermissionState(Activity context) {

        for (int i = 0; i < Constants.PERMISSIONS.length; i++) {
            int pms = ContextCompat.checkSelfPermission(context, Constants.PERMISSIONS[i]);
            if (pms != PackageManager.PERMISSION_GRANTED) {
                return true;

            }
        }

        return false;
    }


    /**
     * Same test over Constants.STORAGE_PERMISSIONS, and it accepts any Context.
     */
    public static boolean checkNeedStoragePermissionState(Context context) {

        for (int i = 0; i < Constants.STORAGE_PERMISSIONS.length; i++) {
            int pms = ContextCompat.checkSelfPermission(context, Constants.STORAGE_PERMISSIONS[i]);
            if (pms != PackageManager.PERMISSION_GRANTED) {
                return true;

            }
        }

        return false;
    }

    public static String getNeedPermissionMsg(Activity context) {
        String remindmsg="当前游戏缺少以下必要权限:";
        // Each denied permission adds a newline and its label; one with no label adds only an
        // empty line.
        for (int i = 0; i < Constants.PERMISSIONS.length; i++) {
            int pms = ContextCompat.checkSelfPermission(context, Constants.PERMISSIONS[i]);
            if (pms != PackageManager.PERMISSION_GRANTED) {
                remindmsg+="\n"+seletPermissionMsg(Constants.PERMISSIONS[i]);

            }
        }
        remindmsg+="\n请您允许所需要的权限才能正常游戏，请点击【确定】按钮进行权限授权";
        return remindmsg;
    }

    public static String seletPermissionMsg(String permission){
        String permissionmsg="";
        // A String switch compares with equals and throws NullPointerException on null; only five
        // storage, phone-state and SMS permissions have labels, and any other value returns the
        // initial empty string.
        switch (permission){
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                permissionmsg="读取储存卡权限";
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                permissionmsg="写入储存卡权限";
                break;
            case Manifest.permission.READ_PHONE_STATE:
                permissionmsg="获取手机信息权限";
                break;
            case Manifest.permission.READ_SMS:
                permissionmsg="读取手机短信权限";
                break;
            case Manifest.permission.SEND_SMS:
                permissionmsg="发送手机短信权限";
                break;
        }

        return permissionmsg;
    }
}
