/*
 * Holds process-wide SDK state as public static fields that any class can read and overwrite: the
 * login session, app and channel identifiers, remote configuration, display switches, logo and
 * page URLs, and login or registration toggles. Nothing here synchronizes access. Fields without
 * an initializer read as null, 0 or false until other code assigns them.
 */
package com.fendatro.sdk.net.status;

import android.content.Context;

import com.fendatro.sdk.model.Initialation;
import com.fendatro.sdk.model.LoginReturn;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明:全局静态变量
 */
public class BaseInfo {

    /**
     * Shared mutable list, empty until filled elsewhere; ArrayList is not thread-safe, so
     * concurrent writers need their own locking.
     */
    public static List<String> internal_imei = new ArrayList<String>();

    /**
     * volatile makes a newly assigned session object visible to every thread, but it covers only
     * the reference, not later changes to fields inside that object.
     */
    public volatile static LoginReturn gSessionObj = new LoginReturn();
    //远程参数配置
    public static Initialation initialation;
    public static String gAppId = "";
    public static String gAppKey = "";
    public static String gOAId = "";
    public static String gDes = "";
    public static final String gVersion = "1.4.7";

    public static boolean isCustomShow;
    public static boolean isCustomRedPoint;
    public static boolean isMsgShow;
    public static boolean isMsgRedPoint;
    public static final int WX = 2;//2微信
    public static final int QQ = 1;//1QQ
    /**
     * Boxed Boolean: it is null until assigned, so unboxing it in a condition before then throws
     * NullPointerException.
     */
    public static Boolean isH5;
    public static String logo_name; //logo名称
    public static String logo_url_big;
    public static String logo_url_small;
    public static String logo_url_small_red;
    public static String logo_url_big_red;
    public static String local_check_key;
    public static String account_cancel_url;//注销账号地址
    public static String activity_url;//活动地址
    public static String activity_type;
    //是否显示注销账号
    public static int is_show_account_cancel;
    public static int activity_status; //活动状态标识
    public static int check_login_virtual;
    public static int check_reg_virtual;
    public static String check_login_virtual_url;
    public static String check_reg_virtual_url;
    public static int virtual_check_type;
    public static int can_normal_login; //是否可以显示账号登录
    public static int can_normal_reg; //是否可以显示账号注册
    public static int can_mobile_login; //是否可以显示手机号登录
    public static int isHaveAccountUpgrade;

    public static String gTencentMtype = "68";
    public static String gQQAppId = "";
    public static String gWXAppId = "";
    public static String tempPhpsessid = "";
    public static String gChannelId; //渠道ID

    public static String PayType;
    public static int gTencentLoginType;
    public static int redPoint; //角标数
    public static Context gContext;
    public static int status;
    public static String argeement_url = "";

    public static int sdk_show_type;
    public static boolean isShowFloatView = true;
    public static int LOG;
    public static int  screenOrientation = 1;//横竖屏

}
