package com.fendatro.logreport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fendatro.PayParams;
import com.fendatro.UserExtraData;
import com.fendatro.sdk.model.LoginReturn;

import java.util.Map;

public abstract class LogReportBuild {
    public abstract void setData(Map<String, Object> infoMap);

    public abstract void setDataCallback(IReportObserver dataCallback);

    public abstract void initLogReport(Context applicationContext);

    public abstract void onPauseReport(Activity activity);

    public abstract void onResumeReport(Activity activity);

    public abstract void onCreateReport(Context context);

    protected abstract void onRestartReport(Activity activity);

    protected abstract void onNewIntentReport(Intent intent);

    public abstract void onRetainReport(Context applicationContext);

    public abstract void onLoginReport(LoginReturn loginReturn);

    public abstract void onLogoutReport();

    protected abstract void onDestroyReport(Activity activity);

    public abstract void onExitResult();

    public abstract void reSetUrl();

    public abstract void onPayReport(PayParams params, String result, boolean isSuccess);

    public abstract void onRegisterReport(Activity activity, String... uname);

    public abstract void onRegisterErrorReport(int req, String msg, String... phonenum);

    public abstract void onSaveInstanceStateReport(Bundle savedInstanceState);

    public abstract void onReportInterval(String eventName, Object... extras);

    public abstract void onReportRightNow(String eventName, Object... extras);

    protected abstract void onStopReport(Activity activity);

    public abstract void onConfigurationChangedReport(Configuration newConfig);

    public abstract void onActivityResultReport(int requestCode, int resultCode, Intent data);

    public abstract void onEventReport(Object obj);

    public abstract void onGetOrderReport(PayParams params);

    public abstract void onRequestPermissionResultReport(int requestCode, String[] permission, int[] results);

    public abstract void setDataObeject(Object object);

    public abstract void submitExtendData(Activity activity, UserExtraData data);
}
