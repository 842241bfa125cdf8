/*
 * Shows a local verification dialog when the shared BaseInfo settings ask for one. initLoad needs
 * a non-null activity and a non-null local check key. It also needs either the login or the
 * registration verification flag to equal 1. When all hold, it posts showVerificationView to the
 * activity's UI thread. The dialog is tagged "verificationDialog" and gets the listener and key
 * only when it is newly created. Its add is committed at once, so a later call finds it by tag and
 * does not add it twice.
 */
package com.fendatro.sdk.verify;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;

import com.fendatro.sdk.dialog.VerifyLocalDialog;
import com.fendatro.sdk.net.status.BaseInfo;

public class VerificationCodeManager {

    private boolean isVerify = false;

    private Activity mActivity ;
    private VerifyAfterListern verifyAfterListern;

    public VerificationCodeManager(Activity mActivity, VerifyAfterListern verifyAfterListern) {
        this.mActivity = mActivity;
        this.verifyAfterListern = verifyAfterListern;
    }

    /**
     * 初始化加载
     * 登录或注册需要验证时显示验证码的view
     */
    public void initLoad() {

        if (mActivity == null)
            return;

        if (BaseInfo.local_check_key!= null) {
            if (BaseInfo.check_login_virtual == 1 || BaseInfo.check_reg_virtual == 1) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showVerificationView();
                    }
                });

            }
        }

    }

    /**
     * 显示验证码view
     */
    private void showVerificationView() {

        FragmentManager mFragmentManager = mActivity.getFragmentManager();
        VerifyLocalDialog dialog = (VerifyLocalDialog) mFragmentManager.findFragmentByTag("verificationDialog");
        // A dialog found by tag keeps the listener and key it was first given, even if this
        // manager holds different ones.
        if (dialog == null) {
            dialog = new VerifyLocalDialog();
            dialog.setVerifyAfterListern(verifyAfterListern);
            dialog.setBaseText(BaseInfo.local_check_key);
        }

        if (dialog != null && !dialog.isAdded() && !dialog.isVisible() && !dialog.isRemoving()) {
            // Both branches attach the dialog before returning. API 24 and later commit
            // synchronously, and older versions commit and then flush pending transactions.
            if (Build.VERSION.SDK_INT >= 24) {
                mFragmentManager.beginTransaction().add(dialog, "verificationDialog")
                        .commitNowAllowingStateLoss();
            } else {
                mFragmentManager.beginTransaction().add(dialog, "verificationDialog")
                        .commitAllowingStateLoss();
                mFragmentManager.executePendingTransactions();
            }
        }
    }

}
