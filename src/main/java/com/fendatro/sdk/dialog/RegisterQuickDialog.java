/*
 * Shows the account and password just created by quick registration. startDialog keeps the
 * activity in a static field, puts both strings in the arguments and adds the dialog with a
 * state-loss-tolerant commit. While open, a java.util.Timer counts down on its own thread, posts
 * label updates to the button and closes the dialog when the count drops below zero; every button
 * cancels that timer before closing. On first layout a screenshot is saved, and every dismissal
 * ends by calling getLogin on the session's Ys_wz_0001 entry when it exists.
 */
package com.fendatro.sdk.dialog;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.statistics.util.ToastUtils;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.sdk.utils.ScreenshotUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterQuickDialog extends BaseDialogFragment implements View.OnClickListener {
    private static final String ACCOUNTTAG = "account";
    private static final String PSDTAG = "psd";
    private String account;
    private String psd;
    private TextView fendatro_bindphone_afterregsuc;
    private Button fendatro_btn_entergame_afterregsuc;
    private TextView fendatro_account_hint;
    private TextView fendatro_psd_hint;
    private ImageView fendatro_iv_close_dia;
    private TextView fendatro_tv_top_title;
    /**
     * Static, so it holds the activity from the most recent startDialog call.
     */
    private static Activity mActivity;
    private Timer timer = new Timer();
    private int cnt = 3;

    public static void startDialog(Activity activity, String aAccount, String aPsd) {
        mActivity = activity;
        Bundle bundle = new Bundle();
        bundle.putString(ACCOUNTTAG, aAccount);
        bundle.putString(PSDTAG, aPsd);
        RegisterQuickDialog dialog = new RegisterQuickDialog();
        dialog.setArguments(bundle);
        FragmentTransaction fragmentTransaction = mActivity.getFragmentManager().beginTransaction();
        fragmentTransaction.add(dialog, "giftBagDialog");
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved.
        fragmentTransaction.commitAllowingStateLoss();
    }


    @Override
    public void initView(View aView) {
        account = getArguments().getString(ACCOUNTTAG);
        psd = getArguments().getString(PSDTAG);
        fendatro_bindphone_afterregsuc = (TextView) aView.findViewById(RUtils.getResId("id", "fendatro_bindphone_afterregsuc"));
        fendatro_bindphone_afterregsuc.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        fendatro_bindphone_afterregsuc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is stopped first so it cannot relabel or dismiss after the binding
                // dialog takes over.
                if (timer != null) {
                    timer.cancel();
                }
                new BindingPhoneDialog().show(getFragmentManager(), "bindingPhoneDialog");
                dismissAllowingStateLoss();
            }
        });
        fendatro_btn_entergame_afterregsuc = (Button) aView.findViewById(RUtils.getResId("id", "fendatro_btn_entergame_afterregsuc"));

        fendatro_btn_entergame_afterregsuc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timer != null) {
                    timer.cancel();
                }
                dismissAllowingStateLoss();
            }
        });

        // Fires at once and then every second on the timer thread; first delay 0 ms, period 1000
        // ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Views may only be changed on the UI thread, so the label update is posted; each
                // posted run shows cnt and then decrements it, so the first four labels read 3, 2,
                // 1, 0.
                fendatro_btn_entergame_afterregsuc.post(new Runnable() {
                    @Override
                    public void run() {
                        fendatro_btn_entergame_afterregsuc.setText("进入游戏(" + cnt + ")");
                        cnt--;
                    }
                });
                // This check runs on the timer thread and sees a decrement only after the posted
                // run has executed, so the close comes on a later tick.
                if (cnt < 0) {
                    // cnt is reset to 3, and, as on the buttons, the timer is cancelled before the
                    // dialog closes itself.
                    cnt = 3;
                    timer.cancel();
                    dismissAllowingStateLoss();
                }
            }
        }, 0L, 1000L);
        fendatro_account_hint = (TextView) aView.findViewById(RUtils.getResId("id", "fendatro_account_hint"));
        fendatro_account_hint.setText(account);
        fendatro_psd_hint = (TextView) aView.findViewById(RUtils.getResId("id", "fendatro_psd_hint"));
        fendatro_psd_hint.setText(psd);
        fendatro_iv_close_dia = (ImageView) aView.findViewById(RUtils.getResId("id", "fendatro_iv_close_dia"));
        fendatro_iv_close_dia.setOnClickListener(this);
        // The listener removes itself after its first call, so the screenshot is taken once per
        // dialog.
        fendatro_iv_close_dia.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Any exception, including a failed cast of BaseInfo.gContext, is caught and
                // printed so the dialog still shows; the toast appears only when the copy returns
                // normally.
                try {
                    //截图并保存到相册
                    ScreenshotUtils.copytocustompicturelib((Activity) BaseInfo.gContext);
                    ToastUtils.toastShow(mContext, "截图已存至相册");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fendatro_iv_close_dia.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        fendatro_tv_top_title = (TextView) aView.findViewById(RUtils.getResId("id", "fendatro_tv_top_title"));
    }

    @Override
    public void onClick(View v) {
        if (timer != null) {
            timer.cancel();
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every way the dialog closes; both null checks must pass before getLogin is
        // called.
        if (BaseInfo.gSessionObj.getInfo() != null && BaseInfo.gSessionObj.getInfo().getYs_wz_0001() != null) {
            BaseInfo.gSessionObj.getInfo().getYs_wz_0001().getLogin();
        }
    }

    @Override
    public String getLayoutId() {
        return "fendatro_dialog_register_quick";
    }

}
