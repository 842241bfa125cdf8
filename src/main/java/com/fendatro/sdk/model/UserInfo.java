package com.fendatro.sdk.model;

/**
 * Outer envelope of an encrypted server answer ({"user_info": "..."}), read by Callback and MediaCallback.
 */
public class UserInfo {

    /**
     * Still encrypted text; it must be decrypted before the inner answer can be parsed.
     */
    private String user_info;

    public UserInfo() {
    }

    public String getUser_info() {
        return user_info;
    }
}
