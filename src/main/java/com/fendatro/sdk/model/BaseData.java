package com.fendatro.sdk.model;

/**
 * Common envelope of every SDK server answer (ret, msg, sessionid); bound of Callback and CallBackAdapter.
 */
public class BaseData {

    /**
     * An int field, so getRet gives 0, not null, when ret was never set.
     */
    private int ret;
    private String msg;
    private String sessionid;

    public BaseData() {
    }

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getSessionid() {
        return sessionid;
    }
}
