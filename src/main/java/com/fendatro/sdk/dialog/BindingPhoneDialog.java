/*
 * Takes a phone number and an SMS code, sends do=get_bind_phone_code and then do=bind_phone with
 * the trimmed values, and reports the result from onDismiss. The bind callback and onDismiss share
 * mBoundPhone. It is set only after the bind request's onNext, so closing the dialog with the
 * close button, with back, or while a request is still running reports that no phone was bound.
 */
package com.fendatro.sdk.dialog;

import android.content.DialogInterface;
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
 * Binds a phone to the logged-in account: phone, SMS code (do=get_bind_phone_code), then
 * do=bind_phone. The listener is told once, when the dialog closes: bound or not.
 */
public class BindingPhoneDialog extends BaseDialogFragment implements View.OnClickListener {

    private EditText mEtPhone;
    private EditText mEtCode;
    private CountDownTimerButton mBtnGetCode;
    private Button mBtnSubmit;
    private ImageView mIvClose;
    private BindPhoneListener mListener;
    /**
     * Non-null only after a bind request reached onNext. onDismiss uses it both as the outcome
     * flag and as the value it reports.
     */
    private String mBoundPhone;

    public BindingPhoneDialog() {
    }

    public void setBindPhoneListener(BindPhoneListener listener) {
        this.mListener = listener;
    }

    @Override
    public String getLayoutId() {
        return "fendatro_dialog_binding_phone";
    }

    @Override
    public void initView(View view) {
        mEtPhone = (EditText) view.findViewById(RUtils.getResId("id", "fendatro_et_bind_phone"));
        mEtCode = (EditText) view.findViewById(RUtils.getResId("id", "fendatro_et_bind_code"));
        mBtnGetCode = (CountDownTimerButton) view.findViewById(RUtils.getResId("id", "fendatro_btn_bind_getcode"));
        mBtnSubmit = (Button) view.findViewById(RUtils.getResId("id", "fendatro_btn_bind_submit"));
        mIvClose = (ImageView) view.findViewById(RUtils.getResId("id", "fendatro_iv_close_dia"));
        mBtnGetCode.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnGetCode) {
            getCode();
        } else if (v == mBtnSubmit) {
            bindPhone();
        } else if (v == mIvClose) {
            dismiss();
        }
    }

    private void getCode() {
        HttpUtils.getInstance().postBASE_URL()
                .addDo("get_bind_phone_code")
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

    private void bindPhone() {
        // Captured as final before the request, so the callback stores the number that was sent
        // even if the field is edited while the request runs.
        final String phone = mEtPhone.getText().toString().trim();
        HttpUtils.getInstance().postBASE_URL()
                .addDo("bind_phone")
                .addParams("phone", phone)
                .addParams("code", mEtCode.getText().toString().trim())
                .isShowprogressDia(mContext, true, "绑定中")
                .build().execute(new CallBackAdapter<BaseData>(BaseData.class) {
            @Override
            protected void onNext(BaseData result) {
                // Set before dismiss so that onDismiss sees it and reports success.
                mBoundPhone = phone;
                ToastUtils.toastShow(mContext, "绑定成功");
                dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onResult(mBoundPhone != null, mBoundPhone);
            // Cleared so that a second onDismiss call cannot report the result again.
            mListener = null;
        }
    }

    public interface BindPhoneListener {
        /** ok: the phone was bound; phone: the bound phone, null when not bound. */
        void onResult(boolean ok, String phone);
    }
}
