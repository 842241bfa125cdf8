/*
 * Keeps the server base addresses in static fields, all starting at one configurable default, and
 * builds each endpoint URL by appending a fixed path to one of them. It also tags URLs with a
 * process-wide trace id and a per-call request id, both MD5 hashes. URL_SM_PAY, unlike the
 * getters, is fixed when the class loads.
 */
package com.fendatro.sdk.net.service;

import android.text.TextUtils;

import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.net.utilss.MD5;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The server's domains and the request URLs built from them. DoMain may replace the domains at
 * run time, so every URL getter reads them on each call.
 */
public class BaseService {
    /**
     * The game server's address, a setting: system property fendatro.server, by default the
     * server on this machine.
     */
    public static final String DEFAULT_DOMAIN = System.getProperty("fendatro.server", "http://127.0.0.1:18088");

    // SDK API and the game page
    public static String COMMON_DOMAIN_FACE = DEFAULT_DOMAIN;
    // ad attribution notices
    public static String COMMON_DOMAIN_ADNOTIFY = DEFAULT_DOMAIN;
    // logs and heartbeat
    public static String COMMON_DOMAIN_BDLOGS = DEFAULT_DOMAIN;
    // static pages and images
    public static String COMMON_DOMAIN_IMAGE = DEFAULT_DOMAIN;
    public static String COMMON_DOMAIN_POSTER = DEFAULT_DOMAIN;

    // QR code image service; callers append the URL-encoded pay string.
    public static String URL_SM_PAY = COMMON_DOMAIN_IMAGE + "/sdk/qrcode?data=";

    /**
     * Candidate domain lists, each holding only DEFAULT_DOMAIN at first; the getters hand out
     * these same mutable lists, so a change made through one is seen by every caller.
     */
    private static final List<String> DOMAIN_FACES = newList();
    private static final List<String> DOMAIN_ADNOTIFYS = newList();
    private static final List<String> DOMAIN_BDLOGSS = newList();
    private static final List<String> DOMAIN_IMAGES = newList();
    private static final List<String> DOMAIN_POSTERS = newList();

    /**
     * Null until the first getTrace_id call.
     */
    private static String trace_id;

    private static List<String> newList() {
        List<String> list = new ArrayList<>();
        list.add(DEFAULT_DOMAIN);
        return list;
    }

    public static List<String> getDOMAIN_FACES() {
        return DOMAIN_FACES;
    }

    public static List<String> getDOMAIN_ADNOTIFYS() {
        return DOMAIN_ADNOTIFYS;
    }

    public static List<String> getDOMAIN_BDLOGSS() {
        return DOMAIN_BDLOGSS;
    }

    public static List<String> getDOMAIN_IMAGES() {
        return DOMAIN_IMAGES;
    }

    public static List<String> getDOMAIN_POSTERS() {
        return DOMAIN_POSTERS;
    }

    /**
     * One id for the whole process.
     */
    public static synchronized String getTrace_id() {
        // Created lazily under the class lock, so concurrent first calls still share one id.
        if (trace_id == null) {
            trace_id = newId();
        }
        return trace_id;
    }

    public static String addTraceId(String url) {
        // Leaves the URL as is when empty or when it already contains "trace_id" anywhere, so
        // repeated calls never add a second one.
        if (TextUtils.isEmpty(url) || url.contains("trace_id")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "trace_id=" + getTrace_id();
    }

    public static String addRequestId(String url) {
        if (TextUtils.isEmpty(url) || url.contains("request_id")) {
            return url;
        }
        // Unlike the trace id, a new id is made on every call, so each URL passed through gets its
        // own.
        return url + (url.contains("?") ? "&" : "?") + "request_id=" + newId();
    }

    private static String newId() {
        // Mixes the app key, the current millis and a random number from 0 to 65534 before
        // hashing; the random part separates ids made in the same millisecond.
        return MD5.getMD5String(BaseInfo.gAppKey + System.currentTimeMillis() + new Random().nextInt(65535));
    }

    /**
     * Login, pay, statistics and emulator paths all hang off COMMON_DOMAIN_FACE.
     */
    public static String getURL_ADDRESSES() {
        return COMMON_DOMAIN_FACE + "/sdk/api";
    }

    public static String getURL_LOGIN() {
        return COMMON_DOMAIN_FACE + "/sdk/login";
    }

    public static String getTHIRD_LOGIN() {
        return COMMON_DOMAIN_FACE + "/sdk/third_login";
    }

    public static String getURL_PAY() {
        return COMMON_DOMAIN_FACE + "/sdk/pay";
    }

    public static String getURL_PAY_CHANGE() {
        return COMMON_DOMAIN_FACE + "/sdk/pay_change";
    }

    public static String getURL_TJ() {
        return COMMON_DOMAIN_FACE + "/sdk/tj";
    }

    public static String getURL_EMULATOR() {
        return COMMON_DOMAIN_FACE + "/sdk/emulator";
    }

    /**
     * Report, error log, event trace and app info go to the BDLOGS domain.
     */
    public static String getURL_REPORT() {
        return COMMON_DOMAIN_BDLOGS + "/sdk/report";
    }

    public static String getURL_ERRORLOG() {
        return COMMON_DOMAIN_BDLOGS + "/sdk/error_log";
    }

    public static String getURL_EVENT_TRACE() {
        return COMMON_DOMAIN_BDLOGS + "/sdk/event_trace";
    }

    public static String getURL_APPINFO() {
        return COMMON_DOMAIN_BDLOGS + "/sdk/app_info";
    }

    /**
     * Ad attribution checks and success notices for toutiao, gdt and uc go to ADNOTIFY.
     */
    public static String getSDK_UP_DATA_TOUTIAO() {
        return COMMON_DOMAIN_ADNOTIFY + "/ad/toutiao/check";
    }

    public static String getURL_TOUTIAOREPORT_SUC() {
        return COMMON_DOMAIN_ADNOTIFY + "/ad/toutiao/suc";
    }

    public static String getSDK_UP_DATA_GDT() {
        return COMMON_DOMAIN_ADNOTIFY + "/ad/gdt/check";
    }

    public static String getURL_GDTREPORT_SUC() {
        return COMMON_DOMAIN_ADNOTIFY + "/ad/gdt/suc";
    }

    public static String getSDK_UP_REGISTER_DATA_UC() {
        return COMMON_DOMAIN_ADNOTIFY + "/ad/uc/register";
    }

    public static String getSDK_UP_PAY_DATA_UC() {
        return COMMON_DOMAIN_ADNOTIFY + "/ad/uc/pay";
    }

    public static String getURL_UCREPORT_SUC() {
        return COMMON_DOMAIN_ADNOTIFY + "/ad/uc/suc";
    }
}
