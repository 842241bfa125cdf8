/*
 * Drives the SDK's exit flow for a logged-in session with the floating ball showing: API.exit
 * shows an exit dialog, and the test presses each of its two buttons in turn. A fresh session is
 * made for each test in setUp, and the exit helper waits for the dialog before returning it, so
 * every button press acts on a dialog that is already on screen.
 */
package com.fendatro.sdk.dialog;

import com.fendatro.sdk.API;
import com.fendatro.sdk.floatView.BallSession;
import com.fendatro.sdk.floatView.FloatView;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.testing.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The exit dialog the SDK shows when the game gave no callback to take the exit itself. */
@RunWith(RobolectricTestRunner.class)
public class ExitDiglogTest {
    private BallSession s;

    @Before
    public void setUp() throws Exception {
        s = new BallSession(TestEnv.start(), false);
        // Login must come before exit, because the assertions below expect the floating ball to be
        // showing.
        s.login("player01");
    }

    private ExitDiglog exit() {
        API.getInstance().exit(s.activity);
        // settle lets the main looper run so the dialog can be added before it is looked up by its
        // tag; assertNotNull fails the test if exit showed nothing.
        TestEnv.settle(20);
        ExitDiglog d = s.dialog("exitDiglog");
        assertNotNull(d);
        return d;
    }

    @Test
    public void cancelOnlyClosesAndConfirmRemovesTheBallAndFinishesTheGame() {
        ExitDiglog d = exit();
        d.getView().findViewById(RUtils.getResId("id", "fendatro_exit_cencal")).performClick();
        TestEnv.settle(20);
        // Cancel only removes the dialog: the ball keeps showing and the activity is not
        // finishing.
        assertFalse(d.isAdded());
        assertTrue(FloatView.getInstance().isShowing());
        assertFalse(s.activity.isFinishing());

        // A second exit call is needed because cancel removed the first dialog; confirm then hides
        // the ball and finishes the activity.
        exit().getView().findViewById(RUtils.getResId("id", "fendatro_exit_sure")).performClick();
        TestEnv.settle(20);
        assertFalse(FloatView.getInstance().isShowing());
        assertTrue(s.activity.isFinishing());
    }
}
