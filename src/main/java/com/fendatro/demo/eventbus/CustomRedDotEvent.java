package com.fendatro.demo.eventbus;

public class CustomRedDotEvent {

    boolean isRedDot;

    public CustomRedDotEvent(boolean isRedDot) {
        this.isRedDot = isRedDot;
    }

    public boolean isRedDot() {
        return isRedDot;
    }

    public void setRedDot(boolean redDot) {
        isRedDot = redDot;
    }
}
