package com.fendatro.sdk.dialog;

/**
 * Real-name (anti-addiction) management. The SDK has no real-name form of its own: the notice
 * (AuthenticationNoticeDialogn) shows the server's words, and tells this listener when it closes.
 */
public class AuthenticationDialog {

    /**
     * Never instantiated; the class only holds the listener interface.
     */
    private AuthenticationDialog() {
    }

    public interface AuthenticationListener {
        /** The real-name notice was closed by the player. */
        void onClose();
    }
}
