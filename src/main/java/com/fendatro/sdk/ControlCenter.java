/*
 * Singleton facade that the SDK entry points call for platform setup, payment routing, the login
 * hand-off and account dialogs. initPlatform has to run first, because it fills the static
 * BaseInfo fields that pay and the login paths read later: context, app id, key and channel id.
 * pay asks the server which pay platform applies, then either opens a pay-type dialog or goes
 * straight to PayPlugin. Login work is passed on to LoginControl, and the account dialogs are
 * shown as fragments on the caller's Activity.
 */
package com.fendatro.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.fendatro.PayParams;
import com.fendatro.SDK;
import com.fendatro.connect.ConnectSDK;
import com.fendatro.logreport.LogReportUtils;
import com.fendatro.plugin.PayPlugin;
import com.fendatro.sdk.dialog.AuthenticationDialog;
import com.fendatro.sdk.dialog.AuthenticationNoticeDialogn;
import com.fendatro.sdk.dialog.BindingPhoneDialog;
import com.fendatro.sdk.dialog.PayDialog;
import com.fendatro.sdk.dialog.PayDialogZFB;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.PayOrderResult;
import com.fendatro.sdk.model.PayTypeResult;
import com.fendatro.sdk.net.http.CallBackAdapter;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.utils.CommonUtils;
import com.fendatro.sdk.utils.HttpUtils;

public class ControlCenter {

    private static final String TAG = "TwControlCenter";
    /**
     * Created lazily by getInstance with no synchronization.
     */
    private static ControlCenter instance;

    private Activity mActivity;

    /**
     * Starts true and is only exposed through isContinue and setContinue; nothing in this class
     * reads it.
     */
    private boolean isContinue = true;

    public boolean isContinue() {
        return isContinue;
    }

    public void setContinue(boolean aContinue) {
        isContinue = aContinue;
    }

    public static ControlCenter getInstance() {
        if (instance == null) {
            instance = new ControlCenter();
        }
        return instance;
    }


    /**
     * 获得登录帐号
     *
     * @return
     */
    public String getAccount(Context mActivity) {
        // The result stays empty when there is no session or when reading the session throws, so
        // callers get "" rather than null.
        String account = "";
        try {
            if (BaseInfo.gSessionObj != null) {
                account = BaseInfo.gSessionObj.getInfo().getUname();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getAccount:LoginReturn is null");
        }
        return account;
    }

    public void pay(Activity mActivity, PayParams mPayParams, PayOrderResult payOrderResult) {

        // Asks the server for the pay platform of the current user and channel, with a progress
        // dialog showing while the request runs.
        HttpUtils.getInstance().postLOGIN_URL().addDo("pay")
                .addParams("uname", SDK.getInstance().getUser().getUsername())
                .addParams("platform", BaseInfo.gChannelId)
                .isShowprogressDia(mActivity, true, "下单成功，正在启动支付")
                .build().execute(new CallBackAdapter<PayTypeResult>(PayTypeResult.class) {
            @Override
            protected void onNext(PayTypeResult payTypeResult) {
                // If the response has no info, nothing is shown and no payment starts.
                if (payTypeResult.getInfo() != null) {
                    Log.i("PayType result: " + payTypeResult.getInfo().getPlatform());

                    // The pay-type dialog is used for the official build or when the server
                    // reports platform "1". The manifest flag FENDATRO_ZFB_PAYDIALOG picks which
                    // dialog class shows it, and the discount from the order result is passed
                    // along.
                    if (ConnectSDK.getInstance().isOffical() || payTypeResult.getInfo().getPlatform().equals("1")) {
                        //开启对话框选择支付方式，并调用对应的SDK
                        if (CommonUtils.getBooleanFromMateData(mActivity, "FENDATRO_ZFB_PAYDIALOG")){
                            PayDialogZFB.payDiaShow(mActivity, payTypeResult.getInfo().getPlatform(), mPayParams, payOrderResult.getInfo().getDiscount());
                        } else {
                            PayDialog.payDiaShow(mActivity, payTypeResult.getInfo().getPlatform(), mPayParams, payOrderResult.getInfo().getDiscount());
                        }
                    } else {
                        //没有返回对应的支付类型 就只是用wz 支付
                        if (ConnectSDK.getInstance().isOffical()) {
                            //官服支付
                            PayPlugin.getInstance().pay(mPayParams);
                        } else {
                            //渠道支付,只有wz 支付
                            PayPlugin.getInstance().pay(mPayParams);
                        }
                    }
                }
            }

            // Server errors only go to the log report; no dialog or plugin call follows them.
            @Override
            public void onErrorData(int code, String resultCode, String resultHint, String resultDesc) {
                //插桩
                LogReportUtils.getDefault().doPayErrorReport(resultCode, resultHint, resultDesc);
            }
        });

    }

    /**
     * Copies the game's manifest metadata into the shared BaseInfo fields; it must run before any
     * request that reads gChannelId or gContext.
     */
    public void initPlatform(Activity mActivity) {
        BaseInfo.gContext = mActivity;
        // The game id is read as an int and stored as its string form.
        BaseInfo.gAppId = CommonUtils.getIntFromMateData(mActivity, "FENDATRO_GAME_ID") + "";
        BaseInfo.gAppKey = CommonUtils.getStringFromMateData(mActivity, "FENDATRO_APP_KEY");
        BaseInfo.gWXAppId = CommonUtils.getStringFromMateData(mActivity, "FENDATRO_WXAPPID");
        BaseInfo.gQQAppId = CommonUtils.getStringFromMateData(mActivity, "FENDATRO_QQAPPID");

        int channelId = CommonUtils.getIntFromMateData(mActivity, "FENDATRO_CHANNELID");
        // A missing or zero channel id falls back to 1, so an absent FENDATRO_CHANNELID gives
        // gChannelId "1".
        if (channelId == 0) channelId = 1;
        BaseInfo.gChannelId = channelId + "";
    }

    public void setScreenOrientation(int screenOrientation) {
        // Maps 1 to sensor landscape and 0 to sensor portrait; any other value, for example 2,
        // allows free sensor rotation.
        BaseInfo.screenOrientation = screenOrientation == 1 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE :
                screenOrientation == 0 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    }

    public void autoLogin(Context mContext, String uname, String pwd, boolean isHandInput, String channelId, String phpSessId) {
        LoginControl.getInstance().startAutoLogin(mContext, uname, pwd, isHandInput, channelId, phpSessId);
    }

    public String getUserID() {
        String userId = null;
        // Returns null when the SDK has no user; otherwise the uid comes from the stored session.
        if (SDK.getInstance().getUser() != null) {
            userId = BaseInfo.gSessionObj.getInfo().getUid();
        }
        return userId;
    }

    /**
     * 注册成功后的登录
     * @param mContext
     * @param uname
     * @param pwd
     * @param isHandInput
     * @param channelId
     * @param phpSessId
     */
    public void registerSuccess(Context mContext,String uname,String pwd,boolean isHandInput, String channelId, String phpSessId) {
        // mContext must be an Activity because it is cast here, and the register report is sent
        // before the login request.
        LogReportUtils.getDefault().onRegisterReport((Activity) mContext, uname);
        autoLogin( mContext,uname, pwd, isHandInput, channelId, phpSessId);
    }

    /**
     * 绑定手机号
     * @param activity
     * @param listener
     */
    public void bindPhone(Activity activity, BindingPhoneDialog.BindPhoneListener listener) {
        BindingPhoneDialog bpd = new BindingPhoneDialog();
        bpd.setBindPhoneListener(listener);
        // The dialog is shown through the framework FragmentManager under a fixed tag.
        bpd.show(activity.getFragmentManager(),"bindingPhoneDialog");
    }

    /**
     * 实名制管理-提示
     */
    public void authentication(Activity activity, AuthenticationDialog.AuthenticationListener listener) {

        // Opens the notice dialog rather than AuthenticationDialog itself, handing the caller's
        // listener to it.
        AuthenticationNoticeDialogn fengChenMiDialog = new AuthenticationNoticeDialogn();
        fengChenMiDialog.setAuthenticationListener(listener);
        fengChenMiDialog.show(activity.getFragmentManager(), "AuthenticationNoticeDialogn");
    }

}
