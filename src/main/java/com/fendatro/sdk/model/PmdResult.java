package com.fendatro.sdk.model;

/**
 * Answer of do=pmd (PayDialog, PayDialogZFB): the marquee text.
 */
public class PmdResult extends BaseData {

    private InfoBean info;

    public PmdResult() {
    }

    public InfoBean getInfo() {
        return info;
    }

    /**
     * The marquee text; empty hides it.
     */
    public static class InfoBean {

        /**
         * Null when the answer has no title; treat it like empty, which hides the marquee.
         */
        private String title;

        public InfoBean() {
        }

        public String getTitle() {
            return title;
        }
    }
}
