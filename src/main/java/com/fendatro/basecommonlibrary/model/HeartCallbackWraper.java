package com.fendatro.basecommonlibrary.model;

/**
 * Raw answer of a Reporter heartbeat request (e.g. getCustomData) passed to the report observers and CustomMsgBus.
 */
public class HeartCallbackWraper {

    /**
     * The raw reply body; nothing here parses it.
     */
    private String data;
    private String threadName;
    /**
     * Compared with ReporterConstant.TYPE_CUSTOM_MSG; only that type is routed to CustomMsgBus.
     */
    private int type;

    public HeartCallbackWraper() {
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
