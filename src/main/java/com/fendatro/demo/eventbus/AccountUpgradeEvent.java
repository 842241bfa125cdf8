package com.fendatro.demo.eventbus;

/**
 * Posted (on the main thread) when the account upgrade is chosen; the open user center closes.
 */
public class AccountUpgradeEvent {

    /**
     * Carries no data; receiving the type is the whole message.
     */
    public AccountUpgradeEvent() {
    }
}
