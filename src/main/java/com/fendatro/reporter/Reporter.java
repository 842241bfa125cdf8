/*
 * Static entry point for host code: init hands the context and configuration to the TaskMaker
 * singleton, and the online, offline, app-info, heartbeat and event calls are forwarded to the
 * TaskUser singleton, which queues work on the ThreadWorker created by init. A single IGameParam
 * is kept here; its parameter map is filled in by the setters and passed along with online,
 * custom-message and event reports. The observer bus is created in the static initializer, so
 * observers can be added before init.
 */
package com.fendatro.reporter;

import android.content.Context;

import com.fendatro.reporter.observer.IReportObserver;
import com.fendatro.reporter.util.BusObserver;
import com.fendatro.reporter.util.UrlConfig;

import org.json.JSONObject;

public class Reporter {

    private volatile static IGameParam gameParam;

    private static BusObserver busObserver;

    private static DeviceUtil deviceParam;

    static {
        busObserver = new BusObserver();
    }


    public static IGameParam getGameParam() {
        return gameParam;
    }

    public static BusObserver getBusObserver() {
        return busObserver;
    }

    /**
     * 设置 游戏入参数（连续性入参使用，快速赋值）；
     *
     * @param iGameParam
     */
    public static void setGameParam(IGameParam iGameParam) {
        // The first non-null argument is stored as is; later calls merge their map into the stored
        // one with putAll, so a repeated key takes the newest value, e.g. an existing user_id of
        // "1" becomes "2". A null argument, or a null map on either side, changes nothing.
        if (gameParam == null && iGameParam != null) {
            gameParam = iGameParam;
        } else {
            if (gameParam != null && gameParam.getGameParams() != null && iGameParam != null && iGameParam.getGameParams() != null) {
                gameParam.getGameParams().putAll(iGameParam.getGameParams());
            }
        }
    }


    /**
     * 初始化
     *
     * @param application
     * @param reportAssemble
     * @param initCallback
     */
    public static void init(Context application, ReportAssemble reportAssemble, TaskMaker.InitCallback initCallback) {
        TaskMaker.getInstance().check(application, reportAssemble, initCallback);
    }

    public static void reSetUrl(UrlConfig urlConfig) {
        TaskMaker.getInstance().getReportAssemble().reSetUrlConfig(urlConfig);
    }

    public static void onLine() {
        TaskUser.getInstance().onLine(gameParam);
    }

    public static void offLine() {
        TaskUser.getInstance().offLine();
    }
    public static void offCustomMsgLine() {
        TaskUser.getInstance().offCustomMsgLine();
    }

    public static void onAppInfo() {
        TaskUser.getInstance().onAppInfo();
    }

    public static  void enableHeartBeat(boolean enable) {
        TaskUser.getInstance().enable(enable);
    }

    public static void customMsgOnline() {
        TaskUser.getInstance().CustomeMsg(gameParam);
    }

    public static void setUserUniqueId(String userUniqueId, String userUniqueName) {
        // Has no effect until setGameParam has stored an object with a map; values written here
        // reach a report only when its message is delivered afterwards.
        if (gameParam != null && gameParam.getGameParams() != null) {
            gameParam.getGameParams().put("user_id", userUniqueId);
            gameParam.getGameParams().put("user_name", userUniqueName);
        }
    }

    public static void setFcm(String fcm) {
        if (gameParam != null && gameParam.getGameParams() != null) {
            gameParam.getGameParams().put("fcm", fcm);
        }
    }

    public static void setOaid(String oaid) {
        if (gameParam != null && gameParam.getGameParams() != null) {
            gameParam.getGameParams().put("oaid", oaid);
        }
    }


    public static void addBusObserver(IReportObserver report) {
        Reporter.busObserver.add(report);
    }

    /**
     * 间隔触发性事件
     *
     * @param click_id             点击事件 ID
     * @param additionalParameters 附加参数，第一个元素为 JSONObject
     */
    public static void reportInterval(String click_id, Object... additionalParameters) {
        // Only the first extra is used and it is cast to JSONObject, so a first argument of any
        // other type throws ClassCastException; no extras, or a null array, sends null.
        TaskUser.getInstance().reportInterval(gameParam, click_id, additionalParameters != null && additionalParameters.length != 0 ? (JSONObject) additionalParameters[0] : null);
    }

    /***
     * 实时触发性事件
     * @param click_id             点击事件 ID
     * @param additionalParameters 附加参数，第一个元素为 JSONObject
     */
    public static void reportRightNow(String click_id, Object... additionalParameters) {
        TaskUser.getInstance().reportRightNow(gameParam, click_id, additionalParameters != null && additionalParameters.length != 0 ? (JSONObject) additionalParameters[0] : null);
    }
}
