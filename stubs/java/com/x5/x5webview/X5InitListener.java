/*
 * Stand-in for the X5 web view kit's init listener (Tencent's browser core can't be had).
 */
package com.x5.x5webview;

public interface X5InitListener {
    void onInitStart();

    void onInitSuccess();

    void onX5CoreInstalled();

    void onInitFail();
}
