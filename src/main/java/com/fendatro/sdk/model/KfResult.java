package com.fendatro.sdk.model;

/**
 * Answer of do=kf (ContactCustomerServicesDialog): customer service contacts; empty or "0" hides a row.
 */
public class KfResult extends BaseData {

    /**
     * Null when the answer has no info block.
     */
    private InfoBean info;

    public KfResult() {
    }

    public InfoBean getInfo() {
        return info;
    }

    /**
     * Service phone, QQ flag and intent URL, QQ group URL and online service page.
     */
    public static class InfoBean {

        /**
         * Every field is a String, including the kfq flag, so "0" is matched as text, not as a
         * number.
         */
        private String kft;
        private String kfq;
        private String kfq_url;
        private String pyq_url;
        private String contactURL;

        public InfoBean() {
        }

        public String getKft() {
            return kft;
        }

        public String getKfq() {
            return kfq;
        }

        public String getKfq_url() {
            return kfq_url;
        }

        public String getPyq_url() {
            return pyq_url;
        }

        public String getContactURL() {
            return contactURL;
        }
    }
}
