/*
 * Stand-in for the crash reporter's CrashConfig (the reporter can't be had): the settings
 * CrashUtil passes to ZDCrash.
 */
package com.zeda.crash;

public class CrashConfig {
    private final boolean showLog;
    private final int platform;
    private final String sdkVersion;

    private CrashConfig(Builder builder) {
        showLog = builder.showLog;
        platform = builder.platform;
        sdkVersion = builder.sdkVersion;
    }

    public boolean isShowLog() {
        return showLog;
    }

    public int getPlatform() {
        return platform;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public static class Builder {
        private boolean showLog;
        private int platform;
        private String sdkVersion;

        public Builder showLog(boolean showLog) {
            this.showLog = showLog;
            return this;
        }

        public Builder setPlatform(int platform) {
            this.platform = platform;
            return this;
        }

        public Builder setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public CrashConfig build() {
            return new CrashConfig(this);
        }
    }
}
