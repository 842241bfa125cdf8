/*
 * Receives the outcome of postAsynBackString on the main thread.
 */
package com.fendatro.sdk.Okhttp;

public interface StringCallBack {
    void onFail(Exception e);

    void onResponse(String response);
}
