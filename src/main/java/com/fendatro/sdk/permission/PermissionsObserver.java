package com.fendatro.sdk.permission;

/**
 * Outcome of one permission request: each permission, then granted or denied for the whole
 * batch, then the denied names joined by ",".
 */
public interface PermissionsObserver {
    /**
     * Called once for each permission, before onGranted or onDenied.
     */
    void onNext(Permission permission);

    void onComplete(String permissions);

    void onGranted();

    void onDenied();
}
