/*
 * Shows an exit confirmation dialog with two buttons, each reporting its own action code before
 * closing. Confirming also removes the floating view, dismisses the dialog and finishes the
 * activity held by the SDK singleton, in that order. The class does not extend BaseDialogFragment
 * but repeats its transparent window and its state-aware show and dismiss. In onStart it sizes the
 * window to 80 percent of a screen dimension from RUtils, with the height wrapping the content.
 */
package com.fendatro.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.fendatro.SDK;
import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.floatView.FloatView;
import com.fendatro.sdk.utils.RUtils;

import java.lang.reflect.Field;

public class ExitDiglog extends DialogFragment {

    @SuppressLint("ValidFragment")
    private Button mBtnExitSure;
    private Button mBtnExitCancel;

    public ExitDiglog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before the dialog's content is set, and
        // DialogFragment sets that content from the view returned here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(RUtils.getResId("layout", "fendatro_exit_fragment"), container);

        mBtnExitSure = (Button) view.findViewById(RUtils.getResId("id", "fendatro_exit_sure"));
        mBtnExitSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports 660, tears down the floating view and dismisses the dialog before
                // finishing the activity that the SDK singleton holds.
                LogReportUtils.getDefault().onReportInterval("660");
                FloatView.getInstance().onDestroyFloatView();
                dismiss();
                //正常关闭
                SDK.getInstance().getActivity().finish();
            }
        });

        mBtnExitCancel = (Button) view.findViewById(RUtils.getResId("id", "fendatro_exit_cencal"));
        mBtnExitCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only reports 650 and closes the dialog; the activity keeps running.
                LogReportUtils.getDefault().onReportInterval("650");
                dismiss();
            }
        });

        return view;
    }

    public interface TwExitListener {
        public abstract void exitSuccess(int what);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window dialogWindow = dialog.getWindow();
            dialogWindow.findViewById(android.R.id.content);
            //将背景变成透明
            dialogWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            //获得窗体的宽和高
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // In landscape the width is 0.80 times RUtils.getScreenHeight; if that returns 1080,
            // the width is 864. Portrait uses getScreenWidth instead. The height always wraps the
            // content, unlike the square window of BaseDialogFragment.
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout((int) (RUtils.getScreenHeight(getActivity()) * 0.80), WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                getDialog().getWindow().setLayout((int) (RUtils.getScreenWidth(getActivity()) * 0.80), WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Same logic as BaseDialogFragment.show: after state is saved, the fragment is added with
        // commitAllowingStateLoss so the commit does not throw.
        if (isStateSaved(manager)) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        } else {
            super.show(manager, tag);
        }
    }

    @Override
    public void dismiss() {
        // With saved state or no FragmentManager, dismissAllowingStateLoss avoids the commit
        // exception.
        if (isStateSaved(getFragmentManager())) {
            super.dismissAllowingStateLoss();
        } else {
            super.dismiss();
        }
    }

    /**
     * 判断FragmentManager是否已保存状态，低版本通过反射读取mStateSaved，
     * 无法判断时按已保存处理。
     *
     * @param fm
     * @return
     */
    private boolean isStateSaved(FragmentManager fm) {
        if (fm == null) {
            return true;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            return fm.isStateSaved();
        }

        try {
            // getDeclaredField searches only the runtime class of fm. If that class does not
            // declare mStateSaved, the lookup throws and the method returns true.
            Field mStateSaved = fm.getClass().getDeclaredField("mStateSaved");
            mStateSaved.setAccessible(true);
            return mStateSaved.getBoolean(fm);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return true;
    }
}
