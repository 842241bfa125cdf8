// Stand-in for android.support.v4.content.ContextCompat from the old Android support library,
// which isn't part of this build. It hands the call on to the platform API it wraps.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

/**
 * Permission check for any context.
 */
public class ContextCompat {

    /**
     * No null check, unlike the support library, which throws IllegalArgumentException.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
