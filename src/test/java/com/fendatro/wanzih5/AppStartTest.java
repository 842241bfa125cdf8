/*
 * Builds SplashActivity under Robolectric and checks its launch sequence. It first asks for all of
 * Constants.PERMISSIONS with request code 1. Once they are granted, it creates the webview_cache
 * directory and starts MainActivity only after the main looper's clock has moved on by a second,
 * then finishes itself. A refusal instead shows an AlertDialog whose positive button asks again
 * with code 1 and opens nothing. Each test starts from TestEnv.start, and permission results are
 * fed in by calling onRequestPermissionsResult directly.
 */
package com.fendatro.wanzih5;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;

import com.fendatro.sdk.utils.Constants;
import com.fendatro.testing.TestEnv;
import com.fendatro.wanzih5.activity.MainActivity;
import com.fendatro.wanzih5.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's screen: permissions first, then the web cache and the X5 stand-in, then the game
 * screen a second later.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestEnv.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * An array of n zeros; 0 is PackageManager.PERMISSION_GRANTED, so every entry counts as
     * granted.
     */
    private static int[] granted(int n) {
        return new int[n];
    }

    @Test
    public void splashAsksForPermissionsThenOpensTheGameScreen() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // Checks that the llGame background was created from the splashbg drawable.
        assertEquals(R.drawable.splashbg, shadowOf(((LinearLayout) splash.findViewById(R.id.llGame)).getBackground()).getCreatedFromResId());

        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Constants.PERMISSIONS.length, request.requestedPermissions.length);
        // getNextStartedActivity removes what it returns, so this clears any start made during
        // setup, and the null check below sees only what follows the grant.
        shadowOf(splash).getNextStartedActivity();
        // The grant is also made at app level, so permission checks made by the code agree with
        // the result array passed in.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        splash.onRequestPermissionsResult(1, request.requestedPermissions, granted(request.requestedPermissions.length));
        // idle() runs only tasks already due on Robolectric's clock, so after 50 ms of real time
        // the one-second start is still pending.
        TestEnv.settle(50);
        assertNull("not before a second", shadowOf(splash).getNextStartedActivity());
        assertTrue(new File(app.getCacheDir(), "webview_cache").isDirectory());

        // idleFor moves the clock on by 1000 ms, which runs the delayed start of MainActivity.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** A refusal keeps the splash up with the list of what is missing; the next grant goes on. */
    @Test
    public void refusedPermissionsAreAskedForAgain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // -1 is PackageManager.PERMISSION_DENIED; the dialog's message lists the permissions that
        // are still missing.
        splash.onRequestPermissionsResult(1, asked, new int[]{-1, -1, -1});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("获取手机信息权限"));
        // READ_PHONE_STATE is granted on both the activity and the app shadow before the click, so
        // the checks the click makes see it as held.
        shadowOf(splash).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Clears earlier starts, so the null check below covers only what the positive button
        // does.
        shadowOf(splash).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The system can still prompt, so the app asks again (code 1) rather than open the settings.
        assertEquals(1, shadowOf(splash).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        shadowOf(app).grantPermissions(Constants.PERMISSIONS);
        splash.onRequestPermissionsResult(1, Constants.PERMISSIONS, granted(Constants.PERMISSIONS.length));
        // 1100 ms gives a margin past the one-second delay before MainActivity must have started.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
