package com.fendatro.logreport;

import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The one entry to every report: fans each call out to the report builds, and posts the SDK's
 * error logs.
 */
public class LogReportUtils {
    private static LogReportUtils instance;
    private final List<LogReportBuild> builds = new ArrayList<>();
    private boolean inited;

    public static LogReportUtils getDefault() {
        if (instance == null) {
            synchronized (LogReportUtils.class) {
                if (instance == null) {
                    instance = new LogReportUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Server-driven settings (heart_time, use_heart, ...); ignored before initLogReport.
     */
    public void setData(Map<String, Object> infoMap) {
        if (!inited) return;
        for (LogReportBuild build : builds) {
            try {
                build.setData(infoMap);
            } catch (Exception e) {
                Log.e("setData fail: " + e.getMessage());
            }
        }
    }

    /**
     * Rebuilds the report URLs after the domains moved; ignored before initLogReport.
     */
    public void reSetUrl() {
        if (!inited) return;
        for (LogReportBuild build : builds) {
            try {
                build.retSetUrl();
            } catch (Exception e) {
                Log.e("retSetUrl fail: " + e.getMessage());
            }
        }
    }

    /**
     * A request the server refused or answered with an unreadable body.
     */
    public void errorReport(String url, String doValue, String body) {
        postErrorLog("request", doValue, url, body);
    }

    public void onLoginErrorReport(String msg, String url, String params) {
        postErrorLog("login", msg, url, params);
    }

    public void doPayErrorReport(String msg, String url, String params) {
        postErrorLog("pay", msg, url, params);
    }

    /**
     * Sent without a callback, so a failing error log never reports itself again.
     */
    private void postErrorLog(String type, String doValue, String url, String body) {
        try {
            HttpUtils.getInstance().postERRORLOG_URL()
                    .addParams("type", type)
                    .addParams("request_url", url)
                    .addParams("request_do", doValue)
                    .addParams("response", body)
                    .build().execute();
        } catch (Exception e) {
            Log.e("error log fail: " + e.getMessage());
        }
    }
}
