/*
 * Reports registration, login, role and payment milestones to the AppLog analytics library, each
 * gated by a server check. A milestone goes through onVerifyRule, which posts its event type to a
 * verification endpoint. Only when the reply has report equal to 1 does it record the event with
 * GameReportHelper and confirm it through ttReportSuc with a signed request. The shared
 * isRegReport flag stops every non-payment milestone after the first confirmed one until
 * onEventReport receives 8. initLogReport must run before onCreateReport, which builds the AppLog
 * configuration from the app id and channel it reads.
 */
package com.fendatro.logreport.sdk;

import android.app.Activity;
import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.fendatro.PayParams;
import com.fendatro.SDK;
import com.fendatro.UserExtraData;
import com.fendatro.logreport.LogReportAdapter;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.GetVerificationCodeResult;
import com.fendatro.sdk.model.LoginReturn;
import com.fendatro.sdk.model.ToutiaoGetOrderResult;
import com.fendatro.sdk.net.http.Callback;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.net.utilss.MD5;
import com.fendatro.sdk.utils.CommonUtils;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.RUtils;

public class LogReportSDK extends LogReportAdapter {

    private final String TAG = "jrtt";

    private Context mApplicaitonContext;
    private String appId;
    private String channel;
    private PayParams mPayParams;
    private String uname;

    /**
     * These values are sent as the type parameter to both endpoints and choose the branch taken in
     * onVerifyRule's reply handler.
     */
    private final int REGISTER = 1;
    private final int LOGIN = 2;
    private final int CREATE_ROLE = 3;
    private final int ROLE_LEAVEL = 4;
    private final int PAY = 5;

    private int payReport = 1;

    @Override
    public void initLogReport(final Context mApplicaitonContext) {
        Log.i(TAG, "called method initLogReport()");
        this.mApplicaitonContext = mApplicaitonContext;
        // The app id comes from a string resource looked up by name through RUtils, so that
        // resource must exist in the host app.
        appId = mApplicaitonContext.getString(RUtils.getResId(mApplicaitonContext, "string",
                "FENDATRO_JRTT_APPIID"));
        // The channel metadata is read twice; a missing or zero value becomes "1", while a value
        // of 37 becomes "37".
        channel = (CommonUtils.getIntFromMateData(mApplicaitonContext,
                "FENDATRO_CHANNELID") == 0 ? 1 : CommonUtils.getIntFromMateData(mApplicaitonContext,
                "FENDATRO_CHANNELID"))
                + "";

        Log.i(TAG, "appId = " + appId + " channel = " + channel);

    }

    /**
     * Set by the first confirmed register, login, role-create or level-up report; while it is
     * true, onVerifyRule drops every type except PAY.
     */
    private boolean isRegReport = false;

    @Override
    public void onCreateReport(Context context) {
        // Uses appId and channel, so initLogReport must have run first or both are null.
        final InitConfig config = new InitConfig(appId, channel);
        config.setUriConfig(0);
        config.setLogger(new ILogger() {

            @Override
            public void log(String msg, Throwable e) {
                Log.i(TAG, "头条日志转为万紫日:" + msg);
            }
        }); // 设置获得日志的回调
        config.setEnablePlay(true);//打开高级功能的开关，
        config.setAbEnable(false);
        config.setAutoStart(true);
        AppLog.init(context, config); //初始化的

        // The context is cast to Activity, so onCreateReport must be given an activity; a resume
        // is recorded for it straight away.
        onResumeReport((Activity) context);
        Log.i(TAG, "jrtt init end");
    }

    @Override
    public void onLoginReport(LoginReturn lr) {
        onVerifyRule(LOGIN, null);
    }

    @Override
    public void onGetOrderReport(PayParams params) {
        Log.i(TAG, "called method onGetOrderReport()");
        // The product name fills both the type and name arguments; if the price has a fraction,
        // the int cast drops it, so 6.99 becomes 6.
        GameReportHelper.onEventCheckOut(params.getProductName(), params.getProductName(), params.getProductId(), params.getBuyNum(),
                true, params.getProductName(), "RMB", true, (int) params.getPrice());

    }

    @Override
    public void onPayEmulatedReport(PayParams payParams, String channels, boolean ispay) {
        // Emulated payments skip the server check in onVerifyRule; a successful one is reported
        // straight away.
        onPayReportDirectly(payParams, channels, ispay);
    }

    @Override
    public void onPayReport(PayParams params, String channels, boolean ispay) {
        Log.i(TAG, "called method onPayReport()");

        // The ext JSON carries money as a string, for example {"money":"6","order_id":"A1"}. The
        // PayParams are passed along because the PAY branch of the reply handler returns without
        // them.
        int money = (int) params.getPrice();
        String orderID = params.getOrderID();
        org.json.JSONObject object = new org.json.JSONObject();
        try {
            object.put("money", money + "");
            object.put("order_id", orderID);
            onVerifyRule(PAY, object.toString(), params);
        } catch (org.json.JSONException e) {
            Log.i("can't onPayReport onVerifyRule");
            e.printStackTrace();
        }
    }

    private void onPayReportDirectly(PayParams params, String channels, boolean ispay) {
        // The purchase event is recorded with the ispay flag whether or not the payment succeeded;
        // only the success post further down depends on ispay.
        GameReportHelper.onEventPurchase(params.getProductName(), params.getProductName(),
                params.getProductId(), params.getBuyNum(),
                channels, "RMB", ispay, (int) params.getPrice());

        int money = (int) params.getPrice();
        String orderID = params.getOrderID();
        org.json.JSONObject object = new org.json.JSONObject();
        try {
            object.put("money", money + "");
            object.put("order_id", orderID);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        /**
         * 1	int	注册
         * 2	int	登录
         * 3	int	角色创建
         * 4	int	角色升级
         * 5	int	付费
         */
        if (!ispay) {
            return;
        }
        ttReportSuc(PAY, object.toString());
        Log.i(TAG, "pay report suc");
    }


    @Override
    public void onRegisterErrorReport(int resultCode, String msg, String... args) {
        Log.i(TAG, "called method onRegisterErrorReport()");
        // Only a failed register event is recorded; the code, message and args are not used.
        GameReportHelper.onEventRegister("fendatro", false);
    }

    @Override
    public void onRegisterReport(Activity mActivity, String... args) {
        Log.i(TAG, "called method onRegisterReport()");
        // The first argument is kept as uname, which becomes the user name when the SDK has no
        // user and is always used for REGISTER success posts.
        if (args != null && args.length > 0) {
            uname = args[0];
        }
        onVerifyRule(REGISTER, null);
    }

    @Override
    public void onResumeReport(Activity mActivity) {
        Log.i(TAG, "called method onResumeReport()");
        AppLog.onResume(mActivity);
    }

    @Override
    public void onPauseReport(Activity mContext) {
        Log.i(TAG, "called method onPauseReport()");
        AppLog.onPause(mContext);
    }

    @Override
    public void submitExtendData(Activity mContext, UserExtraData mUserDatas) {
        Log.i(TAG, "called method submitExtendData()");
        String roleLevel = mUserDatas.getRoleLevel();

        org.json.JSONObject object = new org.json.JSONObject();
        try {
            object.put("role_level", roleLevel);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        String ext = object.toString();
        // Data type 2 reports role creation with no ext, and type 4 reports a level-up with the
        // role_level JSON; other types report nothing, though the JSON is built for every type.
        switch (mUserDatas.getDataType()) {
            case 2: // 创建角色
                onVerifyRule(CREATE_ROLE, null);
                break;
            case 4: // 角色升级
                onVerifyRule(ROLE_LEAVEL, ext);
                break;
        }
    }

    @Override
    public void onEventReport(Object event) {
        Log.i(TAG, "called method onEventReport()");
        // Only an Integer equal to 8 has an effect: it clears isRegReport so the next
        // register-type milestone is checked with the server again. Other integers are ignored.
        if (event instanceof Integer) {
            Log.i(TAG, "obj is String");
            int command = (int) event;
            // 8: 重新上报注册
            if (command == 8) {
                Log.e(TAG, "init again report regis");
                isRegReport = false;
            }
        } else {
            Log.e(TAG, "error obj");
        }
    }

    private void onVerifyRule(final int dataType, final String ext_1) {
        onVerifyRule(dataType, ext_1, null);
    }

    private void onVerifyRule(final int dataType, final String ext_1, final PayParams payParams) {
        // PAY skips this gate, so payments are still checked after a register-type milestone has
        // been confirmed.
        if (isRegReport && dataType != PAY) {
            Log.e(TAG, "register had Reported , return");
            return;
        }

        HttpUtils.getInstance().postSDK_UP_DATA_TOUTIAO_URL()
                .addParams("ad_id", "3")
                .addParams("type", dataType + "")
                .addParams("ext_1", ext_1)
                .addParams("user_name", SDK.getInstance().getUser() == null ? uname
                        : SDK.getInstance().getUser().getUsername())
                .addParams("media_app_id", appId)
                .build()
                .execute(new Callback<ToutiaoGetOrderResult>(ToutiaoGetOrderResult.class) {

                    @Override
                    protected void onError(int ret, String msg, String detail) {
                        Log.e(TAG, "头条校验接口失败 , ret is : " + ret + "\n msg is :"
                                + msg);
                    }

                    @Override
                    protected void onNext(ToutiaoGetOrderResult toutiaoGetOrderResult) {
                        // A missing info block, or any report value other than 1, ends here, so
                        // nothing is recorded and no success post is sent.
                        if (toutiaoGetOrderResult.getInfo() == null || toutiaoGetOrderResult.getInfo().getReport() != 1) {
                            Log.e(TAG, "not report : " + dataType);
                            return;
                        }

                        switch (dataType) {
                            case REGISTER:
                            case LOGIN:
                            case CREATE_ROLE:
                            case ROLE_LEAVEL:
                                // Each of these four types is recorded as a successful register
                                // event and sets isRegReport, which closes the gate for later
                                // non-payment types.
                                isRegReport = true;
                                GameReportHelper.onEventRegister("fendatro", true);
                                ttReportSuc(dataType, ext_1);
                                break;

                            case PAY:
                                // Only onPayReport supplies PayParams; without them a PAY reply is
                                // dropped.
                                if (payParams == null)
                                    return;

                                try {
                                    // The channel recorded is BaseInfo.gChannelId, not the
                                    // channels argument given to onPayReport, and success is
                                    // always true. An exception here is printed and swallowed,
                                    // which also skips ttReportSuc.
                                    GameReportHelper.onEventPurchase(payParams.getProductName(), payParams.getProductName(),
                                            payParams.getProductId(), payParams.getBuyNum(),
                                            BaseInfo.gChannelId, "RMB", true, (int) payParams.getPrice());
                                    ttReportSuc(dataType, ext_1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                            default:

                                break;
                        }

                    }
                });
    }

    private void ttReportSuc(int type, String ext) {
        // REGISTER uses the stored uname; every other type reads the SDK user, which must then be
        // non-null.
        String userName = type == REGISTER ? uname : SDK.getInstance().getUser()
                .getUsername();
        String signKey = "YOUR_SIGN_KEY";
        // The sign is the MD5 of the key followed by the current Unix time in whole seconds; a
        // time of 1234567 ms gives the key followed by "1234".
        String sign = MD5.getMD5String(signKey + System.currentTimeMillis() / 1000);

        Log.i("sign : " + sign + "\nuser_name : " + userName);
        HttpUtils.getInstance().postTOUTIAOREPORT_SUC_URL()
                .addParams("user_name", userName)
                .addParams("sign", sign)
                .addParams("type", type + "")
                .addParams("ext", ext)
                .addParams("media_app_id", appId)
                .build().execute(new Callback<GetVerificationCodeResult>(
                GetVerificationCodeResult.class) {

            @Override
            protected void onError(int ret, String msg, String detail) {
                Log.e(TAG, "jrtt result report fail , ret is : " + ret
                        + "\n msg is : " + msg);
            }

            @Override
            protected void onNext(GetVerificationCodeResult verificationCodeResult) {
                // Only a ret of 1 is logged; any other result ends silently.
                if (verificationCodeResult.getRet() == 1) {
                    Log.i(TAG, "jrtt result report suc");
                }
            }
        });
    }
}
