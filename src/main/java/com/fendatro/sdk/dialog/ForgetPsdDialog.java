/*
 * Reads the account, phone, code and new password from four EditTexts, trimming each one when its
 * request is built. The get-code button posts uname and phone to do=get_forget_phone_code and
 * starts its countdown after onNext. Submit posts all four values to do=forget_pwd and closes the
 * dialog after onNext. The two requests share nothing but the fields, so submit can be pressed
 * without a code having been requested first.
 */
package com.fendatro.sdk.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fendatro.sdk.model.BaseData;
import com.fendatro.sdk.net.http.CallBackAdapter;
import com.fendatro.sdk.statistics.util.ToastUtils;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.sdk.widget.CountDownTimerButton;

/**
 * Forgot password: the account, the phone bound to it, an SMS code (do=get_forget_phone_code)
 * and the new password (do=forget_pwd).
 */
public class ForgetPsdDialog extends BaseDialogFragment implements View.OnClickListener {

    private EditText mEtAccount;
    private EditText mEtPhone;
    private EditText mEtCode;
    private EditText mEtNewPsd;
    private CountDownTimerButton mBtnGetCode;
    private Button mBtnSubmit;
    private ImageView mIvClose;

    public ForgetPsdDialog() {
    }

    @Override
    public String getLayoutId() {
        return "fendatro_dialog_forget_psd";
    }

    @Override
    public void initView(View view) {
        mEtAccount = (EditText) view.findViewById(RUtils.getResId("id", "fendatro_et_forget_account"));
        mEtPhone = (EditText) view.findViewById(RUtils.getResId("id", "fendatro_et_forget_phone"));
        mEtCode = (EditText) view.findViewById(RUtils.getResId("id", "fendatro_et_forget_code"));
        mEtNewPsd = (EditText) view.findViewById(RUtils.getResId("id", "fendatro_et_forget_newpsd"));
        mBtnGetCode = (CountDownTimerButton) view.findViewById(RUtils.getResId("id", "fendatro_btn_forget_getcode"));
        mBtnSubmit = (Button) view.findViewById(RUtils.getResId("id", "fendatro_btn_forget_submit"));
        mIvClose = (ImageView) view.findViewById(RUtils.getResId("id", "fendatro_iv_close_dia"));
        mBtnGetCode.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by identity with the fields set in initView.
        if (v == mBtnGetCode) {
            getCode();
        } else if (v == mBtnSubmit) {
            resetPassword();
        } else if (v == mIvClose) {
            dismiss();
        }
    }

    private void getCode() {
        // Sends the account together with the phone, so the code is requested for that pair.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("get_forget_phone_code")
                .addParams("uname", mEtAccount.getText().toString().trim())
                .addParams("phone", mEtPhone.getText().toString().trim())
                .isShowprogressDia(mContext, true, "验证码发送中")
                .build().execute(new CallBackAdapter<BaseData>(BaseData.class) {
            @Override
            protected void onNext(BaseData result) {
                // The countdown starts only once onNext runs; otherwise the button can be pressed
                // again right away.
                mBtnGetCode.startTimer();
                ToastUtils.toastShow(mContext, "发送验证码成功");
            }
        });
    }

    private void resetPassword() {
        // All four values are read when submit is pressed, and 提交中 shows while the request runs.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("forget_pwd")
                .addParams("uname", mEtAccount.getText().toString().trim())
                .addParams("phone", mEtPhone.getText().toString().trim())
                .addParams("code", mEtCode.getText().toString().trim())
                .addParams("pwd", mEtNewPsd.getText().toString().trim())
                .isShowprogressDia(mContext, true, "提交中")
                .build().execute(new CallBackAdapter<BaseData>(BaseData.class) {
            @Override
            protected void onNext(BaseData result) {
                ToastUtils.toastShow(mContext, "密码修改成功");
                // If onNext is not reached, the dialog stays open and keeps what was typed for
                // another try.
                dismiss();
            }
        });
    }
}
