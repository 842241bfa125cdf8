package com.fendatro.demo.eventbus;

/**
 * Posted when another account has signed in; the open user center closes.
 */
public class AccountChangeEvent {

    /**
     * Carries no data; the event type alone is the signal.
     */
    public AccountChangeEvent() {
    }
}
