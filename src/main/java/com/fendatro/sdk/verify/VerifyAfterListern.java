package com.fendatro.sdk.verify;

/**
 * Told by the local human verification (VerifyLocalDialog) how a try went.
 */
public interface VerifyAfterListern {

    void verifySuccessfully();

    void verificationFailed();
}
