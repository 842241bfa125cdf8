package com.fendatro.sdk.login;

import android.app.Activity;
import android.view.View;

import com.fendatro.sdk.dialog.LoginDialog_tencent;
import com.fendatro.sdk.utils.RUtils;

/**
 * The register page of the Tencent login dialog: the same page and quick register as
 * RegisterQuickView, plus an "已有账号" link to the host's account page.
 */
public class RegisterQuickView_tencent extends RegisterQuickView {

    private LoginDialog_tencent host;

    public RegisterQuickView_tencent(Activity activity, LoginDialog_tencent host) {
        super(activity);
        this.host = host;
        // This id must exist in the layout the parent built; otherwise haveAccount is null and the
        // next line throws.
        View haveAccount = findViewById(RUtils.getResId("id", "fendatro_tv_register_haveaccount"));
        haveAccount.setVisibility(View.VISIBLE);
        haveAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host field is read at click time, so the click goes to the host given to the
                // constructor.
                RegisterQuickView_tencent.this.host.showAccountLoginView();
            }
        });
    }
}
