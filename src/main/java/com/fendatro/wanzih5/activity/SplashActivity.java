/*
 * Launch screen that gets permissions, the web cache and the X5 web engine ready before opening
 * MainActivity. Creation sets the layout and the optional background and initialises
 * PermissionManager. If no permission request is needed, cache and X5 setup start at once;
 * otherwise they wait until request code 1 reports all permissions granted. Either outcome of X5
 * init schedules MainActivity one second later and closes the splash.
 */
package com.fendatro.wanzih5.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.LinearLayout;

import com.fendatro.cache.WebviewCacheUtils;
import com.fendatro.sdk.API;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.permission.PermissionListener;
import com.fendatro.sdk.permission.PermissionManager;
import com.fendatro.sdk.utils.CommonUtils;
import com.fendatro.sdk.widget.LoadingDialog;
import com.fendatro.wanzih5.R;
import com.fendatro.wanzih5.base.BaseActivity;
import com.fendatro.sdk.utils.TimerUtil;
import com.x5.x5webview.X5InitListener;
import com.x5.x5webview.X5Manager;

public class SplashActivity extends BaseActivity {
    boolean isInit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("SplashActivity oncreate");
        setContentView(R.layout.activity_splash);
        setBackground();
        PermissionManager.getDefault().init(this);
        if (!isInit) {
            isInit = true;
            Log.i("SplashActivity init");
            // When permissions are still needed, nothing else starts here; the flow resumes in
            // onRequestPermissionsResult.
            if (!PermissionManager.getDefault().isNeedrequestPermissons(this)) {
                initCache();
                initX5();
            }
        }
    }

    private void initCache() {
        WebviewCacheUtils.init(getApplication().getApplicationContext());
    }

    private void initX5() {
        X5Manager.getdefault().createBuilder(this).build().init(new X5InitListener() {
            @Override
            public void onInitStart() {

            }

            @Override
            public void onInitSuccess() {
                Log.i("x5初始化成功");
                startActivity();
            }

            @Override
            public void onX5CoreInstalled() {

            }

            @Override
            public void onInitFail() {
                Log.i("x5初始化失败");
                // Failure still moves on, so MainActivity opens whether or not the X5 core loaded.
                startActivity();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("onResume");
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        Log.i("onRequestPermissionsResult");
        if (requestCode == 1) {
            // Only request code 1 is handled, and only the all-granted callback continues. The SDK
            // receives the permission result after cache and X5 setup have started.
            PermissionManager.getDefault().onRequestPermissionsResult(this, 1, permissions, grantResults, new PermissionListener() {
                @Override
                public void onAllPermissionGranted() {
                    initCache();
                    initX5();
                    API.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("splash ondestroy");
        // Dismisses any SDK loading dialog still showing so that it does not outlive this
        // activity.
        LoadingDialog.cancelDialogForLoading();
        PermissionManager.getDefault().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to PermissionManager; super is not called.
        PermissionManager.getDefault().onActivityForResult(SplashActivity.this, requestCode, resultCode, data);
    }

    private void startActivity() {
        // Runs after 1000 ms through TimerUtil. The finish call removes the splash, so back from
        // MainActivity does not return to it.
        new TimerUtil().startTimer(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1000L);
    }

    private void setBackground() {
        // The splash drawable is applied only when the IS_SPLASH_BG meta-data flag reads true;
        // otherwise the layout's own background stays.
        if (CommonUtils.getBooleanFromMateData(this,"IS_SPLASH_BG")){
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.llGame);
            linearLayout.setBackgroundResource(R.drawable.splashbg);
        }
    }

}
