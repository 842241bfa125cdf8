/*
 * Hosts the H5 game: the layout's llGame container holds an H5X5CacheWebview, and one SDKCallBack
 * passed to API.getInstance().initSDK drives the session. Creation builds the view first, then
 * starts SDK init. The init callback sets isOnInitResult and asks the SDK to log in, and the login
 * callback builds the game URL with UrlUtils and loads it into the web view. Logout clears and
 * hides the web view and requests login again, while tapping the container retries login or init.
 * The lifecycle, result, focus and configuration callbacks below are passed on to the same API
 * singleton.
 */
package com.fendatro.wanzih5.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.fendatro.SDKCallBack;
import com.fendatro.sdk.API;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.ExtensionBean;
import com.fendatro.sdk.model.SDKUser;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.webview.callback.WebViewLoadProcess;
import com.fendatro.wanzih5.R;
import com.fendatro.wanzih5.base.BaseActivity;
import com.fendatro.wanzih5.utils.UrlUtils;
import com.x5.x5webview.H5X5CacheWebview;

public class MainActivity extends BaseActivity {

    /**
     * Container from the layout that holds the web view; while it is clickable, a tap calls
     * initLogin. A login result turns clicks off until a logout result turns them back on.
     */
    private LinearLayout llGame;
    private H5X5CacheWebview mWebView;
    /**
     * Kept from onCreate so that a later initSDK call made from initLogin passes the same creation
     * bundle.
     */
    private Bundle savedInstanceState;
    /**
     * Set only by the SDK init callback; initLogin reads it to choose between logging in and
     * running init again.
     */
    private boolean isOnInitResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.savedInstanceState = savedInstanceState;
        BaseInfo.isH5 = true;
        Log.i("mian oncreate");
        // The view must exist first, because the SDK callbacks, including a login result that
        // follows init, use mWebView and llGame.
        initView();
        initSDK();
    }

    private void initView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llGame = (LinearLayout) findViewById(R.id.llGame);
        llGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initLogin();
            }
        });
        mWebView = new H5X5CacheWebview(this);
        mWebView.setCallback(new WebViewLoadProcess() {
            @Override
            public void onLoadFinish() {
                Log.i("onLoadFinish");
                // The web view is shown once a page finishes loading; a logout hides it again with
                // GONE.
                mWebView.setVisibility(View.VISIBLE);
            }
        });
        mWebView.setLayoutParams(params);
        llGame.addView(mWebView);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // This replaces the transparent colour set just above with the portrait loading drawable;
        // onConfigurationChanged swaps between this and the landscape variant.
        mWebView.setBackgroundResource(R.drawable.loadingbg);
        Log.i("getX5WebViewExtension " + mWebView.getX5WebViewExtension());
    }


    private void initSDK() {
        API.getInstance().initSDK(this, savedInstanceState, new SDKCallBack() {
            @Override
            public void onInitResult(int status) {
                Log.i("init success");
                // The status value is not checked, so any init result marks init as done and moves
                // on to login.
                isOnInitResult = true;
                initLogin();
            }

            @Override
            public void onLoginResult(SDKUser user) {
                // The URL carries the user's token, name and id alongside device and channel
                // parameters; see UrlUtils.getUrl.
                String gameUrl = UrlUtils.getUrl(MainActivity.this, user);
                Log.i("load gameUrl");
                mWebView.loadwebUrl(gameUrl);
                // Stops container taps from starting another login while a game session is loaded.
                llGame.setClickable(false);
            }

            @Override
            public void onLogoutResult(int status) {
                llGame.setClickable(true);
                // Only status 8 is treated as a completed logout: the page is cleared to blank,
                // hidden, and a fresh login is requested. Any other status only re-enables
                // container taps.
                if (status == 8) {
                    Log.i("onLogoutResult success");
                    mWebView.loadBlank();
                    mWebView.setVisibility(View.GONE);
                    API.getInstance().login(MainActivity.this);
                }
            }

            @Override
            public void onPayResult(int status) {
                // Codes 10, 11 and 33 are only logged; any other status is ignored.
                switch (status) {
                    case 10:
                        Log.i("pay success");
                        break;
                    case 11:
                        Log.i("pay fail");
                        break;
                    case 33:
                        Log.i("pay cancel");
                        break;
                }
            }

            @Override
            public void onExitResult(boolean isExit) {
                // isExit is not read, so every exit result shows this confirmation dialog. Because
                // it is cancelable, the back key dismisses it just as the empty positive button
                // does.
                AlertDialog.Builder exitDialog = new AlertDialog.Builder(
                        MainActivity.this);
                exitDialog.setTitle("退出提示");
                exitDialog.setMessage("确定退出游戏");
                exitDialog.setCancelable(true);
                exitDialog.setPositiveButton("取消退出",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                            }
                        });
                exitDialog.setNeutralButton("继续退出",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                // finish alone would leave the process running; System.exit(0)
                                // ends the whole process right after.
                                System.exit(0);
                            }
                        });
                exitDialog.show();
            }

            @Override
            public void onExtension(ExtensionBean extensionBean) {

            }
        });
    }



    /**
     * Called both from init success and from container taps. Before init has reported, a tap runs
     * initSDK again with the saved bundle instead of logging in.
     */
    private void initLogin() {
        if(isOnInitResult){
            API.getInstance().login(this);
        }else{
            initSDK();
        }
    }

    @Override
    public void onBackPressed() {

        Log.e("onBackPressed");
        super.onBackPressed();
        API.getInstance().exit(this);
    }

    /**
     * Back key presses go to the SDK exit flow. False is returned for every key and super is not
     * called, so the Activity's default key handling is skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下键盘上返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e("KEYCODE_BACK");
            API.getInstance().exit(this);
            return false;
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        API.getInstance().onStart(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        API.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        API.getInstance().onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        API.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        API.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("mainAcitivity onDestroy");
        mWebView.onDestroy();
        API.getInstance().onDestroy(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        API.getInstance().onRestart(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait pick a drawable; any other orientation value keeps the
        // current background.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mWebView.setBackgroundResource(R.drawable.loadingbg_land);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            mWebView.setBackgroundResource(R.drawable.loadingbg);
        }
        API.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        API.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        API.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        API.getInstance().onWindowFocusChanged(hasFocus);
    }

}
