package com.fendatro.sdk.model;

/**
 * One remembered account (u = name, p = password) of the getuuid list and the local account history.
 */
public class LoginInfo {

    private String u;
    private String p;
    /**
     * Has no setter, so unlike u and p it cannot be changed after the object is built.
     */
    private int is_yyb;

    public LoginInfo() {
    }

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public int getIs_yyb() {
        return is_yyb;
    }
}
