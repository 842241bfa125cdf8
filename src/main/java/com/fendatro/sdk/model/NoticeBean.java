package com.fendatro.sdk.model;

/**
 * Answer of do=get_gg (UserCenterDialog): number of unread notices.
 */
public class NoticeBean extends BaseData {

    /**
     * An int field, so an answer without a count reads as 0 unread notices.
     */
    private int nums;

    public NoticeBean() {
    }

    public int getNums() {
        return nums;
    }
}
