/*
 * Stand-in for the WFT pay library's mini-program request bean (the library can't be had).
 */
package com.commom.paywftlibrary.bean;

public class RequestParm {

    private String appId;
    private String programId;
    private String tokenId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }
}
