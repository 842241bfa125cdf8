package com.fendatro.testing;

import android.os.Looper;

import com.fendatro.DoMain;
import com.fendatro.SDK;
import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.Okhttp.OkHttpManger;
import com.fendatro.sdk.net.service.BaseService;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.standin.GameServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
    private static final Class<?>[] STATEFUL = {
            SDK.class, DoMain.class, LogReportUtils.class, OkHttpManger.class, BaseInfo.class, BaseService.class,
    };
    private static final Map<Field, Object> SNAPSHOT = new HashMap<>();

    private TestEnv() {
    }

    public static GameServer start() throws Exception {
        restoreStatics();
        GameServer server = GameServer.start();
        server.reset();
        SDK.getInstance().application = RuntimeEnvironment.getApplication();
        BaseInfo.gAppId = "491";
        BaseInfo.gAppKey = "wz491ynyhappkey";
        BaseInfo.gChannelId = "1";
        return server;
    }

    /** Runs the main looper until the condition holds (async answers arrive on it), or fails. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Idles the main looper for a while so that anything pending runs. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static synchronized void restoreStatics() throws Exception {
        boolean first = SNAPSHOT.isEmpty();
        for (Class<?> c : STATEFUL) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || f.isSynthetic()) continue;
                f.setAccessible(true);
                Object value = f.get(null);
                if (first) {
                    SNAPSHOT.put(f, value instanceof Collection ? new ArrayList<>((Collection) value) : value);
                } else if (value instanceof Collection && SNAPSHOT.get(f) instanceof List) {
                    ((Collection) value).clear();
                    ((Collection) value).addAll((List) SNAPSHOT.get(f));
                } else if (!Modifier.isFinal(m)) {
                    f.set(null, SNAPSHOT.get(f));
                }
            }
        }
    }
}
