/*
 * Requests runtime permissions with one fixed request code, keeps the names still awaiting an
 * answer in a set, and reports each answer to a single observer. Callers use containsPermission
 * and addPermission to track names, then call requestPermissions. The result callback takes each
 * name out of the set and calls onNext for it. It then calls onGranted or onDenied for the whole
 * batch, and last onComplete with the denied names joined by commas.
 */
package com.fendatro.sdk.permission;

import android.app.Fragment;
import android.content.pm.PackageManager;

import com.fendatro.sdk.log.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Headless fragment (tag "tanwan") that asks the system for permissions and receives the answer.
 */
public class PermissionsFragment extends Fragment {
    private static final String TAG = "tanwan";
    /**
     * Results that carry any other request code are ignored by onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 42;

    /**
     * Permissions asked for and not answered yet.
     */
    private final Set<String> mRequesting = new HashSet<>();
    private PermissionsObserver mObserver;
    private boolean mLogging;

    public PermissionsFragment() {
    }

    public void setOnPermissionCallback(PermissionsObserver observer) {
        mObserver = observer;
    }

    public void setLogging(boolean logging) {
        mLogging = logging;
    }

    void log(String message) {
        if (mLogging) {
            Log.i(TAG, message);
        }
    }

    public boolean containsPermission(String permission) {
        return mRequesting.contains(permission);
    }

    public void addPermission(String permission) {
        mRequesting.add(permission);
    }

    void requestPermissions(String[] permissions) {
        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
    }

    boolean isGranted(String permission) {
        // Calls getActivity(), so the fragment must be attached to an activity.
        return getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    boolean isRevoked(String permission) {
        return getActivity().getPackageManager().isPermissionRevokedByPolicy(permission, getActivity().getPackageName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Requests made with another code are left to the superclass alone.
        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            return;
        }
        // Kept here: onGranted/onDenied may start the next request, which sets a new observer.
        PermissionsObserver observer = mObserver;
        boolean allGranted = true;
        StringBuilder denied = new StringBuilder();
        for (int i = 0; i < permissions.length; i++) {
            String name = permissions[i];
            log("onRequestPermissionsResult  " + name);
            mRequesting.remove(name);
            // A missing result counts as denied; with two permissions and an empty grantResults,
            // both are denied and denied ends up "a,b".
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                allGranted = false;
                // The comma goes only between names, so A and C denied out of A, B, C gives "A,C".
                if (denied.length() > 0) {
                    denied.append(",");
                }
                denied.append(name);
            }
            if (observer != null) {
                // The rationale flag is read at the moment each result is handled.
                observer.onNext(new Permission(name, granted, shouldShowRequestPermissionRationale(name)));
            }
        }
        // With no observer the pending set is still cleared above, but no callback runs.
        if (observer == null) {
            return;
        }
        if (allGranted) {
            observer.onGranted();
        } else {
            observer.onDenied();
        }
        observer.onComplete(denied.toString());
    }
}
