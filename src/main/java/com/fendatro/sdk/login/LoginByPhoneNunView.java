/*
 * A phone-number login panel that builds its layout from resource names and runs a two-step server
 * exchange. Tapping the code button posts the typed phone to get_login_phone_code. A successful
 * reply is kept in mGetVerificationCodeResult and starts the button's countdown. Tapping login
 * requires the agreement checkbox and then that stored reply, and posts the typed code with the
 * global temporary session id to check_login_phone_code. On success the returned session object is
 * stored in BaseInfo and handed to LoginControl.
 */
package com.fendatro.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.LoginControl;
import com.fendatro.sdk.dialog.AuthenticationNoticeDialogn;
import com.fendatro.sdk.dialog.WebViewDialog;
import com.fendatro.sdk.model.GetVerificationCodeResult;
import com.fendatro.sdk.model.LoginReturn;
import com.fendatro.sdk.net.http.CallBackAdapter;
import com.fendatro.sdk.net.service.BaseService;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.statistics.util.ToastUtils;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.sdk.widget.CountDownTimerButton;

/**
 * 手机号码登录界面
 */

public class LoginByPhoneNunView extends FrameLayout implements View.OnClickListener {

    private View mView;
    private Activity mActivity;
    private EditText mET_PhoneNumInput;
    private EditText mET_VerificationCodeInput;
    private CountDownTimerButton mBtn_GetVerificationCode;
    private Button mBtn_LoginByPhoneNum;
    private GetVerificationCodeResult mGetVerificationCodeResult;
    private CheckBox fendatro_cb_accept_agreement;
    private TextView fendatro_tv_accept_agreement;
    /**
     * Default agreement page built from the shared image domain. The first link tap where
     * BaseInfo.argeement_url is non-empty replaces it, and the replacement is kept for later taps.
     */
    private String fendatro_tv_accept_agreement_url = BaseService.COMMON_DOMAIN_IMAGE + "/html/xieyi.html";

    public LoginByPhoneNunView(Context context) {
        super(context);
        // The cast means this view must be created with an Activity context; any other Context
        // throws ClassCastException here. The Activity is needed later for its fragment manager
        // and for progress dialogs.
        mActivity = (Activity) context;
        // Inflating with this as the root attaches the layout to this view, so later lookups
        // through mView search this view's own children.
        mView = inflate(context, RUtils.getResId("layout", "fendatro_login_phonenum"), this);
        initView();
    }

    public LoginByPhoneNunView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (Activity) context;
        mView = inflate(context, RUtils.getResId("layout", "fendatro_login_phonenum"), this);
        initView();
    }
    /**
     * Child views are looked up by name through RUtils, so each named id must resolve to a view in
     * the inflated layout. Otherwise its field is null and the listener setup below throws.
     */
    private void initView() {
        mET_PhoneNumInput = mView.findViewById(RUtils.getResId("id", "fendatro_phonenum_input"));
        mET_VerificationCodeInput = mView.findViewById(RUtils.getResId("id", "fendatro_verificationcode_input"));
        mBtn_GetVerificationCode = mView.findViewById(RUtils.getResId("id", "fendatro_btn_getverificationcode"));
        mBtn_LoginByPhoneNum = mView.findViewById(RUtils.getResId("id", "fendatro_btn_login_phonenum"));
        mBtn_GetVerificationCode.setOnClickListener(this);
        mBtn_LoginByPhoneNum.setOnClickListener(this);
        fendatro_cb_accept_agreement = (CheckBox) mView.findViewById(RUtils.getResId("id", "fendatro_cb_accept_agreement"));
        fendatro_tv_accept_agreement = (TextView) mView.findViewById(RUtils.getResId("id", "fendatro_tv_accept_agreement"));
        // setFlags replaces every paint flag with the underline flag, which clears anti-aliasing,
        // so the next line turns it back on.
        fendatro_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        fendatro_tv_accept_agreement.getPaint().setAntiAlias(true);
        fendatro_tv_accept_agreement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server-supplied agreement URL wins when it is present; otherwise the current
                // field value is shown.
                if (!TextUtils.isEmpty(BaseInfo.argeement_url)) {
                    fendatro_tv_accept_agreement_url = BaseInfo.argeement_url;
                }
                WebViewDialog mWebViewDialog = new WebViewDialog();
                mWebViewDialog.setContentType(2);
                mWebViewDialog.show(mActivity.getFragmentManager(), fendatro_tv_accept_agreement_url);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Clicks are matched by identity against the two buttons registered in initView; clicks
        // from any other view are ignored.
        if (view == mBtn_GetVerificationCode) {
            // The interval code is reported before the request is built, so it is logged whether
            // or not the request succeeds.
            LogReportUtils.getDefault().onReportInterval("80");
            getVerificationCode();
        } else if (view == mBtn_LoginByPhoneNum) {
            // 是否同意协议
            if (fendatro_cb_accept_agreement.isChecked()) {
                doPhoneLogin();
            } else {
                // The agreement checkbox gates only login; requesting a code does not check it.
                ToastUtils.toastShow(getContext(),
                        "\u8bf7\u5148\u9605\u8bfb\u5e76\u540c\u610f\u7528\u6237\u53ca\u9690\u79c1\u534f\u8bae");
            }
        }
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode() {
        // The phone text is sent exactly as typed, with no local format or empty check.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("get_login_phone_code")
                .addParams("phone", mET_PhoneNumInput.getText().toString())
                .isShowprogressDia(mActivity, true, "\u9a8c\u8bc1\u7801\u53d1\u9001\u4e2d")
                .build().execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
            @Override
            protected void onNext(GetVerificationCodeResult result) {
                // Storing the reply is what lets doPhoneLogin proceed. The countdown starts only
                // on success, so after a failed request the button can be tapped again at once.
                mGetVerificationCodeResult = result;
                mBtn_GetVerificationCode.startTimer();
                ToastUtils.toastShow(mActivity, "\u53d1\u9001\u9a8c\u8bc1\u7801\u6210\u529f");
            }
        });
    }

    /**
     * 执行登录
     */
    private void doPhoneLogin() {
        // A null result means no code request has succeeded in this view yet, so login is refused
        // with a toast and no request is sent.
        if (mGetVerificationCodeResult != null) {
            LogReportUtils.getDefault().onReportInterval("90");
            // The session id sent here is read from the global BaseInfo.tempPhpsessid, not from
            // the stored code reply. This class never sets that global; it takes whatever value it
            // holds at tap time.
            HttpUtils.getInstance().postBASE_URL()
                    .addDo("check_login_phone_code")
                    .addParams("phpsessid", BaseInfo.tempPhpsessid)
                    .addParams("code", mET_VerificationCodeInput.getText().toString())
                    .isShowprogressDia(mActivity, true, "\u767b\u9646\u4e2d...")
                    .build().execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {

                @Override
                public void onErrorData(int code, String msg, String detail, String extra) {
                    // This override does not call super, so only the failure report runs in this
                    // callback.
                    LogReportUtils.getDefault().onLoginErrorReport(msg, detail, extra);
                }

                @Override
                protected void onErrorJavaBean(LoginReturn loginReturn) {
                    // An error whose body still parses as LoginReturn is passed, with its info
                    // object, to AuthenticationNoticeDialogn.
                    AuthenticationNoticeDialogn.getInstance().openFCM(loginReturn, loginReturn.getInfo());
                }

                @Override
                protected void onNext(LoginReturn gSessionObj) {
                    // The session is stored globally before the float view service starts, and the
                    // service receives the same object.
                    BaseInfo.gSessionObj = gSessionObj;

                    RegisterConstant.register_way = "mobile";
                    // The Activity passed on is the global BaseInfo.gContext cast to Activity, not
                    // this view's mActivity, so that global must hold an Activity.
                    LoginControl.getInstance().startFloatViewService((Activity) BaseInfo.gContext, gSessionObj, gSessionObj.getInfo().getP(),true,"1", true);
                }
            });
        } else {
            ToastUtils.toastShow(mActivity, "\u8bf7\u5148\u83b7\u53d6\u9a8c\u8bc1\u7801");
        }
    }
}
