package com.fendatro.sdk.model;

/**
 * Answer of do=login, do=check_login_phone_code and do=unlogin; the logged-in session (BaseInfo.gSessionObj).
 */
public class LoginReturn extends BaseData {

    /**
     * No setter exists, so this stays null when the answer has no info block; check getInfo()
     * before reading the account.
     */
    private InfoBean info;

    public LoginReturn() {
    }

    public InfoBean getInfo() {
        return info;
    }

    /**
     * The logged-in account: uid, uname, password hash p, session token and the optional anti-addiction block.
     */
    public static class InfoBean {

        private String uid;
        private String uname;
        private String p;
        private String token;
        /**
         * Optional: null when the answer has no anti-addiction block, so check it before calling
         * getLogin().
         */
        private Ys_wz_0001Bean ys_wz_0001;

        public InfoBean() {
        }

        public String getUid() {
            return uid;
        }

        public String getUname() {
            return uname;
        }

        public String getP() {
            return p;
        }

        public String getToken() {
            return token;
        }

        public Ys_wz_0001Bean getYs_wz_0001() {
            return ys_wz_0001;
        }

        /**
         * Anti-addiction (real-name) block of a login answer.
         */
        public static class Ys_wz_0001Bean {

            private String login;

            public Ys_wz_0001Bean() {
            }

            public String getLogin() {
                return login;
            }
        }
    }
}
