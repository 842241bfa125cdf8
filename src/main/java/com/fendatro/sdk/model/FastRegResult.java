package com.fendatro.sdk.model;

/**
 * Answer of do=get_reg_user (RegisterQuickView): a generated account name and password.
 */
public class FastRegResult extends BaseData {

    /**
     * Null when never set; check it before reading uname and pwd.
     */
    private InfoBean info;

    public FastRegResult() {
    }

    public InfoBean getInfo() {
        return info;
    }

    /**
     * Generated account name and password.
     */
    public static class InfoBean {

        private String uname;
        private String pwd;

        public InfoBean() {
        }

        public String getUname() {
            return uname;
        }

        public String getPwd() {
            return pwd;
        }
    }
}
