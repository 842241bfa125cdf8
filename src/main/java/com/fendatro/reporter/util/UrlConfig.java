/*
 * Holds the four report addresses. createUriConfig turns each null into "", so the getters never
 * return null, and the no-argument constructor leaves all four empty. ThreadWorker skips any
 * report whose address is empty.
 */
package com.fendatro.reporter.util;

/**
 * The four report addresses; an empty one means that report is not sent.
 */
public class UrlConfig {
    private String eventUrl = "";
    private String heartUrl = "";
    private String customMsgUrl = "";
    private String appsInfoUrl = "";

    public UrlConfig() {
    }

    public static UrlConfig createUriConfig(String eventUrl, String heartUrl, String customMsgUrl, String appsInfoUrl) {
        UrlConfig config = new UrlConfig();
        config.eventUrl = eventUrl == null ? "" : eventUrl;
        config.heartUrl = heartUrl == null ? "" : heartUrl;
        config.customMsgUrl = customMsgUrl == null ? "" : customMsgUrl;
        config.appsInfoUrl = appsInfoUrl == null ? "" : appsInfoUrl;
        return config;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public String getHeartUrl() {
        return heartUrl;
    }

    public String getCustomMsgUrl() {
        return customMsgUrl;
    }

    public String getAppsInfoUrl() {
        return appsInfoUrl;
    }
}
