package com.fendatro.sdk.model;

/**
 * Answer of do=wx_switch / ali_switch / hb_switch (PayDialog, PayDialogZFB): pay op with and without the wallet app.
 */
public class PayDoPlatform extends BaseData {

    private InfoBean info;

    public PayDoPlatform() {
    }

    public InfoBean getInfo() {
        return info;
    }

    /**
     * Op used when the wallet app is installed (pay_do) and in QR mode (pay_do_code).
     */
    public static class InfoBean {

        /**
         * Either op may be null if the answer leaves it out. Callers pick pay_do or pay_do_code
         * depending on whether the wallet app is installed.
         */
        private String pay_do;
        private String pay_do_code;

        public InfoBean() {
        }

        public String getPay_do() {
            return pay_do;
        }

        public String getPay_do_code() {
            return pay_do_code;
        }
    }
}
