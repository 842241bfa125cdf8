package com.fendatro.wanzih5;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendatro.standin.GameServer;
import com.fendatro.wanzih5.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn -q test -Dtest=RunApp): runs the app as its host would. It starts the
 * stand-in game server, launches SplashActivity as the home screen does, and does only the host's
 * part: grants the permissions the app asks for, starts the activities the app starts and runs the
 * main looper. It prints each screen it reaches and saves a picture of the last one to
 * target/runapp.png. It taps nothing: what the user does is left to the user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    /**
     * The activity the host works on. Only an explicitly started activity replaces it; one that
     * finishes stays current.
     */
    private Activity current;
    /**
     * Empty, so the first call to printScreen always prints.
     */
    private String lastScreen = "";

    @Test
    public void run() throws Exception {
        // Started first, so the server is up before any code of the app runs.
        GameServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        current = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The loop stops after 4 seconds with no host step and no screen change, or after 60
        // seconds in all. Each change restarts the 4 seconds.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 60000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 4000) {
            // Moves the main looper's clock on by 100 ms and runs what falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Real time for other threads, which the looper clock does not move.
            Thread.sleep(20);
            // A single | runs both calls on every pass. With || a host step would hide that pass's
            // screen change.
            if (hostStep() | printScreen()) quietSince = System.currentTimeMillis();
        }
        saveScreenshot(new File("target/runapp.png"));
        System.out.println("[RunApp] last screen saved to target/runapp.png");
    }

    /** The host's part: answer permission prompts with a grant, start what the app starts. */
    private boolean hostStep() {
        ShadowActivity shadow = shadowOf(current);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The last request stays readable after it is answered. The granted check keeps it from
        // being answered again.
        if (request != null && !granted(request.requestedPermissions)) {
            grant(request.requestedPermissions);
            System.out.println("[RunApp] " + current.getClass().getSimpleName() + " asked for " + String.join(", ", request.requestedPermissions) + ": granted");
            // A zeroed array means every permission is granted, as PERMISSION_GRANTED is 0.
            current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
            return true;
        }
        // Each call takes one started intent off the queue, so one is handled per step.
        Intent next = shadow.getNextStartedActivity();
        if (next == null) return false;
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            // A fragment's request: the system prompt answers the fragment that asked.
            String[] names = next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            // The activity's own requests come this way too, and are answered above.
            if (granted(names)) return true;
            grant(names);
            System.out.println("[RunApp] " + current.getClass().getSimpleName() + " asked for " + String.join(", ", names) + ": granted");
            for (Fragment f : current.getFragmentManager().getFragments()) {
                if (f.getView() == null && !(f instanceof DialogFragment)) {
                    f.onRequestPermissionsResult(42, names, new int[names.length]);
                }
            }
            return true;
        }
        if (next.getComponent() != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                System.out.println("[RunApp] cannot start " + next);
            }
        } else {
            System.out.println("[RunApp] the app asked the system for " + next);
        }
        return true;
    }

    /** Whether the host has granted them already (a request it answered). */
    private static boolean granted(String[] permissions) {
        // An empty list counts as granted.
        for (String p : permissions) {
            if (RuntimeEnvironment.getApplication().checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    private static void grant(String[] permissions) {
        // Granted to the application, which is where granted() reads it back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Prints the activity and the dialogs open on it when that changes. */
    private boolean printScreen() {
        // Keeps insertion order, and prints a line that two dialogs share only once.
        Set<String> parts = new LinkedHashSet<>();
        parts.add("screen " + current.getClass().getSimpleName());
        for (Fragment f : current.getFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                parts.add("dialog " + f.getClass().getSimpleName() + " \"" + firstText(((DialogFragment) f).getDialog().getWindow().getDecorView()) + "\"");
            }
        }
        // This holds dialogs shown at any time, so the isShowing check drops closed ones.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && d.getOwnerActivity() == null) {
                parts.add("dialog AlertDialog \"" + firstText(d.getWindow().getDecorView()) + "\"");
            }
        }
        String screen = String.join(" | ", parts);
        // An unchanged screen returns false and does not restart the quiet time.
        if (screen.equals(lastScreen)) return false;
        lastScreen = screen;
        System.out.println("[RunApp] " + screen);
        return true;
    }

    /**
     * Depth-first: the text of the first shown, non-empty TextView, or an empty string if there is
     * none.
     */
    private static String firstText(View view) {
        if (view instanceof TextView && ((TextView) view).length() > 0 && view.isShown()) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) return text;
            }
        }
        return "";
    }

    /** The activity's window with the open dialogs' windows centred over it. */
    private void saveScreenshot(File file) throws Exception {
        View root = current.getWindow().getDecorView();
        // At least 1 by 1, because createBitmap throws on a zero width or height, as with a view
        // never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        List<View> windows = new ArrayList<>();
        for (Fragment f : current.getFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                windows.add(((DialogFragment) f).getDialog().getWindow().getDecorView());
            }
        }
        for (View w : windows) {
            // Saved and restored so that each dialog's offset starts from the origin.
            canvas.save();
            // Centres the dialog: a 900x600 dialog over a 1080x1920 window is drawn at (90, 660).
            canvas.translate((root.getWidth() - w.getWidth()) / 2f, (root.getHeight() - w.getHeight()) / 2f);
            w.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
