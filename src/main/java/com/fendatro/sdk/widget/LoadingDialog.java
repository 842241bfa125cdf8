package com.fendatro.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendatro.sdk.log.Log;

/**
 * The one modal loading dialog (spinner and message) shown while a request runs. Only one is
 * held at a time; call both methods on the main thread.
 */
public class LoadingDialog {

    private static Dialog mLoadingDialog;

    /**
     * Closes any dialog still held, then shows a new one with msg. Returns null when the
     * activity is missing, finishing or destroyed.
     */
    public static Dialog showDialogForLoading(Activity activity, String msg, boolean cancelable) {
        cancelDialogForLoading();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density + 0.5f);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        layout.setBackground(background);

        ProgressBar progressBar = new ProgressBar(activity);
        layout.addView(progressBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(activity);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        textView.setText(msg);
        textView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = (int) (10 * density + 0.5f);
        layout.addView(textView, textParams);

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        mLoadingDialog = dialog;
        return dialog;
    }

    /**
     * Dismisses the held dialog if it is showing and forgets it; does nothing when none is held.
     */
    public static void cancelDialogForLoading() {
        if (mLoadingDialog == null) {
            return;
        }
        try {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("dismiss loading dialog failed: " + e);
        }
        mLoadingDialog = null;
    }
}
