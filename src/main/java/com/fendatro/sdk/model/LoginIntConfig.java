/*
 * Getter-only beans for the login config answer: LoginIntConfig holds one DataBean, which holds
 * two int flags, a device id list and one ActivityDataBean. No setters exist, so data and
 * activity_data stay null unless something writes the private fields directly, while
 * internal_imeis starts as an empty list.
 */
package com.fendatro.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of do=loginInitConfig (LoginControl.getInitConfig, GiftBagFragment): float ball and red-envelope activity.
 */
public class LoginIntConfig extends BaseData {

    /**
     * Null by default, so getData() can return null.
     */
    private DataBean data;

    public LoginIntConfig() {
    }

    public DataBean getData() {
        return data;
    }

    /**
     * The "data" block: activity switches, red point flag and internal test device ids.
     */
    public static class DataBean {

        /**
         * Both ints default to 0 when unset, so an absent value cannot be told apart from an
         * explicit 0.
         */
        private int activity_status;
        private int red_tip;
        /**
         * Starts as an empty ArrayList, so the getter returns non-null unless the field is
         * overwritten with null; the getter hands back this list itself, not a copy.
         */
        private List<String> internal_imeis = new ArrayList<>();
        private ActivityDataBean activity_data;

        public DataBean() {
        }

        public int getActivity_status() {
            return activity_status;
        }

        public int getRed_tip() {
            return red_tip;
        }

        public List<String> getInternal_imeis() {
            return internal_imeis;
        }

        public ActivityDataBean getActivity_data() {
            return activity_data;
        }

        /**
         * Red-envelope activity: numeric-text status and show type, page URL, ball logos and entry name.
         */
        public static class ActivityDataBean {

            /**
             * Every field here is a String, status, sdk_show_type and type included; callers must
             * compare them as text or parse them, and Integer.parseInt throws
             * NumberFormatException on null or non-numeric text.
             */
            private String status;
            private String sdk_show_type;
            private String url;
            /**
             * Four separate logo URLs are kept; nothing in this bean chooses between them.
             */
            private String logo_url_big;
            private String logo_url_big_red;
            private String logo_url_small;
            private String logo_url_small_red;
            private String logo_name;
            private String type;

            public ActivityDataBean() {
            }

            public String getStatus() {
                return status;
            }

            public String getSdk_show_type() {
                return sdk_show_type;
            }

            public String getUrl() {
                return url;
            }

            public String getLogo_url_big() {
                return logo_url_big;
            }

            public String getLogo_url_big_red() {
                return logo_url_big_red;
            }

            public String getLogo_url_small() {
                return logo_url_small;
            }

            public String getLogo_url_small_red() {
                return logo_url_small_red;
            }

            public String getLogo_name() {
                return logo_name;
            }

            public String getType() {
                return type;
            }
        }
    }
}
