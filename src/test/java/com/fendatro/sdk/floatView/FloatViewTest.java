/*
 * Checks the floating ball that LoginControl shows after a login. Tests drive touch events into
 * the ball's ImageView, then read the popup window's layout position and the ball's size, dot and
 * drawable. Each test builds a fresh BallSession with a game callback and logs a player in over
 * the local server. Positions are asserted in pixels against the screen size read in setUp, and
 * sizes are converted from dp with RUtils.dip2px. The idle shrink is observed by polling until the
 * ball is 30 dp wide.
 */
package com.fendatro.sdk.floatView;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.fendatro.demo.eventbus.CustomRedDotEvent;
import com.fendatro.demo.eventbus.MsgRedDotEvent;
import com.fendatro.demo.eventbus.RedDotInFloatViewEvent;
import com.fendatro.sdk.dialog.UserCenterDialog;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.standin.LoginRoutes;
import com.fendatro.testing.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;

import static com.fendatro.sdk.floatView.BallSession.ball;
import static com.fendatro.sdk.floatView.BallSession.ballDot;
import static com.fendatro.sdk.floatView.BallSession.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floating ball after login: where it sits, drag and snap, the idle shrink, its red dot and icon. */
@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {
    private BallSession s;
    private int screenW;
    private int screenH;

    @Before
    public void setUp() throws Exception {
        s = new BallSession(TestEnv.start(), true);
        screenW = RUtils.getScreenWidth(s.activity);
        screenH = RUtils.getScreenHeight(s.activity);
    }

    /** The popup window's position {x, y}. */
    private static int[] at() {
        // The root view's layout params are the window's WindowManager.LayoutParams, whose x and y
        // place the popup on screen.
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) FloatView.getInstance().getContentView().getRootView().getLayoutParams();
        return new int[]{p.x, p.y};
    }

    private int dp(int v) {
        return RUtils.dip2px(s.activity, v);
    }

    private void awaitSmall() {
        // The ball is 50 dp wide at full size and 30 dp once idle. Waiting for the 30 dp width is
        // how the tests detect the shrink.
        TestEnv.await("the idle ball shrinking", () -> ball().getLayoutParams().width == dp(30));
    }

    @Test
    public void ballStartsAtTheLeftEdgeFollowsADragSnapsRightAndShrinksWhenIdle() {
        s.login("player01");
        assertTrue(FloatView.getInstance().isShowing());
        assertEquals(0, at()[0]);
        assertEquals(screenH / 2, at()[1]);
        assertEquals(dp(50), ball().getLayoutParams().width);
        assertEquals(View.GONE, ballDot().getVisibility());
        assertEquals(RUtils.getResId("drawable", "fendatro_toolbar_normalbtn"), shadowOf(ball().getDrawable()).getCreatedFromResId());

        // Worked drag: a press at (10, 240) then a move to (200, 300) is a delta of (190, 60). The
        // window therefore moves from (0, screenH/2) to (190, screenH/2 + 60).
        touch(MotionEvent.ACTION_DOWN, 10, 240);
        touch(MotionEvent.ACTION_MOVE, 200, 300);
        assertEquals(190, at()[0]);
        assertEquals(screenH / 2 + 60, at()[1]);
        touch(MotionEvent.ACTION_UP, 200, 300);
        // On release at x 190 the window docks to the right edge at screenW - dp(50), and y keeps
        // its dragged value.
        assertEquals(screenW - dp(50), at()[0]);
        assertEquals(screenH / 2 + 60, at()[1]);
        // From the right edge a drag follows the finger.
        touch(MotionEvent.ACTION_DOWN, 200, 300);
        touch(MotionEvent.ACTION_MOVE, 180, 300);
        // Pressing at x 200 and moving to 180 is a delta of -20. It is applied to the docked x,
        // not taken from the finger's raw position.
        assertEquals(screenW - dp(50) - 20, at()[0]);
        touch(MotionEvent.ACTION_UP, 180, 300);

        long t0 = System.currentTimeMillis();
        awaitSmall();
        // The 2.5 s bound checks that the shrink is delayed rather than immediate, without
        // depending on exact timer timing.
        assertTrue("shrinks after 3 s", System.currentTimeMillis() - t0 > 2500);
        // At 30 dp wide and docked right, an x greater than screenW - dp(30) means part of the
        // ball lies past the screen edge.
        assertTrue("docked right it is partly hidden", at()[0] > screenW - dp(30));
    }

    @Test
    public void tapOnTheSmallBallOnlyGrowsItAndADragStaysOnScreen() {
        s.login("player01");
        awaitSmall();
        BallSession.tapBall();
        // A tap on the shrunk ball restores the 50 dp width and opens no user center. A tap at
        // full size is what BallSession.openUserCenter relies on to open it.
        assertEquals(dp(50), ball().getLayoutParams().width);
        assertNull(s.dialog("userCenterDialog"));

        touch(MotionEvent.ACTION_DOWN, 5, 300);
        // Moving the finger up by 700 px would take the window above the top of the screen, so y
        // is clamped to 0.
        touch(MotionEvent.ACTION_MOVE, 5, -400);
        assertEquals(0, at()[1]);
        touch(MotionEvent.ACTION_MOVE, 100, 2000);
        // A move far below the screen clamps y to screenH - dp(50), keeping the whole 50 dp ball
        // visible.
        assertEquals(screenH - dp(50), at()[1]);
        touch(MotionEvent.ACTION_UP, 100, 2000);
        // Released near the left edge, the window docks to x 0 and keeps the clamped y.
        assertEquals(0, at()[0]);
        assertEquals(screenH - dp(50), at()[1]);
    }

    /** The heartbeat's red-dot event marks the ball and hands the customer-service dot to the user center. */
    @Test
    public void redDotEventShowsTheDotAndReachesTheUserCenter() {
        s.login("player01");
        // The assertions follow post directly, so the subscriber updates the dot during the post
        // call. The first flag is for the ball, and the customer-service event's flag is carried
        // on to the user center's row.
        EventBus.getDefault().post(new RedDotInFloatViewEvent(true, new CustomRedDotEvent(true), new MsgRedDotEvent(false)));
        assertEquals(View.VISIBLE, ballDot().getVisibility());
        // A visible dot is 20 dp wide.
        assertEquals(dp(20), ballDot().getLayoutParams().width);
        UserCenterDialog uc = s.openUserCenter();
        assertEquals(View.VISIBLE, BallSession.rowDot(uc, "客服"));

        // The one-argument event with false hides the dot again.
        EventBus.getDefault().post(new RedDotInFloatViewEvent(false));
        assertEquals(View.GONE, ballDot().getVisibility());
    }

    @Test
    public void redPacketLogoReplacesTheIconWhenTheActivityIsOn() {
        // The flag is set before login so the answers fetched during login carry the red-packet
        // activity as on.
        LoginRoutes.get().redPacketOn = true;
        s.login("player01");
        // The logo appears some time after login, so the test waits for the drawable to become a
        // bitmap. The 96 px width checks the bitmap itself, and after the shrink the ball still
        // shows it.
        TestEnv.await("the red-packet logo", () -> ball().getDrawable() instanceof BitmapDrawable);
        assertEquals(96, ((BitmapDrawable) ball().getDrawable()).getBitmap().getWidth());
        awaitSmall();
        assertTrue(ball().getDrawable() instanceof BitmapDrawable);
    }
}
