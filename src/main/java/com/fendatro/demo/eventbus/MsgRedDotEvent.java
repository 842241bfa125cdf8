package com.fendatro.demo.eventbus;

public class MsgRedDotEvent {



    boolean isReadDot;

    public MsgRedDotEvent(boolean isReadDot) {
        this.isReadDot = isReadDot;
    }

    public boolean isReadDot() {
        return isReadDot;
    }

    public void setReadDot(boolean readDot) {
        isReadDot = readDot;
    }
}
