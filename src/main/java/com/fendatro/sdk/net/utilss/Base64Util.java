package com.fendatro.sdk.net.utilss;

import java.util.Base64;

/**
 * Standard Base64 with padding and no line breaks.
 */
public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String data) {
        // Throws IllegalArgumentException on characters outside the standard alphabet, line breaks
        // included.
        return Base64.getDecoder().decode(data);
    }
}
