package com.fendatro.sdk.model;

/**
 * The logged-in user handed to the game (SDKCallBack.onLoginResult), built by SDK.loginResult from a LoginReturn.
 */
public class SDKUser {

    private String userID;
    private String username;
    private String token;
    private String sessionid;

    /**
     * Values are stored as given, nulls included. There are no setters, so a user never changes
     * once built.
     */
    public SDKUser(String userID, String username, String token, String sessionid) {
        this.userID = userID;
        this.username = username;
        this.token = token;
        this.sessionid = sessionid;
    }

    public String getUserID() {
        return userID;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getSessionid() {
        return sessionid;
    }
}
