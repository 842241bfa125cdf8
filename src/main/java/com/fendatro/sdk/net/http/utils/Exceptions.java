/*
 * Throws an IllegalArgumentException with the given message, so calls never return normally.
 */
package com.fendatro.sdk.net.http.utils;

public class Exceptions {

    public static void illegalArgument(String msg) {
        throw new IllegalArgumentException(msg);
    }
}
