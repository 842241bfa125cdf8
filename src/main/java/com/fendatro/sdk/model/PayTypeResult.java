package com.fendatro.sdk.model;

/**
 * Answer of do=pay (ControlCenter.pay): which pay platform to use ("1" = SDK pay dialog).
 */
public class PayTypeResult extends BaseData {

    private InfoBean info;

    public PayTypeResult() {
    }

    public InfoBean getInfo() {
        return info;
    }

    /**
     * The pay platform.
     */
    public static class InfoBean {

        /**
         * A string compared as text: only "1" means the SDK pay dialog. Null matches nothing.
         */
        private String platform;

        public InfoBean() {
        }

        public String getPlatform() {
            return platform;
        }
    }
}
