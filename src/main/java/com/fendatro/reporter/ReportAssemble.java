/*
 * Holds the reporter's timing, batching, endpoint and feature-switch settings, built through the
 * nested Builder, which starts from defaults and adjusts related values as its setters are called.
 * Durations are in milliseconds. Most settings are final once built, while the heartbeat, custom
 * and message switches, session time, apps-info interval, customer/message-center time, max_id and
 * the UrlConfig can be changed at runtime through setters. newBuilder turns a built instance back
 * into a Builder so a changed copy can be made, and every build writes the debug flag into the
 * global Logger.DEBUG.
 */
package com.fendatro.reporter;

import com.fendatro.reporter.util.Logger;
import com.fendatro.reporter.util.ReportUtil;
import com.fendatro.reporter.util.UrlConfig;

import java.util.concurrent.TimeUnit;

public class ReportAssemble {

    private final boolean debug;
    private final boolean skipMemoryCache;
    private final long memoryCacheTime;
    private final long internalTime;
    private final long appsInfoAfterLoginTime;
    private long appsInfoInternalTime;
    private long customerAndMsgCenterTime;
    private final int overloadNumbers;
    private final int uploadNumbers;
    private long sessionTime;
    private long max_id = 0;
    private boolean useHeart;
    /**
     * useCustom and useMsg have no Builder setting, so every built instance starts with both false
     * until setUseCustom or setUseMsg is called.
     */
    private boolean useCustom;
    private boolean useMsg;

    private UrlConfig urlConfig;

    ReportAssemble(Builder builder) {
        // Chained assignment: the builder's debug value also becomes the process-wide
        // Logger.DEBUG, so the last instance built decides logging for all code that reads that
        // flag.
        this.debug = Logger.DEBUG = builder.debug;
        this.skipMemoryCache = builder.skipMemoryCache;
        this.memoryCacheTime = builder.memoryCacheTime;
        this.internalTime = builder.internalTime;
        this.sessionTime = builder.sessionTime;
        this.appsInfoAfterLoginTime = builder.appsInfoAfterLoginTime;
        this.appsInfoInternalTime = builder.appsInfoInternalTime;
        this.customerAndMsgCenterTime=builder.customerAndMsgCenterTime;
        this.overloadNumbers = builder.overloadNumbers;
        this.uploadNumbers = builder.uploadNumbers;
        this.urlConfig = builder.urlConfig;
        this.useHeart = builder.useHeart;
        this.max_id = builder.max_id;
    }

    public boolean useHeart() {
        return useHeart;
    }

    public void setUseheart(boolean useheart) {
        this.useHeart = useheart;
    }


    public boolean isUseCustom() {
        return useCustom;
    }

    public void setUseCustom(boolean useCustom) {
        this.useCustom = useCustom;
    }

    public boolean isUseMsg() {
        return useMsg;
    }

    public void setUseMsg(boolean useMsg) {
        this.useMsg = useMsg;
    }

    /**
     * Builds with every Builder default, e.g. memoryCacheTime 15000 ms and internalTime 30000 ms.
     */
    public ReportAssemble() {
        this(new Builder());
    }

    public long getAppsInfoAfterLoginTime() {
        return appsInfoAfterLoginTime;
    }

    public long getAppsInfoInternalTime() {
        return appsInfoInternalTime;
    }

    public void setAppsInfoInternalTime(long time) {
        this.appsInfoInternalTime = time;
    }

    public boolean skipMemoryCache() {
        return this.skipMemoryCache;
    }

    public long getMemoryCacheTime() {
        return this.memoryCacheTime;
    }

    public long getInternalTime() {
        return this.internalTime;
    }

    public int getOverloadNumbers() {
        return this.overloadNumbers;
    }

    public int getUploadNumbers() {
        return this.uploadNumbers;
    }

    public long getSessionTime() {
        return this.sessionTime;
    }

    public UrlConfig getUrlConfig() {
        return this.urlConfig;
    }

    /**
     * Returns a Builder pre-filled from this instance; changing it and calling build yields a new
     * object and leaves this one as it is, though both hold the same UrlConfig reference.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    public long getCustomerAndMsgCenterTime() {
        return customerAndMsgCenterTime;
    }

    public long getMax_id() {
        return max_id;
    }

    public void setMax_id(long max_id) {
        this.max_id = max_id;
    }

    public void setSessionTime(long sessionTime) {
        this.sessionTime = sessionTime;
    }

    public void setCustomerAndMsgCenterTime(long customerAndMsgCenterTime) {
        this.customerAndMsgCenterTime = customerAndMsgCenterTime;
    }

    /**
     * Replaces the endpoint configuration on the live instance; Reporter.reSetUrl routes here.
     */
    public void reSetUrlConfig(UrlConfig urlConfig) {
        this.urlConfig = urlConfig;
    }

    public final static class Builder {
        private boolean debug;
        private boolean skipMemoryCache;
        private long memoryCacheTime;
        private long internalTime;
        private long appsInfoAfterLoginTime;
        private long appsInfoInternalTime;
        private long customerAndMsgCenterTime;
        private int overloadNumbers;
        private int uploadNumbers;
        private long sessionTime;
        private long max_id = 0;
        private boolean useHeart;
        private UrlConfig urlConfig;

        public Builder() {
            this.debug = true;
            this.skipMemoryCache = false;
            // Defaults, in milliseconds: memoryCacheTime 15000, internalTime 30000, sessionTime
            // 60000, appsInfoAfterLoginTime 200000, appsInfoInternalTime 864000000 (ten days) and
            // customerAndMsgCenterTime 120000; both count limits default to 20.
            this.memoryCacheTime = TimeUnit.SECONDS.toMillis(15L);

            this.internalTime = TimeUnit.SECONDS.toMillis(30);
            this.sessionTime = TimeUnit.SECONDS.toMillis(60);
            this.appsInfoAfterLoginTime = TimeUnit.SECONDS.toMillis(200);
            this.appsInfoInternalTime = TimeUnit.SECONDS.toMillis(864000);
            this.customerAndMsgCenterTime = TimeUnit.SECONDS.toMillis(120);
            this.overloadNumbers = 20;
            this.uploadNumbers = 20;
            this.max_id = 0;
            this.urlConfig = new UrlConfig();
            this.useHeart = true;
        }

        /**
         * Copies the given instance's values and shares its UrlConfig reference; useCustom and
         * useMsg have no Builder field, so they are not carried over.
         */
        Builder(ReportAssemble reportAssemble) {
            this.debug = reportAssemble.debug;
            this.skipMemoryCache = reportAssemble.skipMemoryCache;
            this.memoryCacheTime = reportAssemble.memoryCacheTime;
            this.appsInfoAfterLoginTime = reportAssemble.appsInfoAfterLoginTime;
            this.appsInfoInternalTime = reportAssemble.appsInfoInternalTime;
            this.customerAndMsgCenterTime = reportAssemble.customerAndMsgCenterTime;
            this.internalTime = reportAssemble.internalTime;
            this.sessionTime = reportAssemble.sessionTime;
            this.overloadNumbers = reportAssemble.overloadNumbers;
            this.uploadNumbers = reportAssemble.uploadNumbers;
            this.urlConfig = reportAssemble.urlConfig;
            this.useHeart = reportAssemble.useHeart;
        }

        public Builder setDebug(boolean debug) {
            // Writes Logger.DEBUG immediately, before build is called, as well as the builder
            // field.
            this.debug = Logger.DEBUG = debug;
            return this;
        }

        public Builder skipMemoryCache(boolean skipMemoryCache) {
            this.skipMemoryCache = skipMemoryCache;
            return this;
        }

        public Builder setIsUseHeart(boolean useHeart) {
            this.useHeart = useHeart;
            return this;
        }


        public Builder setMemoryCacheTime(long time) {
            // Stores the value returned by ReportUtil.checkDuration, but the comparisons below use
            // the raw argument. Below 10 s the memory cache is switched off and internalTime is
            // left alone; otherwise internalTime is raised to at least this time, e.g. 45000 with
            // the default internalTime of 30000 makes internalTime 45000.
            this.memoryCacheTime = ReportUtil.checkDuration("MemoryCacheTime", time, TimeUnit.MILLISECONDS);
            if (time < TimeUnit.SECONDS.toMillis(10)) {
                skipMemoryCache = true;
            } else {
                if (internalTime < time) {
                    this.internalTime = time;
                }
            }
            return this;
        }

        public Builder setInternalTime(long time) {
            // Keeps internalTime no smaller than memoryCacheTime: with the default memoryCacheTime
            // of 15000, setInternalTime(10000) stores 15000. A later setMemoryCacheTime can raise
            // internalTime again, so the final relation depends on call order.
            this.internalTime = ReportUtil.checkDuration("InternalTime", time, TimeUnit.MILLISECONDS);
            if (time < memoryCacheTime) {
                this.internalTime = memoryCacheTime;
            }
            return this;
        }

        public Builder setAppsInfoInternalTime(long time) {
            // Zero or negative values are ignored and the previous value (default 864000000 ms)
            // stays; the other positive-only setters below follow the same rule.
            if (time > 0) {
                this.appsInfoInternalTime = time;
            }
            return this;
        }

        public Builder setCustomerAndMsgCenterTime(long time) {
            if (time > 0) {
                this.customerAndMsgCenterTime = time;
            }
            return this;
        }

        public long getCustomerAndMsgCenterTime() {
            return customerAndMsgCenterTime;
        }

        public Builder setOverloadNumbers(int overloadNumbers) {
            if (overloadNumbers > 0) {
                this.overloadNumbers = overloadNumbers;
            }
            return this;
        }

        public Builder setUploadNumbers(int uploadNumbers) {
            if (uploadNumbers > 0) {
                this.uploadNumbers = uploadNumbers;
            }
            return this;
        }

        public Builder setSessionTime(long time) {
            // Unlike the two timing setters above, this keeps whatever checkDuration returns with
            // no further adjustment.
            this.sessionTime = ReportUtil.checkDuration("SessionTime", time, TimeUnit.MILLISECONDS);
            return this;
        }

        public Builder setUrlConfig(UrlConfig urlConfig) {
            this.urlConfig = urlConfig;
            return this;
        }

        /**
         * Each call creates a new instance and sets Logger.DEBUG from this builder's debug flag.
         */
        public ReportAssemble build() {
            return new ReportAssemble(this);
        }
    }
}
