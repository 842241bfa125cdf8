/*
 * Implements SDKCallBack for tests by appending each init, login, logout and pay result to its own
 * public list, so a test can check how many results arrived and in what order.
 */
package com.fendatro.testing;

import com.fendatro.SDKCallBack;
import com.fendatro.sdk.model.ExtensionBean;
import com.fendatro.sdk.model.SDKUser;

import java.util.ArrayList;
import java.util.List;

/** The game's side of the SDK in tests: keeps what each result brought, in order. */
public class RecordingCallBack implements SDKCallBack {
    public final List<Integer> inits = new ArrayList<>();
    public final List<SDKUser> users = new ArrayList<>();
    public final List<Integer> logouts = new ArrayList<>();
    public final List<Integer> pays = new ArrayList<>();

    public void onInitResult(int status) {
        inits.add(status);
    }

    public void onLoginResult(SDKUser user) {
        users.add(user);
    }

    public void onLogoutResult(int status) {
        logouts.add(status);
    }

    public void onPayResult(int status) {
        pays.add(status);
    }

    /**
     * Exit and extension results are accepted but not recorded.
     */
    public void onExitResult(boolean isExit) {
    }

    public void onExtension(ExtensionBean extensionBean) {
    }
}
