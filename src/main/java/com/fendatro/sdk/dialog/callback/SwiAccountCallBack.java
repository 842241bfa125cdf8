package com.fendatro.sdk.dialog.callback;

/**
 * Told by SwiAccountLoadingPop once: the popup timed out (log the saved account in) or the player
 * tapped "切换账号".
 */
public interface SwiAccountCallBack {

    /**
     * The player did not act in time, so the saved account logs in.
     */
    void timeOutLogin();

    /**
     * The player chose to pick another account instead.
     */
    void swiAccount();
}
