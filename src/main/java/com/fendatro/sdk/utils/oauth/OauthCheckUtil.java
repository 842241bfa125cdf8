/*
 * The entry point for third-party login through WeChat or QQ. When the singleton is built, it
 * reads both app IDs from manifest metadata and marks itself initialised only if both are usable.
 * Every public method other than getInstance and isInited returns early when not initialised, and
 * login returns false in that case. Otherwise the calls go to OauthCheckImp. login reads
 * auto-login flags from SPUtils and does one of two things: it shows the login dialog, or it
 * starts a WeChat or QQ login directly. clearAutoLogin resets the same three flags.
 */
package com.fendatro.sdk.utils.oauth;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fendatro.OauthResp;
import com.fendatro.SDK;
import com.fendatro.sdk.dialog.LoginDialog_tencent;
import com.fendatro.sdk.utils.CommonUtils;
import com.fendatro.sdk.utils.SPUtils;

/**
 * 第三方登录Util类
 * 该类为第三方登录入口类
 *
 */
public class OauthCheckUtil {

    /**
     * The instance is built when the class is first loaded, so SDK.getInstance().getApplication()
     * must already return the application at the first getInstance call. The metadata check runs
     * only that once.
     */
    private static OauthCheckUtil mInstance = new OauthCheckUtil();
    private boolean isAutoLogin;

    public static OauthCheckUtil getInstance() {
        return mInstance;
    }

    public boolean isInited() {
        return isInited;
    }

    private boolean isInited = false;

    private OauthCheckUtil() {

        Application application = SDK.getInstance().getApplication();
        String wxAppID = CommonUtils.getStringFromMateData(application, "FENDATRO_WXAPPID");
        String qqAppID = CommonUtils.getStringFromMateData(application, "FENDATRO_QQAPPID");
        // An empty value, "1000", "null" or "0" counts as a missing ID. Either ID missing leaves
        // isInited false, even if the other is valid.
        if (TextUtils.isEmpty(wxAppID) || wxAppID.equals("1000") || wxAppID.equals("null") || wxAppID.equals("0")) {

            return;

        }
        if (TextUtils.isEmpty(qqAppID) || qqAppID.equals("1000") || qqAppID.equals("null") || qqAppID.equals("0")) {

            return;

        }
        isInited = true ;
    }

    /**
     * 登录
     */
    public boolean login(Context context) {
        if (!isInited)
            return false;

        // The flag defaults to false, so a device with nothing stored always gets the dialog.
        isAutoLogin = (boolean) SPUtils.get(context, "TENCENT_AUTO_LOGIN", false);

        //没有自动登录
        if (!isAutoLogin) {

            FragmentManager fm = SDK.getInstance().getActivity().getFragmentManager();
            // Reusing the fragment registered under "logindialog" means repeated login calls show
            // one dialog instead of stacking new ones.
            LoginDialog_tencent loginDialog = (LoginDialog_tencent) fm.findFragmentByTag("logindialog");
            if (loginDialog == null) loginDialog = new LoginDialog_tencent();
            if (!loginDialog.isAdded() && !loginDialog.isVisible()
                    && !loginDialog.isRemoving()) {
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state, instead of throwing.
                fm.beginTransaction().add(loginDialog, "logindialog").commitAllowingStateLoss();
            } else {
                fm.beginTransaction().show(loginDialog).commitAllowingStateLoss();
            }

            return true;

        }

        //自动登录
        boolean autoWX = (boolean) SPUtils.get(context, "TENCENT_AUTO_WX", false);
        boolean autoQQ = (boolean) SPUtils.get(context, "TENCENT_AUTO_QQ", false);

        // WeChat takes precedence when both flags are set. If neither is set, no login starts, yet
        // true is still returned.
        if (autoWX) {
            //微信登录
            loginWithWXByRespCode(
                    CommonUtils.getStringFromMateData(context, "FENDATRO_WXAPPID"));
        } else if (autoQQ) {
            //qq登录
            loginWithQQ(
                    CommonUtils.getStringFromMateData(context, "FENDATRO_QQAPPID"));
        }
        return true;
    }

    public void clearAutoLogin(Context context) {
        if (!isInited)
            return;
        //清除登录状态
        SPUtils.put(context, "TENCENT_AUTO_LOGIN", false);
        SPUtils.put(context, "TENCENT_AUTO_WX", false);
        SPUtils.put(context, "TENCENT_AUTO_QQ", false);
    }

    public void init(Activity activity, OauthAPICallback callback) {
        if (!isInited)
            return;
        OauthCheckImp.init(activity, callback);
    }

    public void loginWithQQ(String appId) {
        if (!isInited)
            return;
        OauthCheckImp.loginWithQQ(appId);
    }

    public void loginWithWXByRespCode(String appId) {
        if (!isInited)
            return;
        OauthCheckImp.loginWithWXByRespCode(appId);
    }

    public interface OauthAPICallback {
        void onLoginNotify(OauthResp resp);

        void onLoginFail(OauthResp resp);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isInited)
            return;
        OauthCheckImp.onActivityResult(requestCode, resultCode, data);
    }

}
