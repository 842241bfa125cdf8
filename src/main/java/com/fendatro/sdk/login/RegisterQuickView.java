/*
 * A quick-registration panel that fetches a server-generated username and password, shows them,
 * and registers that account once the user accepts the terms. initData posts get_reg_user at
 * construction and again on each refresh tap, filling both fields. The register button checks the
 * agreement box, and initRegister then checks both fields and chooses a path from BaseInfo flags.
 * The paths are a slider web dialog whose ticket arrives in onTicketData, a verification-code
 * manager whose success callback calls register, or a direct register call. register posts any
 * stored ticket with the trimmed credentials to reg; on success it sets the auto-login and
 * saved-password flags and passes the account to ControlCenter.
 */
package com.fendatro.sdk.login;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendatro.TicketData;
import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.ControlCenter;
import com.fendatro.sdk.dialog.VerifyWebDialog;
import com.fendatro.sdk.dialog.WebViewDialog;
import com.fendatro.sdk.model.FastRegResult;
import com.fendatro.sdk.model.RegSucResult;
import com.fendatro.sdk.net.http.CallBackAdapter;
import com.fendatro.sdk.net.http.PostFormBuilder;
import com.fendatro.sdk.net.service.BaseService;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.statistics.util.ToastUtils;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.sdk.utils.SPUtils;
import com.fendatro.sdk.verify.VerificationCodeManager;
import com.fendatro.sdk.verify.VerifyAfterListern;
import com.fendatro.sdk.widget.CustomEditText;

/**
 * 快速注册窗口
 */

public class RegisterQuickView extends FrameLayout implements VerifyWebDialog.ITicketDataResult {
    private View mView;
    private CustomEditText mEtaccount_login_account;
    private EditText mEtAccountLoginPassword;
    private Button mBtnAccountLoginRe;
    private ImageView iv_login_refurbish;
    private CheckBox fendatro_cb_accept_agreement;
    private TextView fendatro_tv_accept_agreement;
    /**
     * Default agreement URL. It is replaced for good at the first link tap where
     * BaseInfo.argeement_url is non-empty.
     */
    private String fendatro_tv_accept_agreement_url = BaseService.COMMON_DOMAIN_IMAGE + "/html/xieyi.html";
    private CheckBox fendatro_cb_account_login_hide_show;
    private Activity mActivity;

    /**
     * initView runs before initData so that the fields exist before the fetch reply tries to fill
     * them.
     */
    public RegisterQuickView(Activity context) {
        super(context);
        this.mActivity = context;
        mView = inflate(mActivity, RUtils.getResId("layout", "fendatro_register_quick"), this);
        initView();
        initData();
    }

    public RegisterQuickView(Activity context, AttributeSet attrs) {
        super(context, attrs);
        // In this constructor inflate runs before mActivity is set. That works because inflate
        // uses the context argument, and mActivity is assigned before initData needs it for the
        // progress dialog.
        mView = inflate(context, RUtils.getResId("layout", "fendatro_register_quick"), this);
        this.mActivity = context;
        initView();
        initData();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Runs at construction and on every refresh tap. Each call reports the interval code and
     * replaces both fields with a fresh pair from the server.
     */
    private void initData() {
        LogReportUtils.getDefault().onReportInterval("50");
        HttpUtils.getInstance().postBASE_URL()
                .addDo("get_reg_user")
                .isShowprogressDia(mActivity, true, "\u8d26\u53f7\u83b7\u53d6\u4e2d")
                .build().execute(new CallBackAdapter<FastRegResult>(FastRegResult.class) {
            @Override
            protected void onNext(FastRegResult result) {
                // A reply without info leaves both fields unchanged, so earlier values stay.
                if (result!=null && result.getInfo()!=null) {
                    mEtaccount_login_account.setText(result.getInfo().getUname());
                    mEtAccountLoginPassword.setText(result.getInfo().getPwd());
                }
            }
        });
    }

    private void initView() {
        mEtaccount_login_account = (CustomEditText) mView.findViewById(RUtils.getResId("id", "fendatro_account_login_account"));
        mEtAccountLoginPassword = (EditText) mView.findViewById(RUtils.getResId("id", "fendatro_account_login_password"));
        // When the custom account field signals a delete, the password is cleared as well, so no
        // password is left paired with an edited account.
        mEtaccount_login_account.setmDelListener(new CustomEditText.CustomEditTextDelListener() {
            @Override
            public void DelStr() {
                mEtAccountLoginPassword.setText("");
            }
        });
        // The password starts out visible. The hide/show checkbox listener switches the mode only
        // when its checked state changes.
        mEtAccountLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        mBtnAccountLoginRe = (Button) mView.findViewById(RUtils.getResId("id", "fendatro_account_login_reg"));
        mBtnAccountLoginRe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // fendatro_cb_accept_agreement is looked up later in initView. This listener reads
                // it only on a click, which comes after initView has finished.
                if (fendatro_cb_accept_agreement.isChecked()) {
                    initRegister();
                } else {
                    ToastUtils.toastShow(getContext(),
                            "\u8bf7\u5148\u9605\u8bfb\u5e76\u540c\u610f\u7528\u6237\u53ca\u9690\u79c1\u534f\u8bae");
                }
            }
        });
        iv_login_refurbish = (ImageView) mView.findViewById(RUtils.getResId("id", "iv_login_refurbish"));
        fendatro_tv_accept_agreement = (TextView) mView.findViewById(RUtils.getResId("id", "fendatro_tv_accept_agreement"));
        // setFlags replaces every paint flag with the underline flag, which clears anti-aliasing,
        // so it is turned back on in the next line.
        fendatro_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        fendatro_tv_accept_agreement.getPaint().setAntiAlias(true);
        fendatro_tv_accept_agreement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(BaseInfo.argeement_url)) {
                    fendatro_tv_accept_agreement_url = BaseInfo.argeement_url;
                }
                WebViewDialog mWebViewDialog = new WebViewDialog();
                mWebViewDialog.setContentType(2);
                mWebViewDialog.show(mActivity.getFragmentManager(), fendatro_tv_accept_agreement_url);
            }
        });
        fendatro_cb_accept_agreement = (CheckBox) mView.findViewById(RUtils.getResId("id", "fendatro_cb_accept_agreement"));
        // Refresh runs initData again, and a reply with info overwrites whatever the user typed in
        // both fields.
        iv_login_refurbish.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                initData();
            }
        });
        fendatro_cb_account_login_hide_show = (CheckBox) mView.findViewById(RUtils.getResId("id", "fendatro_cb_account_login_hide_show"));
        fendatro_cb_account_login_hide_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mEtAccountLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
                } else {
                    mEtAccountLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // The cursor is moved back to the end of the password after the display mode
                // changes.
                mEtAccountLoginPassword.setSelection(mEtAccountLoginPassword.length());
            }
        });
    }

    /**
     * 注册
     */
    protected void initRegister() {
        // Both fields must hold text before any verification or request starts. Each empty case
        // stops here with its own toast.
        if (TextUtils.isEmpty(mEtaccount_login_account.getText())) {
            ToastUtils.toastShow(mActivity, "\u672a\u83b7\u53d6\u8d26\u53f7");
            return;
        }
        if (TextUtils.isEmpty(mEtAccountLoginPassword.getText())) {
            ToastUtils.toastShow(mActivity, "\u672a\u83b7\u53d6\u5bc6\u7801");
            return;
        }
        LogReportUtils.getDefault().onReportInterval("60");
        // Paths are checked in this order: check_reg_virtual 1 with type 1 and a non-empty URL
        // opens the slider dialog, 1 with type 2 starts code verification, and 0 registers
        // directly.
        if (BaseInfo.check_reg_virtual==1 && BaseInfo.virtual_check_type==1 && !TextUtils.isEmpty(BaseInfo.check_reg_virtual_url)) {
            // 滑块验证
            VerifyWebDialog verifyWebDialog = new VerifyWebDialog(BaseInfo.check_reg_virtual_url,this);
            // The dialog was given this view as its ticket receiver. Making it non-cancelable
            // means back presses and outside taps cannot dismiss it.
            verifyWebDialog.show(mActivity.getFragmentManager(), "verifyDialog");
            verifyWebDialog.setCancelable(false);

        } else if (BaseInfo.check_reg_virtual==1 && BaseInfo.virtual_check_type==2) {
            // 验证码验证
            initVerification();
        } else if (BaseInfo.check_reg_virtual==0){
            register();
        }
    }

    /**
     * Parts of the slider ticket. Only onTicketData sets them, and register sends them only when
     * all three are non-empty.
     */
    private String auth_csession_id,auth_sig,auth_token;

    /**
     * 注册
     */
    private void register() {
        PostFormBuilder postFormBuilder = HttpUtils.getInstance().postBASE_URL();
        // A partial ticket is left out of the request entirely. The fields are not cleared after
        // use, so a later register call from this view sends the same ticket again.
        if (!TextUtils.isEmpty(auth_csession_id) && !TextUtils.isEmpty(auth_sig) && !TextUtils.isEmpty(auth_token)) {
            postFormBuilder.addParams("auth_csession_id",auth_csession_id);
            postFormBuilder.addParams("auth_sig",auth_sig);
            postFormBuilder.addParams("auth_token",auth_token);
        }
        // The credentials are trimmed here and again in onNext, so the account passed on matches
        // what was sent.
        postFormBuilder.addDo("reg")
                .addParams("uname", mEtaccount_login_account.getText().toString().trim())
                .addParams("pwd", mEtAccountLoginPassword.getText().toString().trim())
                .isShowprogressDia(mActivity, true)
                .build().execute(new CallBackAdapter<RegSucResult>(RegSucResult.class) {
            @Override
            protected void onNext(RegSucResult result) {
                // Success sets the auto-login and password-saving flags before ControlCenter
                // receives the account, password, channel id and the reply's session id.
                SPUtils.put(mActivity, "isautologin", true);
                SPUtils.put(mActivity, "savepsd", true);
                RegisterConstant.register_way = "farstregister";
                ControlCenter.getInstance().registerSuccess(mActivity, mEtaccount_login_account.getText()
                        .toString().trim(), mEtAccountLoginPassword.getText().toString().trim(), true, BaseInfo.gChannelId, result.getSessionid());
            }

            // Empty override: a failed registration gets no extra handling in this hook.
            @Override
            protected void onErrorAfterToast(int code, String msg, String detail) {
            }
        });
    }

    /**
     * Called by VerifyWebDialog with the slider ticket. It stores the three parts and registers at
     * once.
     */
    @Override
    public void onTicketData(TicketData data) {
        auth_csession_id = data.getCsession_id();
        auth_sig = data.getSig();
        auth_token = data.getToken();
        register();
    }

    private void initVerification(){
        // Each call builds a new manager. Only verifySuccessfully leads to register; a failed
        // check does nothing here.
        VerificationCodeManager verificationCodeManager = new VerificationCodeManager(mActivity, new VerifyAfterListern() {
            @Override
            public void verifySuccessfully() {
                register();
            }

            @Override
            public void verificationFailed() {
            }
        });
        //初始化验证码
        verificationCodeManager.initLoad();
    }
}
