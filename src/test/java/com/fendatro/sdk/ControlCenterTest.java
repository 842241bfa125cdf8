/*
 * Drives ControlCenter's public calls against the in-process game server. initPlatform must run
 * first, since it is what fills BaseInfo's app id, key and channel. An auto-login with a freshly
 * registered account then gives the game its account name and user id. The orientation switch
 * follows, and last comes CrashUtil's setup, which replaces the JVM's default uncaught-exception
 * handler.
 */
package com.fendatro.sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.fendatro.sdk.dialog.LoginUi;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.utils.crash.CrashUtil;
import com.fendatro.standin.GameServer;
import com.fendatro.testing.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

/**
 * ControlCenter's public calls for the game, and the crash capture CrashUtil wraps.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlCenterTest {

    @Test
    public void publicCalls() throws Exception {
        GameServer server = TestEnv.start();
        LoginUi ui = LoginUi.start(server);
        Activity activity = ui.activity;
        ControlCenter center = ControlCenter.getInstance();
        center.initPlatform(activity);
        assertEquals("491", BaseInfo.gAppId);
        assertEquals(GameServer.APP_KEY, BaseInfo.gAppKey);
        assertEquals("1", BaseInfo.gChannelId);

        GameServer.Account account = server.register("wz_cc01", "pw123456", "");
        // getUserID stays null until a login's user has reached the game. The awaitUser after
        // autoLogin is what makes the following reads valid.
        assertNull("no user id before the game has the user", center.getUserID());
        center.autoLogin(activity, account.uname, account.pwd, false, "1", "");
        ui.awaitUser();
        assertEquals("wz_cc01", center.getAccount(activity));
        assertEquals(account.uid, center.getUserID());

        // 1 selects sensor landscape and 0 sensor portrait, as the two asserts pin down.
        center.setScreenOrientation(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, BaseInfo.screenOrientation);
        center.setScreenOrientation(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, BaseInfo.screenOrientation);

        // The handler in place before CrashUtil's setup is kept so the finally block can put it
        // back. Without that, later tests in the same JVM would run under CrashUtil's handler.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            CrashUtil.getInstance().init(RuntimeEnvironment.getApplication());
            CrashUtil.getInstance().setOaid("oaid-1");
            CrashUtil.getInstance().report();
            assertNotSame(before, Thread.getDefaultUncaughtExceptionHandler());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
