package com.fendatro.logreport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fendatro.PayParams;
import com.fendatro.UserExtraData;

import java.util.Map;

public abstract class LogReportAdapter extends LogReportBuild {
    @Override
    public void onPauseReport(Activity activity) {
    }

    @Override
    public void onCreateReport(Context context) {
    }

    @Override
    protected void onRestartReport(Activity activity) {
    }
    @Override
    protected void onDestroyReport(Activity activity) {
    }

    @Override
    protected void onStopReport(Activity activity) {
    }

    @Override
    protected void onNewIntentReport(Intent intent) {
    }

    @Override
    public void onRetainReport(Context applicationContext) {
    }

    @Override
    public void onLogoutReport() {
    }

    @Override
    public void reSetUrl() {
    }

    public void onPayEmulatedReport(PayParams params, String result, boolean isSuccess) {
    }

    @Override
    public void onExitResult() {
    }

    @Override
    public void onSaveInstanceStateReport(Bundle savedInstanceState) {
    }

    @Override
    public void onReportInterval(String eventName, Object... extras) {
    }

    @Override
    public void onReportRightNow(String eventName, Object... extras) {
    }

    @Override
    public void onConfigurationChangedReport(Configuration newConfig) {
    }

    @Override
    public void onActivityResultReport(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onEventReport(Object obj) {
    }

    @Override
    public void onRequestPermissionResultReport(int requestCode, String[] permission, int[] results) {
    }
    @Override
    public void setDataObeject(Object object) {
        
    }

    @Override
    public void setData(Map<String, Object> infoMap) {
        
    }

    @Override
    public void setDataCallback(IReportObserver dataCallback) {
        
    }

    @Override
    public void submitExtendData(Activity activity, UserExtraData data) {
    }
}
