package com.fendatro.demo.eventbus;

public class RedDotInFloatViewEvent {

    boolean isRedDot;

    CustomRedDotEvent customRedDotEvent;

    MsgRedDotEvent msgRedDotEvent;

    public RedDotInFloatViewEvent(boolean isRedDot, CustomRedDotEvent customRedDotEvent, MsgRedDotEvent msgRedDotEvent) {
        this.isRedDot = isRedDot;
        this.customRedDotEvent = customRedDotEvent;
        this.msgRedDotEvent = msgRedDotEvent;
    }

    public RedDotInFloatViewEvent(boolean isRedDot) {
        this.isRedDot = isRedDot;
    }

    public boolean isRedDot() {
        return isRedDot;
    }

    public void setRedDot(boolean redDot) {
        isRedDot = redDot;
    }

    public CustomRedDotEvent getCustomRedDotEvent() {
        return customRedDotEvent;
    }

    public void setCustomRedDotEvent(CustomRedDotEvent customRedDotEvent) {
        this.customRedDotEvent = customRedDotEvent;
    }

    public MsgRedDotEvent getMsgRedDotEvent() {
        return msgRedDotEvent;
    }

    public void setMsgRedDotEvent(MsgRedDotEvent msgRedDotEvent) {
        this.msgRedDotEvent = msgRedDotEvent;
    }
}
