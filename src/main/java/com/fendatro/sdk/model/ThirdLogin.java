package com.fendatro.sdk.model;

/**
 * Answer of the QQ/WeChat third login (LoginControl.ThirdLogin); same shape as LoginReturn.
 */
public class ThirdLogin extends LoginReturn {

    public ThirdLogin() {
    }
}
