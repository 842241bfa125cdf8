package com.fendatro.sdk.popwindows;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fendatro.sdk.dialog.callback.SwiAccountCallBack;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.utils.RUtils;

/**
 * The auto-login bar at the top of the screen: "<account> 正在登录…" with a "切换账号" button.
 * After LOGIN_DELAY_MS it closes and asks for the login (timeOutLogin); a tap on the button
 * closes it at once and asks for the login dialog instead (swiAccount). Exactly one of the two is
 * called, on the main thread.
 */
public class SwiAccountLoadingPop extends PopupWindow {

    private static final long LOGIN_DELAY_MS = 3000L;

    private Activity mActivity;
    private SwiAccountCallBack mCallBack;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * First of timeout or tap wins and sets this; both run on the main thread, so no locking is
     * needed.
     */
    private boolean mDone = false;

    private final Runnable mTimeOut = new Runnable() {
        @Override
        public void run() {
            if (mDone) return;
            mDone = true;
            // The bar is closed before the callback runs.
            dismiss();
            if (mCallBack != null) {
                mCallBack.timeOutLogin();
            }
        }
    };

    public SwiAccountLoadingPop(Activity activity) {
        super(LayoutInflater.from(activity).inflate(RUtils.getResId("layout", "fendatro_dialog_swiaccountloading"), null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mActivity = activity;
        View view = getContentView();
        TextView tvLoading = (TextView) view.findViewById(RUtils.getResId("id", "fendatro_tv_loading_text"));
        tvLoading.setText(RUtils.getStringKeyForValue(activity, "fendatro_account") + " 正在登录…");
        TextView tvSwitch = (TextView) view.findViewById(RUtils.getResId("id", "fendatro_tv_swiaccount"));
        tvSwitch.setVisibility(View.VISIBLE);
        tvSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDone) return;
                mDone = true;
                // Drops the pending timeout so it does not stay queued on the handler.
                mHandler.removeCallbacks(mTimeOut);
                dismiss();
                if (mCallBack != null) {
                    mCallBack.swiAccount();
                }
            }
        });
    }

    public void setswiAccountCallBack(SwiAccountCallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * Shows the bar at the top of the activity (once its window is there) and starts the count.
     */
    public void showPop() {
        final View decor = mActivity.getWindow().getDecorView();
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // A posted show can run after a tap, a timeout or a finishing activity; showing
                // then would leave a bar nothing will close.
                if (mDone || mActivity.isFinishing()) return;
                try {
                    showAtLocation(decor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                } catch (Exception e) {
                    Log.e("SwiAccountLoadingPop show: " + e.getMessage());
                }
            }
        };
        // Without a window token, as when called from onCreate, showAtLocation fails, so the show
        // waits for the decor view to be attached.
        if (decor.getWindowToken() != null) {
            show.run();
        } else {
            decor.post(show);
        }
        // The 3 s count starts here, not when the bar appears, so a posted show leaves the bar up
        // slightly less time.
        mHandler.postDelayed(mTimeOut, LOGIN_DELAY_MS);
    }
}
