/*
 * Plain data tree for the start-up answer: Initialation wraps one InfoBean, which groups flat
 * settings, the domain lists, a switch bean and a privacy bean. Every bean has only getters and
 * constructors, and apart from the Parcel constructors no constructor assigns a field, so unset
 * ints stay 0 and unset objects stay null. Two copy mechanisms sit side by side:
 * WholeDomainListBean uses Java serialization, while PrivacyAgreementConfigBean and its AuthBean
 * children travel through an Android Parcel, where each constructor must read fields in exactly
 * the order writeToParcel wrote them.
 */
package com.fendatro.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the start-up request do=update (DoMain), kept in BaseInfo.initialation.
 */
public class Initialation extends BaseData {

    /**
     * Null by default and never created in this class, so getInfo() can return null.
     */
    private InfoBean info;

    public Initialation() {
    }

    public InfoBean getInfo() {
        return info;
    }

    /**
     * The "info" block: domains, login/register switches, heartbeat settings, config and privacy texts.
     */
    public static class InfoBean {

        private WholeDomainListBean whole_domain_list;
        /**
         * These int switches read 0 when never set, so a missing value and an explicit 0 look the
         * same to callers.
         */
        private int domain_status;
        private int check_reg_virtual;
        private int check_login_virtual;
        private String check_reg_virtual_url;
        private String check_login_virtual_url;
        private int virtual_check_type;
        private int can_normal_reg;
        private int can_normal_login;
        private int can_mobile_login;
        private String local_check_key;
        private String account_cancel_url;
        private int is_show_account_cancel;
        private String agreement_url;
        /**
         * heart_time is an int while check_info_time is a long; only the long can hold values
         * above 2147483647.
         */
        private int heart_time;
        private int use_heart;
        private long check_info_time;
        private ConfigBean config;
        private PrivacyAgreementConfigBean privacy_agreement_config;

        public InfoBean() {
        }

        public WholeDomainListBean getWhole_domain_list() {
            return whole_domain_list;
        }

        public int getDomain_status() {
            return domain_status;
        }

        public int getCheck_reg_virtual() {
            return check_reg_virtual;
        }

        public int getCheck_login_virtual() {
            return check_login_virtual;
        }

        public String getCheck_reg_virtual_url() {
            return check_reg_virtual_url;
        }

        public String getCheck_login_virtual_url() {
            return check_login_virtual_url;
        }

        public int getVirtual_check_type() {
            return virtual_check_type;
        }

        public int getCan_normal_reg() {
            return can_normal_reg;
        }

        public int getCan_normal_login() {
            return can_normal_login;
        }

        public int getCan_mobile_login() {
            return can_mobile_login;
        }

        public String getLocal_check_key() {
            return local_check_key;
        }

        public String getAccount_cancel_url() {
            return account_cancel_url;
        }

        public int getIs_show_account_cancel() {
            return is_show_account_cancel;
        }

        public String getAgreement_url() {
            return agreement_url;
        }

        public int getHeart_time() {
            return heart_time;
        }

        public int getUse_heart() {
            return use_heart;
        }

        public long getCheck_info_time() {
            return check_info_time;
        }

        public ConfigBean getConfig() {
            return config;
        }

        public PrivacyAgreementConfigBean getPrivacy_agreement_config() {
            return privacy_agreement_config;
        }

        /**
         * Server domain lists per domain type; cached by DoMain in the file "domain.ini".
         */
        public static class WholeDomainListBean implements Serializable {

            /**
             * Fixed at 1 so that data written earlier still reads back after compatible class
             * changes; changing this number makes reading older serialized data fail with
             * InvalidClassException.
             */
            private static final long serialVersionUID = 1L;

            /**
             * Java serialization writes whatever List object is stored here; if that runtime list
             * class is not Serializable, writing the bean throws NotSerializableException even
             * though the bean itself is Serializable.
             */
            private List<String> face;
            private List<String> poster;
            private List<String> adnotify;
            private List<String> bdlogs;
            private List<String> image;

            public WholeDomainListBean() {
            }

            public List<String> getFace() {
                return face;
            }

            public List<String> getPoster() {
                return poster;
            }

            public List<String> getAdnotify() {
                return adnotify;
            }

            public List<String> getBdlogs() {
                return bdlogs;
            }

            public List<String> getImage() {
                return image;
            }
        }

        /**
         * Customer service (sCus) and message (mCus) switches; 1 = shown.
         */
        public static class ConfigBean {

            /**
             * Holds only two ints; unlike its two sibling beans this class is neither Serializable
             * nor Parcelable, so it cannot be put in a Parcel or serialized stream on its own.
             */
            private int sCus;
            private int mCus;

            public ConfigBean() {
            }

            public int getSCus() {
                return sCus;
            }

            public int getMCus() {
                return mCus;
            }
        }

        /**
         * Privacy agreement and permission texts/switches, passed to TemporaryAgreementDialog as a Parcelable.
         */
        public static class PrivacyAgreementConfigBean implements Parcelable {

            /**
             * These thirteen fields are exactly what the Parcel constructor reads and
             * writeToParcel writes; a field added here must be added to both sides at the same
             * position, or every later value is read wrongly.
             */
            private int privacy_agreement_status;
            private int is_show_privacy_agreement;
            private String privacy_agreement_url;
            private int auth_log_status;
            private int auth_imei_status;
            private int auth_imei_desc_status;
            private int auth_store_status;
            private int auth_store_desc_status;
            private AuthBean auth_log;
            private AuthBean auth_imei;
            private AuthBean auth_imei_desc;
            private AuthBean auth_store;
            private AuthBean auth_store_desc;

            public PrivacyAgreementConfigBean() {
            }

            /**
             * Reads eight plain values (seven ints and one string) and then five AuthBeans, in
             * write order. For example, if the url were read before is_show_privacy_agreement,
             * that int would be taken from the string's bytes and every field after it would be
             * misread.
             */
            protected PrivacyAgreementConfigBean(Parcel in) {
                privacy_agreement_status = in.readInt();
                is_show_privacy_agreement = in.readInt();
                privacy_agreement_url = in.readString();
                auth_log_status = in.readInt();
                auth_imei_status = in.readInt();
                auth_imei_desc_status = in.readInt();
                auth_store_status = in.readInt();
                auth_store_desc_status = in.readInt();
                // AuthBean's class loader lets readParcelable find that class and its CREATOR; a
                // null written by writeParcelable comes back as null here.
                auth_log = in.readParcelable(AuthBean.class.getClassLoader());
                auth_imei = in.readParcelable(AuthBean.class.getClassLoader());
                auth_imei_desc = in.readParcelable(AuthBean.class.getClassLoader());
                auth_store = in.readParcelable(AuthBean.class.getClassLoader());
                auth_store_desc = in.readParcelable(AuthBean.class.getClassLoader());
            }

            /**
             * Android finds this public static field named CREATOR by reflection when it rebuilds
             * the bean from a Parcel; without it, reading the bean back fails.
             */
            public static final Creator<PrivacyAgreementConfigBean> CREATOR = new Creator<PrivacyAgreementConfigBean>() {
                @Override
                public PrivacyAgreementConfigBean createFromParcel(Parcel in) {
                    return new PrivacyAgreementConfigBean(in);
                }

                @Override
                public PrivacyAgreementConfigBean[] newArray(int size) {
                    // Returns an array of nulls of the requested size, which Parcel fills when it
                    // reads typed arrays.
                    return new PrivacyAgreementConfigBean[size];
                }
            };

            @Override
            public int describeContents() {
                // 0 means the parcel holds no file descriptors.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Same order as the Parcel constructor: the two privacy values, the five status
                // ints, then the five AuthBeans.
                dest.writeInt(privacy_agreement_status);
                dest.writeInt(is_show_privacy_agreement);
                dest.writeString(privacy_agreement_url);
                dest.writeInt(auth_log_status);
                dest.writeInt(auth_imei_status);
                dest.writeInt(auth_imei_desc_status);
                dest.writeInt(auth_store_status);
                dest.writeInt(auth_store_desc_status);
                // writeParcelable records the class name and then calls the AuthBean's own
                // writeToParcel, passing the flags through; a null bean is written as a null
                // marker.
                dest.writeParcelable(auth_log, flags);
                dest.writeParcelable(auth_imei, flags);
                dest.writeParcelable(auth_imei_desc, flags);
                dest.writeParcelable(auth_store, flags);
                dest.writeParcelable(auth_store_desc, flags);
            }

            public int getPrivacy_agreement_status() {
                return privacy_agreement_status;
            }

            public int getIs_show_privacy_agreement() {
                return is_show_privacy_agreement;
            }

            public String getPrivacy_agreement_url() {
                return privacy_agreement_url;
            }

            public int getAuth_log_status() {
                return auth_log_status;
            }

            public int getAuth_imei_status() {
                return auth_imei_status;
            }

            public int getAuth_imei_desc_status() {
                return auth_imei_desc_status;
            }

            public int getAuth_store_status() {
                return auth_store_status;
            }

            public int getAuth_store_desc_status() {
                return auth_store_desc_status;
            }

            public AuthBean getAuth_log() {
                return auth_log;
            }

            public AuthBean getAuth_imei() {
                return auth_imei;
            }

            public AuthBean getAuth_imei_desc() {
                return auth_imei_desc;
            }

            public AuthBean getAuth_store() {
                return auth_store;
            }

            public AuthBean getAuth_store_desc() {
                return auth_store_desc;
            }

            /**
             * Text of one consent/permission dialog; cancel_type "EXIT_GAME" makes the permission mandatory.
             */
            public static class AuthBean implements Parcelable {

                /**
                 * Any of the three may be null; writeString and readString carry null through the
                 * parcel unchanged.
                 */
                private String title;
                private String content;
                private String cancel_type;

                public AuthBean() {
                }

                /**
                 * Reads title, content and cancel_type in the order writeToParcel writes them.
                 */
                protected AuthBean(Parcel in) {
                    title = in.readString();
                    content = in.readString();
                    cancel_type = in.readString();
                }

                /**
                 * Used by the outer bean's readParcelable calls to rebuild each of its five
                 * AuthBeans.
                 */
                public static final Creator<AuthBean> CREATOR = new Creator<AuthBean>() {
                    @Override
                    public AuthBean createFromParcel(Parcel in) {
                        return new AuthBean(in);
                    }

                    @Override
                    public AuthBean[] newArray(int size) {
                        return new AuthBean[size];
                    }
                };

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    // Field order here must match the three reads in the Parcel constructor.
                    dest.writeString(title);
                    dest.writeString(content);
                    dest.writeString(cancel_type);
                }

                public String getTitle() {
                    return title;
                }

                public String getContent() {
                    return content;
                }

                public String getCancel_type() {
                    return cancel_type;
                }
            }
        }
    }
}
