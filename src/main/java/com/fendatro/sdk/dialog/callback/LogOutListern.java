package com.fendatro.sdk.dialog.callback;

/**
 * Told by AccountDialog once the user has logged out, so the user center closes without bringing
 * the float ball back.
 */
public interface LogOutListern {
    /**
     * Called once logout has finished; it carries no account or result.
     */
    void logOut();
}
