package com.fendatro.demo.eventbus;

/**
 * Result of an app payment (Alipay), posted on EventBus for the pay dialog:
 * 10 = paid, 11 = failed, 33 = cancelled.
 */
public class PayResultEvent {

    /**
     * The same codes SDK.onResult passes to onPayResult: 10, 11 and 33.
     */
    int payCode;
    String msg;

    /**
     * EventBus hands one instance to every subscriber, so a setter call is seen by later
     * subscribers.
     */
    public PayResultEvent(int payCode, String msg) {
        this.payCode = payCode;
        this.msg = msg;
    }

    public int getPayCode() {
        return payCode;
    }

    public void setPayCode(int payCode) {
        this.payCode = payCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
