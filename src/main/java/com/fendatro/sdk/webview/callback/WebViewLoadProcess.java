package com.fendatro.sdk.webview.callback;

/**
 * Told when the game page has finished loading.
 */
public interface WebViewLoadProcess {
    void onLoadFinish();
}
