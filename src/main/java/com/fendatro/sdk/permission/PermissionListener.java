/*
 * Callback run once the permission check finds nothing missing.
 */
package com.fendatro.sdk.permission;

public interface PermissionListener {
    void onAllPermissionGranted();
}
