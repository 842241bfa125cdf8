package com.fendatro;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fendatro.demo.eventbus.AccountChangeEvent;
import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.ControlCenter;
import com.fendatro.sdk.LoginControl;
import com.fendatro.sdk.dialog.ExitDiglog;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.Initialation;
import com.fendatro.sdk.model.LoginReturn;
import com.fendatro.sdk.model.SDKUser;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.permission.PermissionDataManager;
import com.fendatro.sdk.utils.oauth.OauthCheckUtil;

import de.greenrobot.event.EventBus;

/**
 * The SDK hub: starts the SDK (domain check, reporting, privacy flow), holds the host activity
 * and the logged-in user, and passes every result to the game's SDKCallBack on the main thread.
 */
public class SDK {
    /**
     * IDLE until init. RUNNING while the domain check and privacy flow run. DONE once the game has
     * been told. FAILED after a failed domain check, after which init starts over.
     */
    private static final int IDLE = 0;
    private static final int RUNNING = 1;
    private static final int DONE = 2;
    private static final int FAILED = 3;

    private static SDK instance;

    // Read directly by PostFormBuilder on every request.
    public Application application;
    private Activity activity;
    private SDKUser user;
    private SDKCallBack listener;
    private UserExtraData activityRoleData;
    private PermissionDataManager permissionDataManager;
    private int state = IDLE;
    /**
     * Every game callback goes through this handler, whatever thread the result came from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static SDK getInstance() {
        if (instance == null) {
            synchronized (SDK.class) {
                if (instance == null) {
                    instance = new SDK();
                }
            }
        }
        return instance;
    }

    /**
     * Runs once per successful start; a call while it runs is dropped, a call after it succeeded
     * only reports again, and a call after it failed starts over.
     */
    public void init(final Activity a, Bundle savedInstanceState, SDKCallBack callBack) {
        // The activity and callback are replaced even when the call is then dropped, so the latest
        // ones get the result.
        activity = a;
        application = a.getApplication();
        listener = callBack;
        if (state == RUNNING) return;
        if (state == DONE) {
            onInitResult();
            return;
        }
        // Set before any step below, so an init that re-enters from one of these calls is dropped.
        state = RUNNING;
        Log.init(application);
        ControlCenter.getInstance().initPlatform(a);
        // The reporters must be up before DoMain hands them its settings.
        LogReportUtils.getDefault().initLogReport(application);
        LogReportUtils.getDefault().onCreateReport(a);
        OauthCheckUtil.getInstance().init(a, new OauthCheckUtil.OauthAPICallback() {
            @Override
            public void onLoginNotify(OauthResp resp) {
                // Uses the current activity field, which login and init keep updating, not the
                // activity passed to this init.
                LoginControl.getInstance().thirdLogin(activity, resp);
            }

            @Override
            public void onLoginFail(OauthResp resp) {
                Log.e("third login fail");
            }
        });
        DoMain.getInstance().doMain(a, new DoMain.IDomainCallback() {
            @Override
            public void onFinish(final boolean success, final Initialation t) {
                // DoMain answers before it has applied the switches; go on once it has.
                post(new Runnable() {
                    @Override
                    public void run() {
                        onDomainFinish(success, t);
                    }
                });
            }
        });
    }

    private void onDomainFinish(boolean success, Initialation t) {
        if (!success) {
            // The next init starts the whole sequence again.
            state = FAILED;
            Log.e("SDK init fail");
            return;
        }
        // Stored before the game hears of the start, so later requests find the server settings.
        BaseInfo.initialation = t;
        Initialation.InfoBean.PrivacyAgreementConfigBean config = t.getInfo().getPrivacy_agreement_config();
        // With no privacy config the start completes without the agreement dialog.
        if (config == null) {
            state = DONE;
            onInitResult();
            return;
        }
        permissionDataManager = new PermissionDataManager(activity, config);
        permissionDataManager.setPermissionListern(new PermissionDataManager.PermissionListern() {
            @Override
            public void onPermissionSucc(int requestCode, String msg) {
                Log.i("permission " + requestCode + " " + msg);
                state = DONE;
                onInitResult();
            }

            @Override
            public void onPermissionReject(int requestCode, String msg) {
                // A rejection leaves the state RUNNING, so later init calls are dropped and login
                // stays refused.
                Log.e("permission rejected " + requestCode + " " + msg);
            }
        });
        permissionDataManager.initShowAgreementDialog();
    }

    private void onInitResult() {
        post(new Runnable() {
            @Override
            public void run() {
                // The status is always 1. A failed start never reaches this.
                if (listener != null) listener.onInitResult(1);
            }
        });
    }

    /**
     * Opens login once the SDK has started; the QQ/WeChat login-type dialog where those are set up.
     */
    public void login(Activity a) {
        activity = a;
        if (state != DONE) {
            Log.e("SDK not inited, login ignored");
            return;
        }
        // When OauthCheckUtil does not take the login, the SDK's own login for the current channel
        // opens.
        if (!OauthCheckUtil.getInstance().login(a)) {
            LoginControl.getInstance().login(a, BaseInfo.gChannelId);
        }
    }

    /**
     * A login succeeded: keeps the user and tells the reporters and the game.
     */
    public void loginResult(LoginReturn lr) {
        // An empty session id falls back to BaseInfo.tempPhpsessid. The one token fills both token
        // arguments of SDKUser.
        String token = TextUtils.isEmpty(lr.getSessionid()) ? BaseInfo.tempPhpsessid : lr.getSessionid();
        user = new SDKUser(lr.getInfo().getUid(), lr.getInfo().getUname(), token, token);
        LogReportUtils.getDefault().onLoginReport(lr);
        // A user center still open belongs to the previous account.
        EventBus.getDefault().post(new AccountChangeEvent());
        // Captured now, so a logout before the post runs still hands the game the user who logged
        // in.
        final SDKUser loginUser = user;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onLoginResult(loginUser);
            }
        });
    }

    /**
     * Results of the SDK's own flows: 8 logout, 10 paid, 11 pay failed, 33 pay cancelled.
     */
    public void onResult(final int code, String msg) {
        Log.i("onResult " + code + " " + msg);
        LogReportUtils.getDefault().onEventReport(code);
        // On logout the report, the auto-login clearing and the user reset all happen before the
        // game is told.
        if (code == 8) {
            LogReportUtils.getDefault().onLogoutReport();
            OauthCheckUtil.getInstance().clearAutoLogin(application);
            user = null;
        }
        // Posted, so that the caller finishes its own steps (e.g. turning auto-login off) first.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                switch (code) {
                    case 8:
                        listener.onLogoutResult(code);
                        break;
                    case 10:
                    case 11:
                    case 33:
                        listener.onPayResult(code);
                        break;
                    // Other codes are only logged and reported.
                    default:
                        break;
                }
            }
        });
    }

    public void exit(Activity a) {
        LogReportUtils.getDefault().onExitResult();
        // Without a game callback the SDK shows its own exit dialog instead.
        if (listener == null) {
            new ExitDiglog().show(a.getFragmentManager(), "exitDiglog");
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onExitResult(true);
            }
        });
    }

    /**
     * Whether init has been called at all; before that the lifecycle relays do nothing.
     */
    public boolean isStarted() {
        return state != IDLE;
    }

    public PermissionDataManager getPermissionDataManager() {
        return permissionDataManager;
    }

    public Application getApplication() {
        return application;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Null before login and after logout.
     */
    public SDKUser getUser() {
        return user;
    }

    /**
     * The game's role data (role created, level up, ...): kept for the activity pages, and reported.
     */
    public void submitExtraData(Activity a, UserExtraData data) {
        activityRoleData = data;
        LogReportUtils.getDefault().submitExtendData(a, data);
    }

    public UserExtraData getActivityRoleData() {
        return activityRoleData;
    }

    public void celarActivityRoleData() {
        activityRoleData = null;
    }

    public void runOnMainThread(Activity a, Runnable runnable) {
        // Runs at once on the main thread; from any other thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Always queued, even on the main thread, so the result arrives after the caller's current
     * step.
     */
    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
