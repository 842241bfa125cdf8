package com.fendatro.sdk.model;

/**
 * Answer of op=Payquery (PayDialog, PayDialogZFB): whether the order is paid ("1").
 */
public class WebPayPayquery extends BaseData {

    private InfoBean info;

    public WebPayPayquery() {
    }

    public InfoBean getInfo() {
        return info;
    }

    /**
     * Paid flag: "1" = paid, anything else = unpaid.
     */
    public static class InfoBean {

        private String success;

        public InfoBean() {
        }

        public String getSuccess() {
            return success;
        }
    }
}
