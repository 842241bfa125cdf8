package com.fendatro.testing;

import android.os.HandlerThread;
import android.os.Looper;

import com.fendatro.SDK;
import com.fendatro.sdk.model.LoginReturn;
import com.fendatro.sdk.net.http.CallBackAdapter;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.utils.Constants;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.standin.GameServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every test starts from: the stand-in server running with fresh state, and the SDK's static
 * state (singletons, BaseInfo, domains) as a new process has it, with the app's ids set the way
 * ControlCenter.initPlatform sets them.
 */
public final class TestEnv {
    /** Classes whose static fields tests change; restored to their first-seen values. */
    private static final String[] STATEFUL = {
            "com.fendatro.SDK", "com.fendatro.DoMain", "com.fendatro.Constants", "com.fendatro.sdk.API",
            "com.fendatro.logreport.LogReportUtils", "com.fendatro.sdk.Okhttp.OkHttpManger",
            "com.fendatro.sdk.net.status.BaseInfo", "com.fendatro.sdk.net.service.BaseService",
            "com.fendatro.sdk.utils.Constants", "com.fendatro.sdk.utils.IsFastClickUtils",
            "com.fendatro.sdk.widget.LoadingDialog", "com.fendatro.sdk.LoginControl", "com.fendatro.sdk.ControlCenter",
            "com.fendatro.sdk.floatView.FloatView", "com.fendatro.sdk.floatView.FloatViewOntouch",
            "com.fendatro.sdk.dialog.MsgDialog", "com.fendatro.sdk.dialog.UserCenterDialog",
            "com.fendatro.sdk.dialog.ShowDefaultDialog", "com.fendatro.sdk.dialog.RegisterQuickDialog",
            "com.fendatro.sdk.dialog.AuthenticationNoticeDialogn", "com.fendatro.sdk.permission.PermissionManager",
            "com.fendatro.reporter.Reporter", "com.fendatro.reporter.TaskMaker", "com.fendatro.reporter.TaskUser",
            "com.fendatro.reporter.constant.ReporterConstant",
            "com.fendatro.sdk.versionupdates.DownloadManagerUtils",
            "com.fendatro.connect.ConnectSDK", "com.fendatro.plugin.PayPlugin", "com.fendatro.alipay.MobileSecurePayer",
            "com.fendatro.sdk.utils.crash.CrashUtil", "com.x5.x5webview.X5Manager", "com.fendatro.cache.WebviewCacheUtils",
            "com.fendatro.sdk.utils.oauth.OauthCheckImp", "com.fendatro.sdk.utils.oauth.OauthCheckUtil",
            "com.fendatro.sdk.login.RegisterConstant",
            "com.bytedance.applog.GameReportHelper",
            "com.alipay.sdk.app.PayTask", "de.greenrobot.event.EventBus",
    };
    /** Shared objects whose first-seen value is not enough: each test gets a new one. */
    private static final String[] RENEWED = {"com.fendatro.reporter.util.BusObserver"};
    /**
     * Keyed by field and filled only on the first start(), so every later test returns to the
     * values first seen.
     */
    private static final Map<Field, Object> SNAPSHOT = new HashMap<>();
    private static boolean snapshotTaken;

    private TestEnv() {
    }

    public static GameServer start() throws Exception {
        // Must run before the ids below are set, or the restore would put BaseInfo back to its
        // snapshot and undo them.
        restoreStatics();
        // The account history file's path is fixed at class load, so it outlives a test's storage.
        new File(Constants.ACCOUNT_FILE_PATH).delete();
        GameServer server = GameServer.start();
        // Clears accounts and requests left on the server by earlier tests.
        server.reset();
        // Set after the restore, which may have replaced the SDK singleton.
        SDK.getInstance().application = RuntimeEnvironment.getApplication();
        BaseInfo.gAppId = "491";
        BaseInfo.gAppKey = "wz491ynyhappkey";
        BaseInfo.gChannelId = "1";
        return server;
    }

    /** Logs the account in with do=login, as the login views send it, and returns the answer. */
    public static LoginReturn login(String uname, String pwd) {
        // One-element array so the anonymous callback can hand its result back out.
        final LoginReturn[] got = new LoginReturn[1];
        HttpUtils.getInstance().postBASE_URL().addDo("login").addParams("uname", uname).addParams("pwd", pwd)
                .addParams("type", "1").build().execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                    @Override
                    protected void onNext(LoginReturn lr) {
                        got[0] = lr;
                    }
                });
        // The answer is delivered through the main looper, so the looper has to be run while
        // waiting, not just slept on.
        await("login answer", () -> got[0] != null);
        return got[0];
    }

    /** Runs the main looper until the condition holds (async answers arrive on it), or fails. */
    public static void await(String what, BooleanSupplier condition) {
        if (!runMainLooper(10000, condition)) fail("timed out waiting for " + what);
    }

    /** Idles the main looper for a while so that anything pending runs. */
    public static void settle(long millis) {
        // The stop condition is never true, so this always runs the full time.
        runMainLooper(millis, () -> false);
    }

    /** Idles the main looper every 10 ms for up to millis (real time); true once stop holds. */
    private static boolean runMainLooper(long millis, BooleanSupplier stop) {
        // Wall-clock time, not the looper's clock; idle() only runs tasks that are already due, so
        // delayed tasks stay pending.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (stop.getAsBoolean()) return true;
            try {
                // Leaves time for network and worker threads to post their results before the next
                // idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** A dropped singleton's worker threads and timers would go on posting into later tests. */
    private static void stopThreads(Object singleton) throws IllegalAccessException {
        // Only SDK objects are searched; library and platform objects are left alone.
        if (singleton == null || !singleton.getClass().getName().startsWith("com.fendatro")) return;
        for (Field f : singleton.getClass().getDeclaredFields()) {
            // Only the singleton's own instance fields; static fields are dealt with by
            // restoreStatics.
            if (Modifier.isStatic(f.getModifiers())) continue;
            if (HandlerThread.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                HandlerThread thread = (HandlerThread) f.get(singleton);
                if (thread != null) thread.quit();
            } else if (Timer.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                Timer timer = (Timer) f.get(singleton);
                if (timer != null) timer.cancel();
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static synchronized void restoreStatics() throws Exception {
        // The first call only records. From the second call on, values are stopped and put back.
        boolean first = !snapshotTaken;
        snapshotTaken = true;
        for (String name : STATEFUL) {
            Class<?> c;
            try {
                c = Class.forName(name);
            } catch (ClassNotFoundException e) {
                // A class that cannot be loaded is skipped, so the list may name classes this
                // build does not contain.
                continue;
            }
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || f.isSynthetic()) continue;
                f.setAccessible(true);
                Object value = f.get(null);
                // Threads are stopped before the value is dropped, never on the first call, when
                // no test has run yet.
                if (!first) stopThreads(value);
                if (value != null && Arrays.asList(RENEWED).contains(value.getClass().getName())) {
                    // Needs a no-argument constructor. Renewed on every call, the first too, and
                    // never snapshotted.
                    f.set(null, value.getClass().getDeclaredConstructor().newInstance());
                    continue;
                }
                // Collections are copied when first seen, because the live one changes later.
                // Afterwards they are refilled in place, so final collections and anyone holding
                // the same instance see the restored contents.
                if (first) {
                    SNAPSHOT.put(f, value instanceof Collection ? new ArrayList<>((Collection) value) : value);
                } else if (value instanceof Collection && SNAPSHOT.get(f) instanceof List) {
                    ((Collection) value).clear();
                    ((Collection) value).addAll((List) SNAPSHOT.get(f));
                } else if (!Modifier.isFinal(m)) {
                    // Final fields that are not collections cannot be set and keep their current
                    // value.
                    f.set(null, SNAPSHOT.get(f));
                }
            }
        }
    }
}
