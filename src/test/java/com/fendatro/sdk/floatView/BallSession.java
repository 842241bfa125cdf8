package com.fendatro.sdk.floatView;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendatro.DoMain;
import com.fendatro.sdk.API;
import com.fendatro.sdk.LoginControl;
import com.fendatro.sdk.dialog.UserCenterDialog;
import com.fendatro.sdk.model.LoginReturn;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.standin.GameServer;
import com.fendatro.testing.RecordingCallBack;
import com.fendatro.testing.TestEnv;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * The user-center tests' start: the SDK started on a plain activity, a player logged in over the
 * wire and handed on as the login views do; helpers to touch the ball and pick list rows.
 */
public final class BallSession {
    public final GameServer server;
    public final Activity activity;
    private final RecordingCallBack game = new RecordingCallBack();
    /** What the game's onLogoutResult got. */
    public final List<Integer> logouts = game.logouts;

    /**
     * Init skips the agreement; BaseInfo.initialation then gets its config back from a real
     * do=update answer, as after the agreement flow. Without a callback SDK.exit shows ExitDiglog.
     */
    public BallSession(GameServer server, boolean withCallback) {
        this.server = server;
        // Taken out so init skips the agreement flow; it is put back before do=update, so
        // BaseInfo.initialation ends up with the full config.
        Object agreement = server.updateInfo.remove("privacy_agreement_config");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        API.getInstance().initSDK(activity, null, withCallback ? game : null);
        // With a callback, init is over when onInitResult was recorded; without one, the only sign
        // is BaseInfo.initialation being set.
        TestEnv.await("SDK init", () -> withCallback ? !game.inits.isEmpty() : BaseInfo.initialation != null);
        server.updateInfo.put("privacy_agreement_config", agreement);
        // Cleared so the await below sees the do=update answer, not the one left by init.
        BaseInfo.initialation = null;
        DoMain.getInstance().doMain(activity, (ok, t) -> BaseInfo.initialation = t);
        TestEnv.await("do=update", () -> BaseInfo.initialation != null);
    }

    /** Registers the account, logs in with do=login and goes on as a login view does. */
    public void login(String uname) {
        server.register(uname, "pw123456", "test-device");
        LoginReturn lr = TestEnv.login(uname, "pw123456");
        LoginControl.getInstance().startFloatViewService(activity, lr, "pw123456", true, "1", false);
        // Exactly one loginInitConfig request; a second would mean the service started twice.
        TestEnv.await("loginInitConfig", () -> server.requests("loginInitConfig").size() == 1);
        TestEnv.settle(100);
    }

    /** Taps the ball and returns the user center it opens. */
    public UserCenterDialog openUserCenter() {
        tapBall();
        UserCenterDialog uc = dialog("userCenterDialog");
        assertNotNull("user center shown", uc);
        return uc;
    }

    @SuppressWarnings("unchecked")
    public <T extends DialogFragment> T dialog(String tag) {
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    public static ImageView ball() {
        return (ImageView) find(FloatView.getInstance().getContentView(), "img_floatwindows");
    }

    public static ImageView ballDot() {
        return (ImageView) find(FloatView.getInstance().getContentView(), "img_reddot");
    }

    /** One touch event on the ball at raw screen coordinates, as the window delivers it. */
    public static void touch(int action, int x, int y) {
        // Down and event times are 0 for every event, and with no offset the raw coordinates equal
        // x and y. The event is recycled after dispatch and must not be kept.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        ball().dispatchTouchEvent(e);
        e.recycle();
        TestEnv.settle(20);
    }

    /** A tap on the ball (press and release in place). */
    public static void tapBall() {
        // Down and up at one point with no move between them, so the ball sees a tap, not a drag.
        touch(MotionEvent.ACTION_DOWN, 5, 300);
        touch(MotionEvent.ACTION_UP, 5, 300);
    }

    public static View find(View root, String id) {
        // Ids are looked up by name at run time through RUtils.
        return root.findViewById(RUtils.getResId("id", id));
    }

    public static View find(DialogFragment d, String id) {
        return find(d.getView(), id);
    }

    public static String text(View root, String id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    /** The dialog's list with that id. */
    public static ListView list(DialogFragment d, String id) {
        return (ListView) find(d, id);
    }

    /** The row texts of a list whose rows hold the TextView id (rows bound by its adapter, as shown). */
    public static List<String> rows(ListView list, String textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter bind a fresh row per position, so the texts
            // follow the adapter's data, not what the list has laid out.
            texts.add(text(list.getAdapter().getView(i, null, list), textId));
        }
        return texts;
    }

    /** The row of the list whose TextView id reads the text, bound as it is shown now. */
    public static View row(ListView list, String textId, String text) {
        // indexOf takes the first match, so of two rows with the same text the first is used.
        int i = rows(list, textId).indexOf(text);
        if (i < 0) fail("no row " + text + " in " + rows(list, textId));
        return list.getAdapter().getView(i, null, list);
    }

    /** Clicks the row of the list whose TextView id reads the text. */
    public static void clickRow(ListView list, String textId, String text) {
        int i = rows(list, textId).indexOf(text);
        // row() fails first when the text is missing, so i is never -1 here.
        list.performItemClick(row(list, textId, text), i, list.getItemIdAtPosition(i));
        TestEnv.settle(20);
    }

    /** Picks a user-center row by its text. */
    public static void pick(UserCenterDialog uc, String text) {
        clickRow(list(uc, "fendatro_user_center_lv"), "fendatro_account_tv", text);
    }

    /** The user-center row's red dot. */
    public static int rowDot(UserCenterDialog uc, String text) {
        return find(row(list(uc, "fendatro_user_center_lv"), "fendatro_account_tv", text), "fendatro_account_reddot_iv").getVisibility();
    }
}
