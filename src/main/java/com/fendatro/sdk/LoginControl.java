/*
 * Runs the SDK's login paths: auto-login with saved credentials, login after registration, the
 * login dialog, and QQ/WeChat third-party login. Each path posts to the server through HttpUtils
 * and, on a result, stores it in BaseInfo.gSessionObj and calls startFloatViewService. That method
 * completes the session by fetching the float-ball and red-packet config, reporting the result to
 * SDK, closing the login dialog, saving credentials for some channels, starting the float view and
 * showing a welcome toast. State is shared through static BaseInfo fields and SharedPreferences
 * flags read with SPUtils. A saved auto-login goes through a loading popup, which may run a
 * verification step before the request.
 */
package com.fendatro.sdk;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fendatro.OauthResp;
import com.fendatro.SDK;
import com.fendatro.TicketData;
import com.fendatro.sdk.dialog.AuthenticationNoticeDialogn;
import com.fendatro.sdk.dialog.LoginDialog;
import com.fendatro.sdk.dialog.RegisterQuickDialog;
import com.fendatro.sdk.dialog.VerifyWebDialog;
import com.fendatro.sdk.dialog.callback.SwiAccountCallBack;
import com.fendatro.sdk.floatView.FloatView;
import com.fendatro.sdk.hongbao.HBManager;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.LoginIntConfig;
import com.fendatro.sdk.model.LoginReturn;
import com.fendatro.sdk.model.ThirdLogin;
import com.fendatro.sdk.net.http.CallBackAdapter;
import com.fendatro.sdk.net.http.PostFormBuilder;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.net.utilss.MD5;
import com.fendatro.sdk.popwindows.SwiAccountLoadingPop;
import com.fendatro.sdk.statistics.util.ToastUtils;
import com.fendatro.sdk.utils.CommonUtils;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.LoginInfoUtils;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.sdk.utils.SPUtils;
import com.fendatro.sdk.verify.VerificationCodeManager;
import com.fendatro.sdk.verify.VerifyAfterListern;
import com.fendatro.sdk.widget.LoadingDialog;

import java.util.List;

public class LoginControl {
    /**
     * Created lazily by getInstance with no synchronization; the private constructor keeps this
     * the only instance.
     */
    private static LoginControl mLoginControl;

    public static LoginControl getInstance() {
        if (mLoginControl == null) {
            mLoginControl = new LoginControl();
        }
        return mLoginControl;
    }

    private LoginControl() {
    }

    /**
     * 创建悬浮小球
     *
     * @param activity
     */
    public void startFloatViewService(final Activity activity, final LoginReturn results, String pwd, boolean isSavePwd, String channelId, boolean isRegister) {
        //获取红包信息，悬浮球信息
        getInitConfig(activity, results.getInfo().getUname());
        //登陆成功之后保存用户信息
        SDK.getInstance().loginResult(results);
        // Closes any loading spinner and the dialog registered under the "logindialog" tag once a
        // login result is in.
        LoadingDialog.cancelDialogForLoading();
        DialogFragment logDialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("logindialog");
        if (logDialog != null) logDialog.dismiss();
        // Credentials go to the SD card only when both name and password are non-empty and the
        // channel is "1" or "68"; isSavePwd is passed along with them.
        if (!TextUtils.isEmpty(results.getInfo().getUname()) && !TextUtils.isEmpty(pwd)) {

            Log.e("no write ac");

            if (channelId.equals("1") || channelId.equals("68")) {
                LoginInfoUtils.addLoginInfoToSDCard(activity, results.getInfo().getUname(), pwd, isSavePwd);
            }

        }
        FloatView.getInstance().startFloatView(activity);
        //自动登录后有一个欢迎回来的提示，显示这个用户的名字
        LayoutInflater inflaterLoading = LayoutInflater.from(activity);
        // The greeting uses a custom layout inside a Toast at the top of the screen, with the
        // user's name inserted into the text.
        int layoutId = RUtils.getResId("layout", "fendatro_dialog_swiaccountloading");
        View viewLoading = inflaterLoading.inflate(layoutId, null);
        TextView tvAccount = (TextView) viewLoading.findViewById(RUtils.getResId("id", "fendatro_tv_loading_text"));
        tvAccount.setText("亲爱的" + results.getInfo().getUname() + ",欢迎回来");
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setView(viewLoading);
        toast.show();

        /**
         * 实名制管理-提示
         */

        if (results.getInfo().getYs_wz_0001() != null) {
            // Only logs the real-name login field, and only when the server sent it.
            Log.e("results.getYs_wz_0001().getLogin() : " + results.getInfo().getYs_wz_0001().getLogin());
        }

    }

    /**
     * 自动登陆的接口
     *
     * @param context
     * @param uname
     * @param pwd
     */
    public void startAutoLogin(Context context, final String uname, final String pwd, final boolean isHandInput, String channelId, String phpSessId) {
        // Any exception while building or sending the request is only printed, and the caller gets
        // no signal; a null pwd ends up here.
        try {
            PostFormBuilder postFormBuilder = HttpUtils.getInstance().postBASE_URL();
            // The type is 2 when the password is exactly 32 characters long and 1 otherwise; an
            // 8-character password sends type 1.
            int type = (pwd.length() == 32) ? 2 : 1;
            postFormBuilder.addDo("login").addParams("uname", uname)
                    .addParams("pwd", pwd)
                    .addParams("phpsessid", phpSessId)
                    .addParams("type", type + "").build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onNext(LoginReturn lr) {
                            // A response without info counts as a failure and only shows a toast.
                            if (lr.getInfo() != null) {
                                //登陆成功后，在startFloatViewService 里面操作
                                BaseInfo.gSessionObj = lr;

                                // A hand-typed password opens the quick-register dialog with the
                                // name and password before the session is completed.
                                if (isHandInput) {
                                    RegisterQuickDialog.startDialog((Activity) BaseInfo.gContext, lr.getInfo().getUname(), pwd);
                                }
                                // Uses BaseInfo.gContext rather than the context argument, so
                                // initPlatform must have set it to an Activity. The save-password
                                // preference defaults to true.
                                startFloatViewService((Activity) BaseInfo.gContext, lr, pwd, (Boolean) SPUtils.get(BaseInfo.gContext, "savepsd", true), channelId, false);

                            } else {
                                ToastUtils.toastShow(context, "登录失败");
                            }
                        }

                        @Override
                        protected void onErrorAfterToast(int code, String resultCode, String hint) {
                            // Closes the loading spinner after the error toast, so the UI does not
                            // stay blocked.
                            LoadingDialog.cancelDialogForLoading();
                        }

                        @Override
                        protected void onErrorJavaBean(LoginReturn lr) {
                            // Error responses that still parse into a LoginReturn are handed with
                            // their info to the notice dialog's openFCM.
                            AuthenticationNoticeDialogn.getInstance().openFCM(lr, lr.getInfo());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void login(Activity activity, String channelId) {
        /** 跳转到登录界面的时候，将悬浮框隐藏起来 */
        FloatView.getInstance().onDestroyFloatView();

        // The float view is already hidden at this point, so it is removed even when no dialog can
        // be shown.
        if (activity == null || activity.isFinishing()) {
            Log.i("activity is null or isFinishing");
            return;
        }

        // Auto-login is used only when the preference is set, the saved account and password are
        // both non-empty, and the account is also found on the SD card. Otherwise the login dialog
        // opens.
        boolean isAutoLogin = (boolean) SPUtils.get(activity, "isautologin", false);
        if (isAutoLogin && !TextUtils.isEmpty(RUtils.getStringKeyForValue(activity, "fendatro_account")) && !TextUtils.isEmpty(RUtils.getStringKeyForValue(activity, "fendatro_password"))) {
            //用户已经勾选了自动登录，并且已经登陆
            boolean isHave = LoginInfoUtils.isHaveAccountFormSDCard(RUtils.getStringKeyForValue(activity, "fendatro_account"));
            if (isHave) {
                initAutoLogin(activity, channelId);
                return;
            }
        }
        // 管理登录界面对话框
        FragmentManager fm = activity.getFragmentManager();
        // Reusing a dialog already registered under the tag, together with the isAdded, isVisible
        // and isRemoving checks, keeps a second login dialog from being added.
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("logindialog");
        if (dialog == null) dialog = new LoginDialog();

        if (dialog != null && !dialog.isAdded() && !dialog.isVisible() && !dialog.isRemoving()) {
            // From API 24 the add is committed at once; below that the commit is queued and
            // executePendingTransactions runs it right away. Either way the fragment is attached
            // before login returns.
            if (Build.VERSION.SDK_INT >= 24) {
                fm.beginTransaction().add(dialog, "logindialog").commitNowAllowingStateLoss();
            } else {
                fm.beginTransaction().add(dialog, "logindialog").commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
        }
    }


    /**
     * 自动登录
     *
     * @param activity
     */
    private void initAutoLogin(final Activity activity, final String channelId) {
        // The popup calls back timeOutLogin to log in with the saved credentials, or swiAccount to
        // return to the login screen.
        SwiAccountLoadingPop swiAccountPop = new SwiAccountLoadingPop(activity);
        swiAccountPop.setswiAccountCallBack(new SwiAccountCallBack() {
            @Override
            public void timeOutLogin() {
                String uname = RUtils.getStringKeyForValue(activity, "fendatro_account");
                String pwd = RUtils.getStringKeyForValue(activity, "fendatro_password");
                final int type = (pwd.length() == 32) ? 2 : 1;
                // Server flags in BaseInfo choose the check. Flag 1 with type 1 and a URL opens a
                // web dialog whose ticket goes with the login. Flag 1 with type 2 runs the code
                // manager and logs in on success. Flag 0 logs in directly. Any other mix, such as
                // flag 1, type 1 and an empty URL, sends no request.
                if (BaseInfo.check_login_virtual == 1 && BaseInfo.virtual_check_type == 1 && !TextUtils.isEmpty(BaseInfo.check_login_virtual_url)) {
                    VerifyWebDialog verifyDialog = new VerifyWebDialog(BaseInfo.check_login_virtual_url,
                            new VerifyWebDialog.ITicketDataResult() {
                                @Override
                                public void onTicketData(TicketData ticketData) {
                                    autoLogin(activity, uname, pwd, type, ticketData.getCsession_id(), ticketData.getSig(), ticketData.getToken());
                                }
                            });
                    verifyDialog.show(activity.getFragmentManager(), "verifyDialog");
                    // Not cancelable, so back or an outside tap cannot close the dialog before it
                    // returns a ticket.
                    verifyDialog.setCancelable(false);
                } else if (BaseInfo.check_login_virtual == 1 && BaseInfo.virtual_check_type == 2) {
                    new VerificationCodeManager(activity, new VerifyAfterListern() {
                        @Override
                        public void verifySuccessfully() {
                            autoLogin(activity, uname, pwd, type);
                        }

                        // A failed code check does nothing, so no login request is sent.
                        @Override
                        public void verificationFailed() {

                        }
                    }).initLoad();
                } else if (BaseInfo.check_login_virtual == 0) {
                    autoLogin(activity, uname, pwd, type);
                }
            }

            @Override
            public void swiAccount() {
                FloatView.getInstance().onDestroyFloatView();
                // Clearing isautologin makes the next login call open the dialog instead of this
                // popup.
                SPUtils.put(activity, "isautologin", false);
                //非腾讯平台才重新打开登录界面
                if (!CommonUtils.getBooleanFromMateData(activity, "FENDATRO_ISTENCENT"))
                    login(activity, channelId);
            }
        });
        swiAccountPop.setOutsideTouchable(false);
        swiAccountPop.showPop();
    }

    /**
     * 自动进行登录
     *
     * @param activity
     */
    private void autoLogin(final Activity activity, String uname, String pwd, int type) {
        // Passes nulls for the ticket fields, so no auth_* parameters are added to the request.
        autoLogin(activity, uname, pwd, type, null, null, null);
    }

    /**
     * 自动进行登录，第三方图片验证码
     */
    private void autoLogin(final Activity activity, final String uname, final String pwd, int type, String csessionid, String sig, String token) {
        PostFormBuilder postFormBuilder = HttpUtils.getInstance().postBASE_URL();
        // The three ticket values are sent only when all are non-empty; if any one is missing,
        // none of them are sent.
        if (!TextUtils.isEmpty(csessionid) && !TextUtils.isEmpty(sig) && !TextUtils.isEmpty(token)) {
            postFormBuilder.addParams("auth_csession_id", csessionid);
            postFormBuilder.addParams("auth_sig", sig);
            postFormBuilder.addParams("auth_token", token);
        }
        postFormBuilder
                .addDo("login").addParams("uname", uname)
                .addParams("pwd", pwd)
                .addParams("type", type + "").build()
                .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                    @Override
                    protected void onNext(LoginReturn lr) {
                        // Unlike startAutoLogin, this path uses the passed Activity, takes the
                        // channel from BaseInfo, and passes isRegister as true.
                        if (lr.getInfo() != null) {
                            //登陆成功后，在startFloatViewService 里面操作
                            BaseInfo.gSessionObj = lr;
                            //调用创建悬浮按钮
                            LoginControl.getInstance().startFloatViewService(activity, lr, pwd, (Boolean) SPUtils.get(activity, "savepsd", true), BaseInfo.gChannelId, true);
                        } else {
                            ToastUtils.toastShow(activity, "登录失败");
                        }
                    }

                    @Override
                    protected void onErrorAfterToast(int code, String resultCode, String hint) {
                        // Closes the spinner that the loading popup path may have left open.
                        LoadingDialog.cancelDialogForLoading();
                    }

                    @Override
                    protected void onErrorJavaBean(LoginReturn lr) {
                        // Same handling as in startAutoLogin: a parsed error bean is passed to
                        // openFCM.
                        AuthenticationNoticeDialogn.getInstance().openFCM(lr, lr.getInfo());
                    }
                });
    }

    /**
     * 获取游戏侧需要悬浮球信息和红包信息
     *
     * @param context
     */
    private void getInitConfig(Activity context, String uname) {
        HttpUtils.getInstance().postBASE_URL().addDo("loginInitConfig").addParams("uname", uname)
                .build().execute(
                new CallBackAdapter<LoginIntConfig>(LoginIntConfig.class) {
                    @Override
                    protected void onNext(LoginIntConfig config) {
                        // Status and show-type arrive as strings and go through Integer.parseInt,
                        // so a non-numeric value throws inside the callback and the later fields
                        // and the imei list stay unchanged.
                        BaseInfo.activity_status = config.getData().getActivity_status();
                        BaseInfo.status = Integer.parseInt(config.getData().getActivity_data().getStatus());
                        BaseInfo.sdk_show_type = Integer.parseInt(config.getData().getActivity_data().getSdk_show_type());
                        BaseInfo.activity_url = config.getData().getActivity_data().getUrl();
                        BaseInfo.logo_url_big = config.getData().getActivity_data().getLogo_url_big();
                        BaseInfo.logo_url_big_red = config.getData().getActivity_data().getLogo_url_big_red();
                        BaseInfo.logo_url_small = config.getData().getActivity_data().getLogo_url_small();
                        BaseInfo.logo_url_small_red = config.getData().getActivity_data().getLogo_url_small_red();
                        BaseInfo.logo_name = config.getData().getActivity_data().getLogo_name();
                        BaseInfo.activity_type = config.getData().getActivity_data().getType();
                        //把测试账号的imeis保存起来
                        addInternalImei(config);

                        //图标信息同步到本地
                        new HBManager().downloadImg();
                    }
                }
        );
    }

    /**
     * 提取测试imei设备
     *
     * @param result
     */
    private void addInternalImei(LoginIntConfig result) {
        // Replaces the contents of the shared list in place, so anything holding
        // BaseInfo.internal_imei sees the new entries.
        List<String> imeis = BaseInfo.internal_imei;
        //先清除一下，然后重新加载imeis
        if (imeis.size() > 0) {
            imeis.clear();
        }
        // Appends the server's list after the clear, so the list holds exactly the latest values.
        BaseInfo.internal_imei.addAll(result.getData().getInternal_imeis());
    }

    /**
     * 第三方（QQ/微信）登录
     */
    public void thirdLogin(final Context context, OauthResp oauthResp) {
        String openId = oauthResp.getOpenId();
        String loginType;
        // Login type 258 maps to "qq", and any other value is treated as "wechat".
        if (oauthResp.getLoginType() == 258) {
            loginType = "qq";
        } else {
            loginType = "wechat";
        }

        // The sign is an MD5 of the MD5 of openId joined with the type, concatenated with a fixed
        // salt.
        String md5 = MD5.getMD5String(openId + loginType);
        String loginSign = MD5.getMD5String(md5 + "YOUR_LOGIN_SIGN_SALT");

        HttpUtils.getInstance().postTHIRD_LOGIN_URL()
                .addParams("openId", openId)
                .addParams("loginType", loginType)
                .addParams("loginSign", loginSign)
                .build().execute(new CallBackAdapter<ThirdLogin>(ThirdLogin.class) {
            @Override
            protected void onNext(ThirdLogin lr) {
                BaseInfo.gSessionObj = lr;
                // The next start signs in again with the same service (OauthCheckUtil.login).
                SPUtils.put(context, "TENCENT_AUTO_LOGIN", true);
                // Exactly one of the QQ and WeChat flags is stored as true, matching loginType.
                SPUtils.put(context, "TENCENT_AUTO_QQ", loginType.equals("qq"));
                SPUtils.put(context, "TENCENT_AUTO_WX", !loginType.equals("qq"));
                // context must be an Activity. The response's password field becomes pwd, saving
                // is forced to true, and the channel comes from BaseInfo.gTencentMtype, so SD-card
                // saving happens only when that value is "1" or "68".
                startFloatViewService((Activity) context, lr, lr.getInfo().getP(), true, BaseInfo.gTencentMtype, false);
            }
        });
    }

}
