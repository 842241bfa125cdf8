/*
 * Runs the login dialog, whose lower area holds one swappable page: either the account login view
 * or the quick register view, chosen at startup by whether saved login records exist. Image
 * buttons switch to account login, hand off to a separate mobile login dialog, or start QQ or WX
 * sign-in through OauthCheckUtil with app ids read from manifest metadata. The dialog registers
 * with EventBus in initView and closes itself when a LoginEvent with code 1 arrives.
 */
package com.fendatro.sdk.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendatro.demo.eventbus.LoginEvent;
import de.greenrobot.event.EventBus;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.login.LoginByAccountView_tencent;
import com.fendatro.sdk.login.RegisterQuickView_tencent;
import com.fendatro.sdk.utils.CommonUtils;
import com.fendatro.sdk.utils.LoginInfoUtils;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.sdk.utils.oauth.OauthCheckUtil;

/**
 * @说明： 登录弹窗
 */
public class LoginDialog_tencent extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Page container; each show method empties it before adding a fresh view, so it holds at most
     * one child.
     */
    private LinearLayout mBaseChildView;
    private ImageView mOneKeyEnter, mSendVerificationCode, mQuickRegister, mBtnQQLogin, mBtnWXLogin;
    private LoginMobileBaseDialog mLoginMobileBaseDialog;
    private TextView fendatro_tv_versioncode;

    @Override
    public void onStart() {
        super.onStart();
        // Taps outside the window leave the dialog open.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        if (view == mOneKeyEnter) {//登录
            showAccountLoginView();
        } else if (view == mSendVerificationCode) {//手机快捷登录
            // The mobile login dialog is shown first and this one is then closed; the state-loss
            // variant does not throw if the activity state is already saved.
            mLoginMobileBaseDialog = new LoginMobileBaseDialog();
            mLoginMobileBaseDialog.show(getFragmentManager(), "2");
            dismissAllowingStateLoss();
        } else if (view == mQuickRegister) {//注册
            showRegisterQuickView();
        } else if (view == mBtnQQLogin) {//qq登录
            Log.i("qq login");
            // The app id comes from the FENDATRO_QQAPPID metadata key; the WX branch below reads
            // FENDATRO_WXAPPID the same way.
            OauthCheckUtil.getInstance().loginWithQQ(CommonUtils.getStringFromMateData(mContext, "FENDATRO_QQAPPID"));
        } else if (view == mBtnWXLogin) {//微信登录
            Log.i("wx login");
            OauthCheckUtil.getInstance().loginWithWXByRespCode(CommonUtils.getStringFromMateData(mContext, "FENDATRO_WXAPPID"));
        }
    }

    /**
     * Swaps in a new account login view and passes this dialog to it; also called from
     * showLoginView and the login button.
     */
    public void showAccountLoginView() {
        mBaseChildView.removeAllViews();
        LoginByAccountView_tencent loginByAccountView = new LoginByAccountView_tencent(mContext, this);
        mBaseChildView.addView(loginByAccountView, getChildViewParams());
    }

    /**
     * 第一次显示弹窗的时候的，有账号的话显示一键登录，没账号的话显示注册页面
     */
    private void showLoginView() {
        Log.i("login showview oncreat");
        // A non-null list with at least one entry opens account login; null or an empty list opens
        // registration.
        if (LoginInfoUtils.getLoginInfoFormSDCard() != null && LoginInfoUtils.getLoginInfoFormSDCard().size() > 0) {
            showAccountLoginView();
        } else {
            showRegisterQuickView();
        }
    }

    public void showRegisterQuickView() {
        mBaseChildView.removeAllViews();
        RegisterQuickView_tencent view = new RegisterQuickView_tencent(mContext, this);
        mBaseChildView.addView(view, getChildViewParams());
    }

    private LinearLayout.LayoutParams getChildViewParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Unregistering here stops LoginEvent delivery as soon as the dialog closes; onDestroy repeats
     * it for endings that skip this method.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each posted LoginEvent; only code 1 closes the
     * dialog.
     */
    public void onEventMainThread(LoginEvent aInfo) {
        if (aInfo.getCode() == 1) {
            dismiss();
        }
    }

    @Override
    public void initView(View aView) {
        EventBus.getDefault().register(this);
        fendatro_tv_versioncode = (TextView) aView.findViewById(RUtils.getResId("id", "fendatro_tv_versioncode"));
        fendatro_tv_versioncode.setText("v1.4.7");
        mBaseChildView = (LinearLayout) aView.findViewById(RUtils.getResId("id", "fendatro_linearlayout_logincontrol"));
        mOneKeyEnter = (ImageView) aView.findViewById(RUtils.getResId("id", "fendatro_img_onekeyenter"));
        mSendVerificationCode = (ImageView) aView.findViewById(RUtils.getResId("id", "fendatro_img_verificationcode"));
        mBtnQQLogin = (ImageView) aView.findViewById(RUtils.getResId("id", "fendatro_img_qqlogin"));
        mBtnWXLogin = (ImageView) aView.findViewById(RUtils.getResId("id", "fendatro_img_wxlogin"));

        mOneKeyEnter.setOnClickListener(this);
        mSendVerificationCode.setOnClickListener(this);
        mBtnQQLogin.setOnClickListener(this);
        mBtnWXLogin.setOnClickListener(this);
        // Runs last because it fills mBaseChildView, which is looked up above.
        showLoginView();
    }

    @Override
    public String getLayoutId() {
        return "fendatro_login_child_tencent";
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncation: 10 dp at density 2.75 gives
     * 27.5 + 0.5 = 28 px.
     */
    public int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
