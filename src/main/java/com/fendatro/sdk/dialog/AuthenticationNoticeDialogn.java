package com.fendatro.sdk.dialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fendatro.SDK;
import com.fendatro.sdk.model.LoginReturn;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.utils.RUtils;

/**
 * The real-name / anti-addiction notice. openFCM shows it for a login the server refused with
 * anti-addiction data (the server's msg is the notice); ControlCenter.authentication shows it with
 * the general notice. OK closes it, and the listener is told when it closes.
 */
public class AuthenticationNoticeDialogn extends BaseDialogFragment {

    private static final String TAG = "AuthenticationNoticeDialogn";
    private static final String DEFAULT_NOTICE = "根据国家防沉迷相关规定，游戏用户需完成实名认证后方可进入游戏。";

    /**
     * The last notice handed out by getInstance, kept so callers share the one that is showing.
     */
    private static AuthenticationNoticeDialogn sInstance;

    private String mNotice;
    private AuthenticationDialog.AuthenticationListener mListener;

    public AuthenticationNoticeDialogn() {
    }

    /**
     * The notice that is showing, else a new one.
     */
    public static AuthenticationNoticeDialogn getInstance() {
        // A notice that was dismissed or never added is replaced, so its old text and listener do
        // not carry over.
        if (sInstance == null || !sInstance.isAdded()) {
            sInstance = new AuthenticationNoticeDialogn();
        }
        return sInstance;
    }

    public void setAuthenticationListener(AuthenticationDialog.AuthenticationListener listener) {
        this.mListener = listener;
    }

    /**
     * Shows lr's msg when the answer carries anti-addiction data (info.ys_wz_0001); any other
     * failed login (e.g. a wrong password, info null) shows nothing.
     */
    public void openFCM(LoginReturn lr, LoginReturn.InfoBean info) {
        if (lr == null || info == null || info.getYs_wz_0001() == null) {
            return;
        }
        Activity activity = SDK.getInstance().getActivity();
        // Falls back to the global context when the SDK holds no activity, because the dialog
        // needs an activity's FragmentManager.
        if (activity == null && BaseInfo.gContext instanceof Activity) {
            activity = (Activity) BaseInfo.gContext;
        }
        // A finishing activity cannot take a new dialog. isAdded means this notice is already
        // showing.
        if (activity == null || activity.isFinishing() || isAdded()) {
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        // Another notice under the same tag is already up, so only one shows at a time.
        if (fm.findFragmentByTag(TAG) != null) {
            return;
        }
        // Set before show, because initView reads it when the view is built. An empty msg shows
        // DEFAULT_NOTICE.
        mNotice = lr.getMsg();
        show(fm, TAG);
    }

    @Override
    public String getLayoutId() {
        return "fendatro_dialog_authentication_notice";
    }

    @Override
    public void initView(View view) {
        TextView content = (TextView) view.findViewById(RUtils.getResId("id", "fendatro_tv_auth_notice_content"));
        content.setText(TextUtils.isEmpty(mNotice) ? DEFAULT_NOTICE : mNotice);
        Button ok = (Button) view.findViewById(RUtils.getResId("id", "fendatro_btn_auth_notice_ok"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, not only on OK.
        if (mListener != null) {
            mListener.onClose();
        }
    }
}
