package com.fendatro.sdk.model;

/**
 * Answer of the pay request op=&lt;type&gt; (PayDialog, PayDialogZFB): pay URL/order string and channel parameters.
 */
public class PayParamsResult extends BaseData {

    private InfoBean info;

    public PayParamsResult() {
    }

    public InfoBean getInfo() {
        return info;
    }

    /**
     * Pay URL or order string (mll), server time, return URL (sU) and channel-specific ids.
     */
    public static class InfoBean {

        private String mll;
        /**
         * Server time; a long field, so it reads 0 when the answer has none.
         */
        private long now;
        private String sU;
        /**
         * The channel-specific fields (token_id, oi and the applet ids) are null for channels that
         * don't send them.
         */
        private String token_id;
        private String oi;
        private String appletAppId;
        private String appletId;
        private String appletTokenId;

        public InfoBean() {
        }

        public String getMll() {
            return mll;
        }

        public long getNow() {
            return now;
        }

        /**
         * The lowercase s follows the field name sU; renaming the getter changes the accessor
         * callers use.
         */
        public String getsU() {
            return sU;
        }

        public String getToken_id() {
            return token_id;
        }

        public String getOi() {
            return oi;
        }

        public String getAppletAppId() {
            return appletAppId;
        }

        public String getAppletId() {
            return appletId;
        }

        public String getAppletTokenId() {
            return appletTokenId;
        }
    }
}
