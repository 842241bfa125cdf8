/*
 * Provides the common base for the SDK's dialogs. A subclass supplies a layout name and fills in
 * the inflated views, and the base puts that layout in a title-less window with a transparent
 * background. When the dialog starts, the base sizes the window to a square. onAttach must run
 * first, because onCreateView and onStart read the activity it stores. Subclasses can also
 * register actions to be reported once the inflated view has been laid out while visible. show and
 * dismiss switch to their state-loss variants whenever the FragmentManager has saved its state or
 * cannot be read.
 */
package com.fendatro.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.utils.RUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * desc: dialog基类
 */

public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Host activity stored in onAttach and used to resolve the layout, read display metrics and
     * query resources, so it is null before attach.
     */
    public Activity mContext;
    protected static final float ALPHA = 1.0f;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window win = getDialog().getWindow();
        if (getDialog() != null && win != null) {
            // The window animation comes from a style looked up by name and is applied only on
            // Android 10 and up; older versions keep the default animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                win.setWindowAnimations(RUtils.getResId("style", "fendatro_sec_dialog_animations"));
            }

            // A transparent window background lets the layout's own background and shape show
            // instead of the platform dialog frame.
            win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // getLayoutId returns a resource name, not an id, and RUtils turns it into the layout id.
        // initView receives this inflated view before it is returned, so subclasses can look up
        // their children there.
        View view = inflater.inflate(RUtils.getResId(mContext, "layout", getLayoutId()), container);
        // Drops the title bar so the window shows only the inflated layout.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        initView(view);

        return view;
    }

    public abstract String getLayoutId();

    public abstract void initView(View view);

    @Override
    public void onStart() {
        super.onStart();
        //获得窗体的宽和高
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The window is a square based on the shorter side. A 1920x1080 landscape display
            // gives (int)(1080*0.90)=972 pixels for both edges, and a 1080x1920 portrait display
            // gives (int)(1080*0.80)=864.
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout((int) (dm.heightPixels * 0.90),(int) (dm.heightPixels * 0.90));
            } else {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.80),(int) (dm.widthPixels * 0.80));
            }
        }
    }

    /**
     * Returns the platform navigation_bar_height dimension in pixels, or 0 when hasNavBar reports
     * no bar or the dimension is not defined.
     */
    private int getNavigationBarHeight() {
        if (!hasNavBar()) {
            return 0;
        }
        Resources resources = mContext.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        //获取NavigationBar的高度
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Starts from the platform config_showNavigationBar flag. A system property override of "1"
     * forces no bar and "0" forces one. When the flag resource is absent, a device without a
     * permanent menu key is taken to have a navigation bar.
     */
    private boolean hasNavBar() {
        Resources resources = mContext.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            boolean hasNav = resources.getBoolean(id);
            // check override flag
            String sNavBarOverride = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                sNavBarOverride = getNavBarOverride();
            }
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else { // fallback
            return !ViewConfiguration.get(mContext).hasPermanentMenuKey();
        }
    }

    /**
     * Reads the qemu.hw.mainkeys system property through reflection on the hidden SystemProperties
     * class. Any failure is swallowed and yields null, which hasNavBar treats as no override.
     */
    private static String getNavBarOverride() {
        String sNavBarOverride = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
            }
        }
        return sNavBarOverride;
    }

    /**
     * 初始化的时候执行，用来上报初始化界面的时候层级
     *
     * @param view
     * @param actions
     */
    protected void onInflateFinishReport(View view, final String... actions) {
        // Reporting is deferred to a global layout callback, so it happens only after the view
        // tree has been laid out and the fragment is visible.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new onInflateListener(view, actions));
    }

    protected void onInflateFinishReport(View view, JSONObject jsonObject, final String... actions) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new onInflateListener(view, jsonObject, actions));
    }

    /**
     * Reports each action, with the extension JSON when one was given, on a layout pass during
     * which the fragment is visible. Layout passes while the fragment is hidden return without
     * reporting.
     */
    private class onInflateListener implements ViewTreeObserver.OnGlobalLayoutListener {
        View mView;
        String[] mActions;
        JSONObject mExtension;

        public onInflateListener(View view, String... actions) {
            mView = view;
            mActions = actions;
        }

        public onInflateListener(View view, JSONObject jsonObject, String... actions) {
            mView = view;
            mActions = actions;
            mExtension = jsonObject;
        }

        /**
         * Checked only below Jelly Bean, where the listener cannot be removed, so the actions are
         * reported once rather than on every later layout pass.
         */
        boolean isReport = false;

        @Override
        public void onGlobalLayout() {
            if (!isVisible()) {
                return;
            }
            //上报公共数据的广告和统计信息
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                for (String action : mActions) {
                    if (mExtension != null) {
                        LogReportUtils.getDefault().onReportInterval(action, mExtension);
                    } else {
                        LogReportUtils.getDefault().onReportInterval(action);
                    }
                }
                if (mView != null) {
                    // Unregisters after the first visible report so later layout passes do not
                    // report again.
                    mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            } else {
                // 低版本无法移除监听，只上报一次
                if (!isReport) {
                    for (String action : mActions) {
                        if (mExtension != null) {
                            LogReportUtils.getDefault().onReportInterval(action, mExtension);
                        } else {
                            LogReportUtils.getDefault().onReportInterval(action);
                        }
                    }
                }
            }
            isReport = true;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // After onSaveInstanceState, DialogFragment.show would throw IllegalStateException on
        // commit, so the fragment is added with commitAllowingStateLoss instead.
        if (isStateSaved(manager)) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        } else {
            super.show(manager, tag);
        }
    }

    @Override
    public void dismiss() {
        // With saved state or no FragmentManager, dismissAllowingStateLoss is used so that closing
        // after the activity saved its state does not throw.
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return fm.isStateSaved();
        }

        try {
            // getDeclaredField looks only at the runtime class of fm itself. If that class does
            // not declare mStateSaved, the lookup throws and the method falls through to true.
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
