package com.fendatro.sdk.login;

import android.app.Activity;
import android.view.View;

import com.fendatro.sdk.dialog.LoginDialog_tencent;
import com.fendatro.sdk.utils.RUtils;

/**
 * The account page of the Tencent login dialog: the same page and login as LoginByAccountView,
 * plus a "注册账号" link to the host's register page (the host has no register button of its own).
 */
public class LoginByAccountView_tencent extends LoginByAccountView {

    private LoginDialog_tencent host;

    public LoginByAccountView_tencent(Activity activity, LoginDialog_tencent host) {
        // The parent builds the page, so findViewById below can find the link.
        super(activity);
        this.host = host;
        // This id must exist in the layout the parent built; otherwise register is null and the
        // next line throws.
        View register = findViewById(RUtils.getResId("id", "fendatro_tv_account_register"));
        register.setVisibility(View.VISIBLE);
        register.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host field is read at click time, so the click goes to the host given to the
                // constructor.
                LoginByAccountView_tencent.this.host.showRegisterQuickView();
            }
        });
    }
}
