package com.fendatro.sdk.model;

/**
 * Answer of do=get_gamecode (GiftBagFragment): the claimed gift code.
 */
public class GiftCodeJBean extends BaseData {

    /**
     * Null when never set; check it before reading the code.
     */
    private InfoBean info;

    public GiftCodeJBean() {
    }

    public InfoBean getInfo() {
        return info;
    }

    /**
     * The claimed gift code.
     */
    public static class InfoBean {

        private String code;

        public InfoBean() {
        }

        public String getCode() {
            return code;
        }
    }
}
