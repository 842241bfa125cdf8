package com.fendatro.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the heartbeat getCustomData request (CustomMsgBus, MsgDialog): red dots, heartbeat switches and messages.
 */
public class CustomerAndMsgBean extends BaseData {

    /**
     * Null when the answer has no data block.
     */
    private DataBean data;

    public CustomerAndMsgBean() {
    }

    public DataBean getData() {
        return data;
    }

    /**
     * The "data" block: service red dot, heartbeat switches and interval, message list.
     */
    public static class DataBean {

        private int custom_red_point;
        private int heart_custom_status;
        private int heart_message_status;
        /**
         * A long here, while the start-up answer gives heart_time as an int.
         */
        private long heart_time;
        /**
         * Starts non-null, so getMessage_list gives an empty holder unless the answer replaces it.
         */
        private MessageListBean message_list = new MessageListBean();

        public DataBean() {
        }

        public int getCustom_red_point() {
            return custom_red_point;
        }

        public int getHeart_custom_status() {
            return heart_custom_status;
        }

        public int getHeart_message_status() {
            return heart_message_status;
        }

        public long getHeart_time() {
            return heart_time;
        }

        public MessageListBean getMessage_list() {
            return message_list;
        }

        /**
         * Messages with the newest id (max_id) and their count.
         */
        public static class MessageListBean {

            private int max_id;
            private int count;
            /**
             * Starts as an empty list, so getList is not null unless the answer sets it so.
             */
            private List<ListBean> list = new ArrayList<>();

            public MessageListBean() {
            }

            public int getMax_id() {
                return max_id;
            }

            public int getCount() {
                return count;
            }

            public List<ListBean> getList() {
                return list;
            }

            /**
             * Independent copy with its own list, so MsgDialog is not affected by a later update.
             */
            public MessageListBean getClone() {
                MessageListBean clone = new MessageListBean();
                clone.max_id = max_id;
                clone.count = count;
                // The list itself is copied, so adding or removing in either one leaves the other
                // alone. The ListBean items are still shared. A null list becomes an empty one.
                clone.list = list == null ? new ArrayList<ListBean>() : new ArrayList<ListBean>(list);
                return clone;
            }

            /**
             * One message; an empty url means there is no detail page.
             */
            public static class ListBean {

                private String title;
                private String content;
                private String create_time;
                private String url;

                public ListBean() {
                }

                public String getTitle() {
                    return title;
                }

                public String getContent() {
                    return content;
                }

                public String getCreate_time() {
                    return create_time;
                }

                public String getUrl() {
                    return url;
                }
            }
        }
    }
}
