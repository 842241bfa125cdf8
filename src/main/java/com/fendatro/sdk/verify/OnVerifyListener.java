package com.fendatro.sdk.verify;

/**
 * Told by TapVerificationView after the fourth tap: whether the chars were tapped in text order.
 */
public interface OnVerifyListener {

    void onResult(boolean isResult);
}
