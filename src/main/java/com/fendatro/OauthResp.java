package com.fendatro;

/**
 * A QQ / WeChat sign-in reported by the sign-in SDK: the player's open id and which SDK signed in
 * (258 = QQ, any other value = WeChat). LoginControl.thirdLogin turns it into an SDK login.
 */
public class OauthResp {

    private String openId;
    /**
     * 258 means QQ; every other value is handled as WeChat.
     */
    private int loginType;

    /**
     * Set only here; there are no setters, so both values stay as reported.
     */
    public OauthResp(String openId, int loginType) {
        this.openId = openId;
        this.loginType = loginType;
    }

    public String getOpenId() {
        return openId;
    }

    public int getLoginType() {
        return loginType;
    }
}
