package com.fendatro.sdk.model;

/**
 * Answer of the QQ/WeChat third login (LoginControl.thirdLogin); same shape as LoginReturn.
 */
public class ThirdLogin extends LoginReturn {

    /**
     * Adds nothing to LoginReturn; the separate type only names the QQ/WeChat answer.
     */
    public ThirdLogin() {
    }
}
