/*
 * Drives the permission prompt: init asks for missing permissions, the activity forwards the
 * system result to onRequestPermissionsResult and the return from settings to onActivityForResult.
 * The listener saved on a result is the one onActivityForResult later calls, and onDestroy drops
 * it and the dialog.
 */
package com.fendatro.sdk.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.fendatro.sdk.utils.CheckNeedPermissionStateUtils;
import com.fendatro.sdk.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The splash screen's permission gate: asks for the permissions in Constants.PERMISSIONS with
 * request code 1 and keeps asking, or sends the user to the app's settings, until all are granted.
 */
public class PermissionManager {
    private static final int REQUEST_CODE = 1;
    /**
     * Created on the first getDefault call, with no locking.
     */
    private static PermissionManager instance;
    private PermissionListener listener;
    private AlertDialog dialog;

    public static PermissionManager getDefault() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        requestMissing(activity);
    }

    public boolean isNeedrequestPermissons(Activity activity) {
        return CheckNeedPermissionStateUtils.checkNeedPermissionState(activity);
    }

    private void requestMissing(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : Constants.PERMISSIONS) {
            // Only ungranted permissions are requested; when all are granted no request is made,
            // so no result callback follows.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionListener listener) {
        // Stored for onActivityForResult, which has no listener parameter; requestCode,
        // permissions and grantResults are not read, the state is re-checked directly.
        this.listener = listener;
        if (!isNeedrequestPermissons(activity)) {
            listener.onAllPermissionGranted();
            return;
        }
        // Once the system stops showing its prompt (denied with "don't ask again") only the
        // settings page can grant the permissions.
        boolean canAsk = false;
        // canAsk is true if at least one missing permission may still be prompted; then the button
        // asks again, otherwise it opens the app's settings page.
        for (String permission : Constants.PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && activity.shouldShowRequestPermissionRationale(permission)) {
                canAsk = true;
            }
        }
        final boolean askAgain = canAsk;
        // Not cancelable, so the user must press the button; each result callback builds a new
        // dialog and replaces the stored reference.
        dialog = new AlertDialog.Builder(activity)
                .setMessage(CheckNeedPermissionStateUtils.getNeedPermissionMsg(activity))
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (askAgain) {
                            requestMissing(activity);
                        } else {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                            // Uses REQUEST_CODE so onActivityForResult recognises the return from
                            // settings.
                            activity.startActivityForResult(intent, REQUEST_CODE);
                        }
                    }
                })
                .show();
    }

    /**
     * Back from the settings page: go on if everything is granted now, else ask again.
     */
    public void onActivityForResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Other request codes belong to other flows and are ignored.
        if (requestCode != REQUEST_CODE) return;
        if (!isNeedrequestPermissons(activity)) {
            // listener is null if no permission result arrived yet or onDestroy ran, and then
            // nothing is called.
            if (listener != null) listener.onAllPermissionGranted();
        } else {
            requestMissing(activity);
        }
    }

    public void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Clears the references so a later onActivityForResult calls no stale listener.
        dialog = null;
        listener = null;
    }
}
