/*
 * A phone-number login panel hosted inside a LoginMobileBaseDialog. It runs the same two-request
 * code flow and adds a back control. The code button posts the typed phone to
 * get_login_phone_code; on success it keeps the reply in mResult and starts the countdown. Login
 * requires mResult and sends that reply's own session id with the typed code to
 * check_login_phone_code. Success stores the session in BaseInfo, closes the host dialog and
 * reports the login. The back text and the back image both close the dialog and clear the saved
 * auto-login flag.
 */
package com.fendatro.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.dialog.LoginMobileBaseDialog;
import com.fendatro.sdk.model.GetVerificationCodeResult;
import com.fendatro.sdk.model.LoginReturn;
import com.fendatro.sdk.net.http.CallBackAdapter;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.statistics.util.ToastUtils;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.sdk.utils.SPUtils;
import com.fendatro.sdk.widget.CountDownTimerButton;

/**
 *tencent手机号码登录界面
 */

public class LoginByPhoneNunView_tencent extends FrameLayout implements View.OnClickListener {

    private View mView;
    private Activity mActivity;
    private EditText mET_PhoneNumInput;
    private EditText mET_VerificationCodeInput;
    private CountDownTimerButton mBtn_GetVerificationCode;
    private Button mBtn_LoginByPhoneNum;
    /**
     * Reply from the last successful code request. Its session id ties the later code check to
     * that request, and it stays null until a request succeeds.
     */
    private GetVerificationCodeResult mResult;
    /**
     * Host dialog that the back controls and a successful login close. Only the two-argument
     * constructor sets it.
     */
    private LoginMobileBaseDialog mLoginDialog;
    private ImageView fendatro_img_backtologintype;
    private TextView fendatro_tv_backtologintype;
    private TextView fendatro_tv_sdkversion;

    public LoginByPhoneNunView_tencent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mActivity = (Activity) context;
        mView = inflate(context, RUtils.getResId("layout", "fendatro_login_phonenum_tencent"), this);
        initView();
    }

    /**
     * Constructor for building the panel in code for a dialog. The context must be an Activity
     * because of the cast.
     */
    public LoginByPhoneNunView_tencent(Context context, LoginMobileBaseDialog loginDialog) {
        super(context);
        this.mLoginDialog = loginDialog;
        this.mActivity = (Activity) context;
        mView = inflate(context, RUtils.getResId("layout", "fendatro_login_phonenum_tencent"), this);
        initView();
    }

    private void initView() {
        // This lookup uses the FrameLayout's own findViewById. The layout was inflated into this
        // view, so it searches the same tree as mView.
        fendatro_img_backtologintype = (ImageView)findViewById(RUtils.getResId("id", "fendatro_img_backtologintype"));
        fendatro_tv_backtologintype = mView.findViewById(RUtils.getResId("id", "fendatro_tv_backtologintype"));
        fendatro_tv_sdkversion = mView.findViewById(RUtils.getResId("id", "fendatro_tv_sdkversion"));

        // The version label is fixed text set in code, not read from resources.
        fendatro_tv_sdkversion.setText("v1.4.7");
        mET_PhoneNumInput = mView.findViewById(RUtils.getResId("id", "fendatro_phonenum_input"));
        mET_VerificationCodeInput = mView.findViewById(RUtils.getResId("id", "fendatro_verificationcode_input"));
        mBtn_GetVerificationCode = mView.findViewById(RUtils.getResId("id", "fendatro_btn_getverificationcode"));
        mBtn_LoginByPhoneNum = mView.findViewById(RUtils.getResId("id", "fendatro_btn_login_phonenum"));
        mBtn_GetVerificationCode.setOnClickListener(this);
        mBtn_LoginByPhoneNum.setOnClickListener(this);
        fendatro_tv_backtologintype.setOnClickListener(this);
        fendatro_img_backtologintype.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == mBtn_GetVerificationCode) {
            getVerificationCode();
        } else if (view == mBtn_LoginByPhoneNum) {
            doPhoneLogin();
        }else if(view == fendatro_tv_backtologintype || view == fendatro_img_backtologintype){
            mLoginDialog.dismissAllowingStateLoss();
            // The flag is cleared right after dismissing, so leaving this panel also turns off
            // automatic login stored under the isautologin key.
            SPUtils.put(mActivity, "isautologin", false);
        }
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode() {
        HttpUtils.getInstance().postBASE_URL()
                .addDo("get_login_phone_code")
                .addParams("phone",mET_PhoneNumInput.getText().toString())
                .isShowprogressDia(mActivity,true,"\u9a8c\u8bc1\u7801\u53d1\u9001\u4e2d")
                .build().execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {

            @Override
            protected void onNext(GetVerificationCodeResult result) {
                // Both steps run only on success, so a failed request stores no result and login
                // stays blocked.
                mBtn_GetVerificationCode.startTimer();
                mResult = result;
                ToastUtils.toastShow(mActivity,"\u53d1\u9001\u9a8c\u8bc1\u7801\u6210\u529f");
            }
        });
    }

    /**
     * 执行登录
     */
    private void doPhoneLogin() {
        if (mResult!=null) {
            // The session id comes from the stored code reply, which ties this check to the
            // request that sent the code.
            HttpUtils.getInstance().postBASE_URL()
                    .addDo("check_login_phone_code")
                    .addParams("phpsessid", mResult.getSessionid())
                    .addParams("code", mET_VerificationCodeInput.getText().toString())
                    .isShowprogressDia(mActivity, true, "\u767b\u9646\u4e2d...")
                    .build().execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                @Override
                protected void onNext(LoginReturn loginReturn) {
                    BaseInfo.gSessionObj = loginReturn;
                    // The host is dismissed before reporting, and the report receives the same
                    // LoginReturn that was stored in BaseInfo.
                    mLoginDialog.dismissAllowingStateLoss();
                    LogReportUtils.getDefault().onLoginReport(loginReturn);
                }

                @Override
                public void onErrorData(int code, String msg, String detail, String extra) {
                    // Calling super first keeps the adapter's default error handling; the failure
                    // report is added after it.
                    super.onErrorData(code, msg, detail, extra);
                    LogReportUtils.getDefault().onLoginErrorReport(msg, detail, extra);
                }
            });
        }else{
            ToastUtils.toastShow(mActivity,"\u8bf7\u5148\u83b7\u53d6\u9a8c\u8bc1\u7801");
        }
    }
}
