package com.fendatro.sdk.login;

/**
 * How the current account came to be: "farstregister" (quick register) or "mobile" (phone login).
 */
public class RegisterConstant {

    /**
     * Static and not final: it is null until set and shared by every user of the class.
     */
    public static String register_way;
}
