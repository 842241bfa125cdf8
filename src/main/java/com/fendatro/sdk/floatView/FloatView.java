package com.fendatro.sdk.floatView;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.fendatro.SDK;
import com.fendatro.basecommonlibrary.model.MaxIdAccount;
import com.fendatro.basecommonlibrary.util.MaxIdFileUtil;
import com.fendatro.demo.eventbus.RedDotInFloatViewEvent;
import de.greenrobot.event.EventBus;
import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.dialog.UserCenterDialog;
import com.fendatro.sdk.hongbao.HBFileUtils;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.utils.RUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shared floating button shown as a PopupWindow over the activity. Messages from FloatViewOntouch
 * arrive through mHandler. Red-dot events arrive through EventBus at onEventMainThread.
 */
public class FloatView extends PopupWindow {

    private View mFloatLayout;
    private static FloatView mInstance;
    private ImageView mFloatView;
    private ImageView mImg_reddot;
    private Activity mContext;
    private Timer mTimer;
    private int mCnt;
    /**
     * POSITIONLEFT is also the handler message code that docks the button on the left.
     */
    private final int POSITIONLEFT = 10026;
    private int mPosition = POSITIONLEFT;
    private boolean mIsPopMenuShow, mIsFloatViewSmall;
    private View mParentView;
    private Timer ResumeTimer;
    private boolean mIsFirLogin = true;
    private boolean isBig;
    // 小图悬浮窗是否有小红点
    private boolean isRedPoint;

    // 小红点总开关
    private boolean isRed;
    private boolean isPopInRight = false;

    /**
     * 本地自定义红点状态
     */

    private boolean isLocalCustomRedDot = false;


    /**
     * 本地消息红点状态
     */

    private boolean isLocalMsgRedDot = false;

    /**
     * Codes are sent by FloatViewOntouch, which receives this handler in initView. 10002 hides the
     * layout. 10017 shows it and restarts the shrink countdown unless it is already small. 10020
     * and 10025 mark the pop menu as open or closed. 10023 only stops the countdown.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10002:
                    mFloatLayout.setVisibility(View.GONE);
                    break;
                case 10017:

                    if (!mIsFloatViewSmall) {
                        startTimer();
                    }
                    mFloatLayout.setVisibility(View.VISIBLE);
                    FloatViewOntouch.getInstance().setIsPopShow(false);
                    break;
                case 10020:
                    mIsPopMenuShow = true;
                    FloatViewOntouch.getInstance().setIsPopShow(true);
                    cancelTimer();
                    break;
                case 10025:
                    mIsPopMenuShow = false;
                    FloatViewOntouch.getInstance().setIsPopShow(false);
                    startTimer();
                    break;
                case 10023:
                    cancelTimer();
                    break;
                case 10024:
                    FloatViewOntouch.getInstance().setIsPopShow(false);
                    break;
                case 10021:// 悬浮框恢复为大图
                    SDK.getInstance().runOnMainThread(mContext, new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= 16) {
                                //是否显示了小红点
                                isBig = true;
                                mContext.getResources();

                                if (isRedPoint) {
                                    Log.i("HANDLER_FLOAT_SMALL  isRedPoint = true");
                                    //用户还没手动关闭小红点
                                    if (BaseInfo.isMsgShow || BaseInfo.isCustomShow) {
                                        isRed = true;
                                        setImg(ImgType.BIGRED);
                                    } else {
                                        isRed = false;
                                        setImg(ImgType.BIG);
                                    }
                                } else {

                                    isRed = false;
                                    setImg(ImgType.BIG);
                                }
                            }

                            // Once large again on the right edge, the button is placed fully on
                            // screen: x = screen width - content width.
                            if (isPopInRight) {
                                update(RUtils.getScreenWidth(mContext) - getContentView().getWidth(), FloatViewOntouch
                                        .getInstance().lastUpY, -1, -1);
                            }
                        }
                    });
                    mIsFloatViewSmall = false;

                    FloatViewOntouch.getInstance().setIsFloatSmall(false);
                    startTimer();

                    break;
                case 10022:// 悬浮框停靠在右侧
                    isPopInRight = true;
                    startTimer();
                    break;
                case POSITIONLEFT:// 悬浮框停靠在左侧
                    isPopInRight = false;
                    startTimer();
                    break;
            }
            // While the pop menu is open, no countdown may run, even if a case above restarted it.
            if (mIsPopMenuShow) {
                cancelTimer();
            }
        }
    };

    public void setRedPoint(boolean isShow) {
    }

    /**
     * Created lazily on first use. The constructor registers the instance with the default
     * EventBus.
     */
    public static FloatView getInstance() {

        if (mInstance == null) {
            mInstance = new FloatView();
        }
        return mInstance;
    }

    public FloatView() {
        EventBus.getDefault().register(this);
    }

    public void startFloatView(Activity act) {
        // mContext must be set before initView, which inflates views and reads the window from it.
        mContext = act;
        initView();


        startTimer();
    }

    private void initView() {

        mFloatLayout = LayoutInflater.from(mContext).inflate(RUtils.getResId("layout",
                "fendatro_service_floatwindow"), null, false);

        mFloatView = (ImageView) mFloatLayout.findViewById(RUtils.getResId("id", "img_floatwindows"));

        mImg_reddot = (ImageView) mFloatLayout.findViewById(RUtils.getResId("id", "img_reddot"));
        isBig = true;
        SDK.getInstance().runOnMainThread(mContext, new Runnable() {
            @Override
            public void run() {
                //活动开启是否显示了小红点

                if (Build.VERSION.SDK_INT >= 16) {
                    Application context = SDK.getInstance().getApplication();

                    String userId = SDK.getInstance().getUser().getUsername();

                    // Unread state cached for the current username. It decides whether the dot may
                    // show at all.
                    boolean maxIdState = getMaxIdState(context, userId);
                    isRedPoint = maxIdState;
                    Log.i("getMaxIdState isRedPoint = " + isRedPoint);
                    if (maxIdState) {
                        //用户还没手动关闭小红点
                        if (BaseInfo.isMsgShow) {
                            isRed = true;
                            setImg(ImgType.BIGRED);

                        } else {
                            isRed = false;
                            setImg(ImgType.BIG);
                        }
                    } else {
                        ////用户已经关闭小红点
                        isRed = false;
                        setImg(ImgType.BIG);
                    }

                }
            }
        });

        // First child of the decor view, used as the anchor for showAtLocation.
        mParentView = ((ViewGroup) mContext.getWindow().getDecorView()).getChildAt(0);

        FloatViewOntouch.getInstance().setTwFloatViewOntouch(mContext, mHandler, this);

        mFloatView.setOnTouchListener(FloatViewOntouch.getInstance());


        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens the user center only while the button is large. A small button
                // ignores taps.
                if (!mIsFloatViewSmall) {
                    LogReportUtils.getDefault().onReportInterval("150");
                    UserCenterDialog userCenterDialog = new UserCenterDialog();
                    Context context = SDK.getInstance().getApplication();
                    String userId = SDK.getInstance().getUser().getUsername();

                    boolean maxIdState = getMaxIdState(context, userId);

                    Bundle arg = new Bundle();// 将数据保存在Bundle中
                    arg.putBoolean("isLocalCustomRedDot", isLocalCustomRedDot);
                    // Carries the cached unread state for this account, read again at click time.
                    arg.putBoolean("isLocalMsgRedDot", maxIdState);
                    userCenterDialog.setArguments(arg);

                    userCenterDialog.show(mContext.getFragmentManager(), "userCenterDialog");
                }
            }
        });

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(mFloatLayout);
        showPop();

    }

    /************************************计时器相关的方法*************************************/
    private void startTimer() {
        // Ticks every 100 ms. At 28 ticks (2.8 s) the touch handler is told the button is small.
        // At 30 ticks (3.0 s) the icon shrinks and the timer stops. Restarting cancels the old
        // timer and counts from 0.
        FloatViewOntouch.getInstance().setIsFloatSmall(false);
        mCnt = 0;
        if (mTimer != null) {
            mTimer.cancel();
        }
        // The very first start skips setIsStartTimer(true). Every later start sets it.
        if (!mIsFirLogin) {
            FloatViewOntouch.getInstance().setIsStartTimer(true);
        } else {
            mIsFirLogin = false;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            public void run() {
                mCnt++;

                if (mCnt == 28) {
                    FloatViewOntouch.getInstance().setIsFloatSmall(true);
                }
                if (mCnt >= 30) {
                    isBig = false;
                    // TimerTask runs off the main thread, so view changes are posted to
                    // mFloatView.
                    mFloatView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isRedPoint) {
                                //用户还没手动关闭小红包
                                if (BaseInfo.isMsgShow || BaseInfo.isCustomShow) {
                                    isRed = true;
                                    setImg(ImgType.SMALLRED);
                                } else {
                                    isRed = false;
                                    setImg(ImgType.SMALL);
                                }
                            } else {
                                //用户已经关闭小红包
                                isRed = false;
                                setImg(ImgType.SMALL);

                            }
                            mIsFloatViewSmall = true;
                            if (isPopInRight) {
                                getContentView().measure(0, 0);
                                // Docked right, only 80/162 of the width stays on screen. Example:
                                // 1080 px screen, 162 px width gives x = 1000, so 80 px show.
                                update(RUtils.getScreenWidth(mContext) - getContentView().getWidth() * 80 /
                                        162, FloatViewOntouch
                                        .getInstance().lastUpY, -1, -1);
                            }
                        }
                    });
                    FloatView.this.cancelTimer();
                }
            }
        }, 0, 100);
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mCnt = 0;
    }
    /***********************************计时器相关的方法*************************************/

    public void onDestroyFloatView() {
        // Does nothing unless startFloatView has run and set mContext.
        if (mContext != null) {
            if (isShowing()) {
                dismiss();
            }
            SDK.getInstance().celarActivityRoleData();
            mPosition = POSITIONLEFT;
            FloatViewOntouch.getInstance().setIsPopShow(false);

            //解除停止滑动后通过touch动画去到一边的timer或线程
            FloatViewOntouch.getInstance().onDestory();
            mIsFloatViewSmall = false;

            cancelTimer();
        }
    }

    public void showPop() {
        Log.i("showPop");
        // Needs the anchor from initView. A second call while already showing is ignored.
        if (mParentView == null || isShowing())
            return;
        if (Build.VERSION.SDK_INT < 24) {
            showAtLocation(mParentView, Gravity.LEFT, 0, 0);
        } else {
            // From API 24 the button starts at half the screen height (1920 px gives y = 960). The
            // touch handler's last and target y are set to match, so the first drag starts from
            // there.
            int y = (int) (RUtils.getScreenHeight(SDK.getInstance().getActivity()) / 2.0F);
            showAtLocation(mParentView, Gravity.LEFT | Gravity.TOP, 0, y);
            FloatViewOntouch.getInstance().lastUpY = y;
            FloatViewOntouch.getInstance().thisDestinationY = y;
        }

        // With the float view switched off, the popup stays shown but the icon is GONE.
        if (!BaseInfo.isShowFloatView) {
            mFloatView.setVisibility(View.GONE);
        }

    }

    public void resumePop() {
        if (mFloatView != null) {
            mFloatView.setVisibility(View.VISIBLE);
            // One-shot: after 100 ms floatViewToGo runs on the main thread, then the timer cancels
            // itself.
            final Timer timer = ResumeTimer = new Timer();
            ResumeTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    mFloatView.post(new Runnable() {
                        @Override
                        public void run() {

                            FloatViewOntouch.getInstance().floatViewToGo();
                        }
                    });
                    timer.cancel();
                }
            }, 100);
        }
    }

    public void ondismiss() {
        if (mFloatView != null) {
            mFloatView.setVisibility(View.INVISIBLE);
            mImg_reddot.setVisibility(View.INVISIBLE);
        }
    }

    public void showFloatView() {
        if (mFloatView != null)
            mFloatView.setVisibility(View.VISIBLE);
    }

    public void hideFloatView() {
        if (mFloatView != null)
            mFloatView.setVisibility(View.GONE);
    }

    public void onEventMainThread(final RedDotInFloatViewEvent redDotInFloatViewEvent) {
        // onEventMainThread is delivered on the main thread, so setImg can touch views directly.
        synchronized (FloatView.class) {
            //活动开启是否显示了小红点
            Log.i("onEventMainThread RedDotInFloatViewEvent , this.isRedPoint = " + redDotInFloatViewEvent.isRedDot
                    ());

            if (!redDotInFloatViewEvent.isRedDot()) {
//           在更新悬浮框图标之前先设置正在显示小红点为false
                isRed = false;

                if (mFloatView != null) {
                    isLocalCustomRedDot = false;
                    isLocalMsgRedDot = false;
                    isRedPoint = false;
                    if (mIsFloatViewSmall) {
                        isBig = false;
                        //小号
                        setImg(ImgType.SMALL);

                    } else {
                        isBig = true;
                        //大号
                        setImg(ImgType.BIG);

                    }
                }
            } else {
                //否则一定显示小红点
                isRed = true;

                if (mFloatView != null) {
                    Log.i("onEventMainThread RedDotInFloatViewEvent , this.isRedPoint = true");
                    isRedPoint = true;
                    // A missing sub-event keeps the previous local flag for that dot.
                    if (redDotInFloatViewEvent.getCustomRedDotEvent() != null) {
                        isLocalCustomRedDot = redDotInFloatViewEvent.getCustomRedDotEvent().isRedDot();
                    }
                    if (redDotInFloatViewEvent.getMsgRedDotEvent() != null) {
                        isLocalMsgRedDot = redDotInFloatViewEvent.getMsgRedDotEvent().isRedDot();
                    }

                    if (mIsFloatViewSmall) {
                        //小号
                        isBig = false;
                        setImg(ImgType.SMALLRED);
                    } else {
                        //大号
                        isBig = true;
                        setImg(ImgType.BIGRED);
                    }
                }
            }
        }
    }

    private boolean getMaxIdState(Context context, String curAccount) {
        // The first entry matching the account decides. An empty list or no match means no unread
        // dot.
        List<MaxIdAccount> infos = MaxIdFileUtil.getInfoFormCache(context);
        for (int i = 0; i < infos.size(); i++) {
            MaxIdAccount maxAccount = infos.get(i);
            if (maxAccount.getAccount().equals(curAccount)) {
                return maxAccount.getMaxIdWraper().isUnRead();
            }
        }
        return false;
    }

    private boolean isHongBaoOpen() {
        // Needs activity_status or status equal to 1, and activity_type "21".
        if ((BaseInfo.activity_status == 1 // 活动开启情况是否满足
                || BaseInfo.status == 1)
                && BaseInfo.activity_type.equals("21") // 大红包
                ) {
            return true;
        }
        return false;
    }

    /**
     * Reapplies the icon for the current size and dot state, so a newly saved red-packet logo gets
     * picked up.
     */
    public void sethongbao() {
        mFloatView.setBackgroundResource(0);
        if (isBig && isRed) {
            setImg(ImgType.BIGRED);
        }
        if (isBig && !isRed) {
            setImg(ImgType.BIG);
        }
        if (!isBig && !isRed) {
            setImg(ImgType.SMALL);
        }
        if (!isBig && isRed) {
            setImg(ImgType.SMALLRED);
        }
    }

    private void setImg(ImgType img) {

        mFloatView.setBackgroundResource(0);
        RelativeLayout.LayoutParams redp = (RelativeLayout
                .LayoutParams) mImg_reddot.getLayoutParams();
        RelativeLayout.LayoutParams floatp = (RelativeLayout.LayoutParams) mFloatView
                .getLayoutParams();

        int oldH = floatp.height;
        int oldW = floatp.width;
        // True only when both sides are 50 dp. Large types resize only when the button is not
        // already 50 dp. Small types resize only when it is 50 dp (at density 3: 150 px down to 90
        // px). The dot is 20 dp on the large icon and 10 dp on the small one.
        boolean isDEfault =
                (RUtils.px2dip(SDK.getInstance().application, oldW) == 50)
                        && (RUtils.px2dip(SDK.getInstance().application, oldH) == 50);
        //悬浮框图片尺寸设置（大图在当前不是50dp时设置，小图在当前是50dp时设置），红点尺寸每次都设置
        if (img.equals(ImgType.BIG)) {
            if (!isDEfault) {
                floatp.height = RUtils.dip2px(SDK.getInstance().application, 50.0F);
                floatp.width = RUtils.dip2px(SDK.getInstance().application, 50.0F);
            }
            mImg_reddot.setVisibility(View.GONE);
        } else if (img.equals(ImgType.BIGRED)) {
            if (!isDEfault) {
                floatp.height = RUtils.dip2px(SDK.getInstance().application, 50.0F);
                floatp.width = RUtils.dip2px(SDK.getInstance().application, 50.0F);
            }
            redp.height = RUtils.dip2px(SDK.getInstance().application, 20.0F);
            redp.width = RUtils.dip2px(SDK.getInstance().application, 20.0F);
            mImg_reddot.setVisibility(View.VISIBLE);
        } else if (img.equals(ImgType.SMALL)) {
            if (isDEfault) {
                floatp.height = RUtils.dip2px(SDK.getInstance().application, 30.0F);
                floatp.width = RUtils.dip2px(SDK.getInstance().application, 30.0F);
            }
            mImg_reddot.setVisibility(View.GONE);
        } else {
            if (isDEfault) {
                floatp.height = RUtils.dip2px(SDK.getInstance().application, 30.0F);
                floatp.width = RUtils.dip2px(SDK.getInstance().application, 30.0F);
            }
            redp.height = RUtils.dip2px(SDK.getInstance().application, 10.0F);
            redp.width = RUtils.dip2px(SDK.getInstance().application, 10.0F);
            mImg_reddot.setVisibility(View.VISIBLE);
        }
        mFloatView.setLayoutParams(floatp);
        // Until the red-packet logo is saved (or with no logo URL) the plain icon is kept.
        Bitmap bitmap = isHongBaoOpen() ? HBFileUtils.get(BaseInfo.logo_url_big) : null;
        if (bitmap != null) {
            mFloatView.setImageBitmap(bitmap);
        } else
            mFloatView.setImageResource(RUtils.getResId("drawable", "fendatro_toolbar_normalbtn"));
    }

    public enum ImgType {
        BIG,
        SMALL,
        BIGRED,
        SMALLRED
    }

}
