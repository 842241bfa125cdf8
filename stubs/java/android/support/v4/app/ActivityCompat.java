// Stand-in for android.support.v4.app.ActivityCompat from the old Android support library, which
// isn't part of this build. It hands the calls on to the platform APIs it wraps.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

/**
 * Permission helpers for activities.
 */
public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /**
     * Calls the activity directly, unlike the support library, which returns false below API 23.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
