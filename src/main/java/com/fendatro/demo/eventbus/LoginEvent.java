package com.fendatro.demo.eventbus;

/**
 * Posted to the login dialogs: code 1 = login done (close the dialog), code 2 = one-key / SIM login
 * unavailable (LoginDialog shows the phone page).
 */
public class LoginEvent {

    /**
     * Set once at construction; there is no setter.
     */
    private int code;

    public LoginEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
