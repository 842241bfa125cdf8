package com.fendatro.sdk.net.http;

/**
 * Shared with the game server: the AES-128 key of the special_info / user_info envelope.
 */
public class HttpConstant {
    // Must be 16 bytes in UTF-8.
    public static final String key = "fdt4Wz7h5GameKey";
}
