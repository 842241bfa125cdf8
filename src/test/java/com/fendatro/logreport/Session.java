package com.fendatro.logreport;

import android.app.Activity;
import android.os.Looper;

import com.fendatro.SDK;
import com.fendatro.reporter.TaskMaker;
import com.fendatro.sdk.API;
import com.fendatro.sdk.model.LoginReturn;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.standin.GameServer;
import com.fendatro.testing.RecordingCallBack;
import com.fendatro.testing.TestEnv;

import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The reporting tests' start: the SDK started as the app starts it (privacy flow off), and logins
 * with sessions the stand-in server issued, handed to SDK.loginResult as LoginControl does.
 */
public final class Session {
    public final GameServer server;
    public final Activity activity;

    private Session(GameServer server, Activity activity) {
        this.server = server;
        this.activity = activity;
    }

    /** The server is already started (TestEnv.start) and may carry changed do=update settings. */
    public static Session start(GameServer server) {
        server.updateInfo.remove("privacy_agreement_config");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingCallBack game = new RecordingCallBack();
        API.getInstance().initSDK(activity, null, game);
        TestEnv.await("onInitResult", () -> !game.inits.isEmpty());
        return new Session(server, activity);
    }

    /** Registers the account if new, logs in over the wire, and passes the answer to the SDK. */
    public LoginReturn login(String uname) {
        GameServer.Account a = server.accounts.get(uname);
        if (a == null) a = server.register(uname, "pw123456", "test-device");
        BaseInfo.tempPhpsessid = server.openSession(a);
        LoginReturn lr = TestEnv.login(uname, "pw123456");
        SDK.getInstance().loginResult(lr);
        return lr;
    }

    /** Logout as the user center reports it. */
    public void logout() {
        SDK.getInstance().onResult(8, "logout");
    }

    /** Lets the reporter thread's clock run on (its timers) and waits for what it then posts. */
    public static void reporterTime(long seconds) {
        shadowOf(TaskMaker.getInstance().getThreadWork().getLooper()).idleFor(Duration.ofSeconds(seconds));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the reporter thread has handled everything due now. */
    public static void reporterIdle() {
        shadowOf(TaskMaker.getInstance().getThreadWork().getLooper()).idle();
    }
}
