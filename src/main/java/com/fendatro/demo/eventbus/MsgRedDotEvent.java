package com.fendatro.demo.eventbus;

public class MsgRedDotEvent {



    boolean isRedDot;

    public MsgRedDotEvent(boolean isRedDot) {
        this.isRedDot = isRedDot;
    }

    public boolean isRedDot() {
        return isRedDot;
    }

    public void setRedDot(boolean redDot) {
        isRedDot = redDot;
    }
}
