package com.fendatro;

import com.fendatro.sdk.model.ExtensionBean;
import com.fendatro.sdk.model.SDKUser;

/**
 * The game's side of the SDK: every result arrives on the main thread.
 */
public interface SDKCallBack {
    /**
     * Always 1 from SDK. A failed start calls nothing.
     */
    void onInitResult(int status);

    void onLoginResult(SDKUser user);

    /**
     * 8 after a logout or account switch.
     */
    void onLogoutResult(int status);

    /**
     * 10 paid, 11 failed, 33 cancelled.
     */
    void onPayResult(int status);

    /**
     * SDK.exit always sends true.
     */
    void onExitResult(boolean isExit);

    void onExtension(ExtensionBean extensionBean);
}
