/*
 * Stand-in for the QQ / WeChat sign-in bridge (the Tencent and WeChat open SDKs it calls can't be
 * had). This is a stand-in: it makes no third-party call; a sign-in succeeds at once with the
 * open id "test_<qq|wx>_<appId>" and is reported through OauthCheckUtil's callback on the main
 * thread, so that LoginControl.thirdLogin runs against the (stand-in) server.
 */
package com.fendatro.sdk.utils.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fendatro.OauthResp;

public class OauthCheckImp {

    /** OauthResp login types: 258 is QQ (LoginControl.thirdLogin); any other value is WeChat. */
    private static final int TYPE_QQ = 258;
    private static final int TYPE_WX = 257;

    private static Activity sActivity;
    private static OauthCheckUtil.OauthAPICallback sCallback;

    private OauthCheckImp() {
    }

    static void init(Activity activity, OauthCheckUtil.OauthAPICallback callback) {
        sActivity = activity;
        sCallback = callback;
    }

    static void loginWithQQ(String appId) {
        notifyLogin(new OauthResp("test_qq_" + appId, TYPE_QQ));
    }

    static void loginWithWXByRespCode(String appId) {
        notifyLogin(new OauthResp("test_wx_" + appId, TYPE_WX));
    }

    static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static void notifyLogin(final OauthResp resp) {
        final OauthCheckUtil.OauthAPICallback callback = sCallback;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLoginNotify(resp);
            }
        });
    }
}
