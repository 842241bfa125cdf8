/*
 * Passes the host app's calls on to the SDK singleton. initSDK, login, submitExtraData and exit go
 * straight through. The lifecycle callbacks reach log reporting, and in some cases the float view,
 * permission and OAuth handlers, only after the SDK reports that it has started.
 */
package com.fendatro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fendatro.SDK;
import com.fendatro.SDKCallBack;
import com.fendatro.UserExtraData;
import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.floatView.FloatView;
import com.fendatro.sdk.permission.PermissionDataManager;
import com.fendatro.sdk.utils.oauth.OauthCheckUtil;

/**
 * What the host app calls: start, login, exit, and its lifecycle, passed on to the SDK. Every
 * call is safe before initSDK; the lifecycle ones then do nothing.
 */
public class API {
    private static API instance;

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static API getInstance() {
        if (instance == null) {
            instance = new API();
        }
        return instance;
    }

    public void initSDK(Activity activity, Bundle savedInstanceState, SDKCallBack callBack) {
        SDK.getInstance().init(activity, savedInstanceState, callBack);
    }

    public void login(Activity activity) {
        SDK.getInstance().login(activity);
    }

    public void submitExtraData(Activity activity, UserExtraData data) {
        SDK.getInstance().submitExtraData(activity, data);
    }

    public void exit(Activity activity) {
        SDK.getInstance().exit(activity);
    }

    /**
     * Every lifecycle callback below is gated on this, so a callback that arrives before the SDK
     * has started is ignored.
     */
    private boolean started() {
        return SDK.getInstance().isStarted();
    }

    /**
     * These two callbacks are accepted but pass nothing on.
     */
    public void onStart(Activity activity) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onResume(Activity activity) {
        if (started()) LogReportUtils.getDefault().onResumeReport(activity);
    }

    public void onPause(Activity activity) {
        if (started()) LogReportUtils.getDefault().onPauseReport(activity);
    }

    public void onRestart(Activity activity) {
        if (started()) LogReportUtils.getDefault().onRestartReport(activity);
    }

    public void onStop(Activity activity) {
        if (started()) LogReportUtils.getDefault().onStopReport(activity);
    }

    public void onNewIntent(Intent intent) {
        if (started()) LogReportUtils.getDefault().onNewIntentReport(intent);
    }

    public void onSaveInstanceState(Bundle outState) {
        if (started()) LogReportUtils.getDefault().onSaveInstanceStateReport(outState);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (started()) LogReportUtils.getDefault().onConfigurationChangedReport(newConfig);
    }

    /**
     * The float ball's popup holds the activity's window, so it goes with the activity.
     */
    public void onDestroy(Activity activity) {
        if (!started()) return;
        // The float view is torn down before the destroy report, and only once the SDK has
        // started.
        FloatView.getInstance().onDestroyFloatView();
        LogReportUtils.getDefault().onDestroyReport(activity);
    }

    /**
     * The privacy flow comes back here from the app settings (request 200).
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!started()) return;
        // The permission manager may be absent. The OAuth check and the log report still receive
        // the result.
        PermissionDataManager manager = SDK.getInstance().getPermissionDataManager();
        if (manager != null) manager.onActivityResult(requestCode, resultCode, data);
        OauthCheckUtil.getInstance().onActivityResult(requestCode, resultCode, data);
        LogReportUtils.getDefault().onActivityResultReport(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (started()) LogReportUtils.getDefault().onRequestPermissionResultReport(requestCode, permissions, grantResults);
    }
}
