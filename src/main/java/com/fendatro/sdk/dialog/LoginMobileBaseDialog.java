package com.fendatro.sdk.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fendatro.sdk.LoginControl;
import com.fendatro.sdk.login.LoginByPhoneNunView_tencent;
import com.fendatro.sdk.model.LoginReturn;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.utils.RUtils;

/**
 * The Tencent-channel phone login (LoginByPhoneNunView_tencent), opened from LoginDialog_tencent.
 * The page closes this dialog both on a login and on "back": a new session (BaseInfo.gSessionObj)
 * completes the login, otherwise the login-type dialog comes back.
 */
public class LoginMobileBaseDialog extends BaseDialogFragment {

    /**
     * The session when the page opened. A different session on close means the page logged in.
     */
    private LoginReturn mSessionAtStart;

    public LoginMobileBaseDialog() {
    }

    @Override
    public String getLayoutId() {
        return "fendatro_login_mobile_base";
    }

    @Override
    public void initView(View view) {
        // Read before the page is added, so only a login made inside this dialog can change it.
        mSessionAtStart = BaseInfo.gSessionObj;
        LinearLayout body = (LinearLayout) view.findViewById(RUtils.getResId("id", "fendatro_linearlayout_logincontrol"));
        body.addView(new LoginByPhoneNunView_tencent(mContext, this),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closed because the activity goes away: nothing to complete or reopen.
        if (mContext == null || mContext.isFinishing() || mContext.isChangingConfigurations()) {
            return;
        }
        LoginReturn session = BaseInfo.gSessionObj;
        // Compared by reference. The same object as at start, a null session, or one without info
        // all count as no new login.
        if (session != mSessionAtStart && session != null && session.getInfo() != null) {
            LoginControl.getInstance().startFloatViewService(mContext, session, session.getInfo().getP(), true, BaseInfo.gTencentMtype, false);
        } else {
            // With no new login, the login-type dialog comes back under the tag "logindialog".
            new LoginDialog_tencent().show(mContext.getFragmentManager(), "logindialog");
        }
    }
}
