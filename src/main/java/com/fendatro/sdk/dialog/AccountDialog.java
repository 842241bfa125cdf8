/*
 * Builds the account dialog from layout and id names looked up through RUtils. The upgrade and
 * cancel rows are shown or hidden from BaseInfo flags when the view is built. Each click goes to
 * onClick, which tells the views apart by comparing them with the stored fields. Logout posts
 * do=unlogin; in the callback's onNext it removes the floating view, tells the listener, closes
 * the dialog, turns auto-login off and reports code 8 to SDK.
 */
package com.fendatro.sdk.dialog;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendatro.SDK;
import com.fendatro.demo.eventbus.AccountUpgradeEvent;
import com.fendatro.sdk.activity.CommonWebActivity;
import com.fendatro.sdk.dialog.callback.LogOutListern;
import com.fendatro.sdk.floatView.FloatView;
import com.fendatro.sdk.model.LoginReturn;
import com.fendatro.sdk.net.http.CallBackAdapter;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.sdk.utils.SPUtils;

import de.greenrobot.event.EventBus;

/**
 * 账号: shows the user name, logout, account cancel (when the server allows it) and account
 * upgrade (when the account has one).
 */
public class AccountDialog extends BaseDialogFragment implements View.OnClickListener {
    private ImageView fendatro_iv_close_dia;
    private TextView fendatro_tv_account_name;
    private TextView fendatro_tv_account_upgrade;
    private TextView fendatro_tv_account_cancel;
    private TextView fendatro_tv_logout;
    /**
     * Optional; when it is null, logout still runs its other steps without telling anyone.
     */
    private LogOutListern logOutListern;

    public AccountDialog() {
    }

    public void setLogOutListern(LogOutListern logOutListern) {
        this.logOutListern = logOutListern;
    }

    @Override
    public String getLayoutId() {
        return "fendatro_dialog_account";
    }

    @Override
    public void initView(View view) {
        fendatro_iv_close_dia = (ImageView) view.findViewById(RUtils.getResId("id", "fendatro_iv_close_dia"));
        fendatro_iv_close_dia.setOnClickListener(this);
        fendatro_tv_account_name = (TextView) view.findViewById(RUtils.getResId("id", "fendatro_tv_account_name"));
        // When no user is logged in, the name keeps the text from the layout.
        if (SDK.getInstance().getUser() != null) {
            fendatro_tv_account_name.setText(SDK.getInstance().getUser().getUsername());
        }
        fendatro_tv_account_upgrade = (TextView) view.findViewById(RUtils.getResId("id", "fendatro_tv_account_upgrade"));
        fendatro_tv_account_upgrade.setOnClickListener(this);
        // Read only when the view is built, so a later change to BaseInfo.isHaveAccountUpgrade
        // shows only after the dialog is opened again.
        fendatro_tv_account_upgrade.setVisibility(BaseInfo.isHaveAccountUpgrade == 1 ? View.VISIBLE : View.GONE);
        fendatro_tv_account_cancel = (TextView) view.findViewById(RUtils.getResId("id", "fendatro_tv_account_cancel"));
        fendatro_tv_account_cancel.setOnClickListener(this);
        // 注销账号 is offered only when the server turns it on and gives its page.
        if (BaseInfo.is_show_account_cancel == 1 && !TextUtils.isEmpty(BaseInfo.account_cancel_url)) {
            fendatro_tv_account_cancel.setVisibility(View.VISIBLE);
        } else {
            fendatro_tv_account_cancel.setVisibility(View.GONE);
        }
        fendatro_tv_logout = (TextView) view.findViewById(RUtils.getResId("id", "fendatro_tv_logout"));
        fendatro_tv_logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity, so each clickable view must be a field set in initView.
        if (v == fendatro_iv_close_dia) {
            dismiss();
        } else if (v == fendatro_tv_logout) {
            logOut();
        } else if (v == fendatro_tv_account_cancel) {
            // The cancel page opens in CommonWebActivity, and this dialog is not dismissed.
            mContext.startActivity(new Intent(mContext, CommonWebActivity.class).putExtra("url", BaseInfo.account_cancel_url));
        } else if (v == fendatro_tv_account_upgrade) {
            // UserCenterDialog dismisses itself on this event in the posting thread, which is the
            // main thread here.
            EventBus.getDefault().post(new AccountUpgradeEvent());
            dismiss();
        }
    }

    /**
     * Ends the session on the server, removes the ball, closes the user center and this dialog,
     * turns auto-login off and reports the logout (8).
     */
    private void logOut() {
        // The progress dialog with 正在注销 shows while the request runs. If onNext is not reached,
        // none of the steps below run and the dialog stays open.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("unlogin")
                .isShowprogressDia(mContext, true, "正在注销")
                .build()
                .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                    @Override
                    protected void onNext(LoginReturn loginReturn) {
                        FloatView.getInstance().onDestroyFloatView();
                        if (logOutListern != null) {
                            logOutListern.logOut();
                        }
                        dismiss();
                        // Clears the isautologin flag kept through SPUtils.
                        SPUtils.put(mContext, "isautologin", false);
                        SDK.getInstance().onResult(8, "logout success");
                    }
                });
    }
}
