package com.fendatro.sdk.model;

/**
 * Answer of the toutiao verify request (jrtt LogReportSDK.onVerifyRule): whether to forward the event.
 */
public class ToutiaoGetOrderResult extends BaseData {

    private InfoBean info;

    public ToutiaoGetOrderResult() {
    }

    public InfoBean getInfo() {
        return info;
    }

    /**
     * Report flag: 1 = forward the event.
     */
    public static class InfoBean {

        /**
         * Any value but 1, including the default 0 when absent, means the event is not forwarded.
         */
        private int report;

        public InfoBean() {
        }

        public int getReport() {
            return report;
        }
    }
}
