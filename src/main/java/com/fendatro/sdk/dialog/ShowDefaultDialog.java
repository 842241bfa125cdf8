/*
 * Keeps one shared prompt dialog with a title, content text and left and right buttons. Callers
 * chain setters on getDefault() and then call show; initView applies the stored values when the
 * view is built, and onStart sizes the window from the screen size. Settings stay on the shared
 * instance between uses, so a caller must set every value it relies on, since a title, listener or
 * one-button flag left from an earlier caller still applies.
 */
package com.fendatro.sdk.dialog;

import android.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.fendatro.sdk.utils.RUtils;

/**
 * @ClassName: ShowDefaultDialog
 * @Description: 默认的信息提示框
 */
public class ShowDefaultDialog extends BaseDialogFragment {
    private static ShowDefaultDialog defaultInstance;
    private boolean isShowOneBtn = false;//是否只显示一个确定按钮
    private String title;
    private String content;
    private TextView fendatro_tv_dialog_lift;
    private TextView fendatro_tv_dialog_right;
    private TextView fendatro_tv_dialog_title;
    private TextView fendatro_tv_dialog_content;
    private View.OnClickListener liftClickListener;
    private View.OnClickListener rightClickListener;
    private View.OnClickListener fendatro_Click_titleListern;

    public static ShowDefaultDialog getDefault() {
        // Created on first request; every later call returns the same instance.
        if (defaultInstance == null) {
            synchronized (ShowDefaultDialog.class) {
                if (defaultInstance == null) {
                    defaultInstance = new ShowDefaultDialog();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * Same as setCancelable, but returns this so it can be chained with the other setters.
     */
    public ShowDefaultDialog setDiaCancelable(boolean aState) {
        super.setCancelable(aState);
        return this;
    }

    public ShowDefaultDialog setShowOneBtn(boolean aShowOneBtn) {
        isShowOneBtn = aShowOneBtn;
        return this;
    }

    public ShowDefaultDialog setTitle(String aTitle) {
        this.title = aTitle;
        return this;
    }

    public ShowDefaultDialog setContent(String aContent) {
        this.content = aContent;
        return this;
    }

    public ShowDefaultDialog setLiftClickListener(View.OnClickListener aLiftClickListener) {
        this.liftClickListener = aLiftClickListener;
        return this;
    }

    public ShowDefaultDialog setRightClickListener(View.OnClickListener aRightClickListener) {
        this.rightClickListener = aRightClickListener;
        return this;
    }

    public ShowDefaultDialog setClickTitleListern(View.OnClickListener fendatro_Click_titleListern) {
        this.fendatro_Click_titleListern = fendatro_Click_titleListern;
        return this;
    }

    @Override
    public void initView(View aView) {
        fendatro_tv_dialog_title = (TextView) aView.findViewById(RUtils.getResId("id", "fendatro_tv_dialog_title"));
        // Null or empty title keeps the text already in the layout.
        if (!TextUtils.isEmpty(title)) {//不为空的时候设置，为空默认
            fendatro_tv_dialog_title.setText(title);
        }
        // A title listener set by an earlier caller stays attached, because nothing clears it.
        if (fendatro_Click_titleListern != null) {
            fendatro_tv_dialog_title.setOnClickListener(fendatro_Click_titleListern);
        }
        fendatro_tv_dialog_content = (TextView) aView.findViewById(RUtils.getResId("id", "fendatro_tv_dialog_content"));
        fendatro_tv_dialog_content.setText(content);

        fendatro_tv_dialog_lift = (TextView) aView.findViewById(RUtils.getResId("id", "fendatro_tv_dialog_lift"));
        fendatro_tv_dialog_lift.setText("确定");
        // A custom listener replaces the default dismiss, so it must close the dialog itself if
        // the dialog should close; the right button works the same way.
        if (liftClickListener != null) {
            fendatro_tv_dialog_lift.setOnClickListener(liftClickListener);
        } else {
            fendatro_tv_dialog_lift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        fendatro_tv_dialog_right = (TextView) aView.findViewById(RUtils.getResId("id", "fendatro_tv_dialog_right"));
        fendatro_tv_dialog_right.setText("取消");
        if (rightClickListener != null) {
            fendatro_tv_dialog_right.setOnClickListener(rightClickListener);
        } else {
            fendatro_tv_dialog_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // GONE also removes the right button's space from the layout, leaving only the left
        // button.
        if (isShowOneBtn) {
            fendatro_tv_dialog_right.setVisibility(View.GONE);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The shared instance cannot be added twice, so an add still pending from an earlier show
        // is run first and a second show call is ignored while the dialog is added.
        manager.executePendingTransactions();
        if (isAdded()) { //dialog只能加载一次
            return;
        }
        super.show(manager, tag);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Landscape takes 70% of the width and 80% of the height, e.g. 1920x1080 gives
            // 1344x864. Portrait or square takes 90% and 80% of the width, e.g. 1080x1920 gives
            // 972x864.
            if (metrics.widthPixels > metrics.heightPixels) {
                getDialog().getWindow()
                        .setLayout((int) (metrics.widthPixels * 0.7), (int) (metrics.heightPixels * 0.8));
            } else {
                getDialog().getWindow()
                        .setLayout((int) (metrics.widthPixels * 0.9), (int) (metrics.widthPixels * 0.8));
            }
        }
    }

    @Override
    public String getLayoutId() {
        return "fendatro_dialog_showdefault";

    }
}
