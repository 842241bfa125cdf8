/*
 * Drags a floating view with the finger and, on release, snaps it to the left or right screen
 * edge, reporting each gesture to a Handler as a Message. The shared instance must first get its
 * Context, Handler and FloatView through setTwFloatViewOntouch, because onTouch uses all three
 * without null checks. Touch-down records the raw start point, and each move offsets the last
 * resting position (lastUpX, lastUpY) by the finger's travel. Touch-up stores the new Y and lets
 * floatViewToGo pick the edge. Flags set from outside (small icon, popup shown, timer) decide
 * whether a gesture moves the view or only sends a message.
 */
package com.fendatro.sdk.floatView;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.utils.RUtils;

public class FloatViewOntouch implements View.OnTouchListener {

	/**
	 * Lazily created shared listener returned by getInstance; its position fields carry over
	 * between gestures until onDestory clears them.
	 */
	private static FloatViewOntouch instance = null;

	/**
	 * Together with lastUpX, this is the resting position between drags: each move adds the
	 * finger's travel to it, and touch-up updates it.
	 */
	public int lastUpY;
	private int lastUpX;
	/**
	 * Set on the first move and cleared only by onDestory, so after any drag every later touch-up
	 * copies thisDestinationY into lastUpY.
	 */
	private boolean hasMove;
	private int thisDownX;
	private int thisDownY;
	public int thisDestinationY;
	private int thisDestinationX;
	private boolean mIsFloatSmall = false;
	private boolean mIsPopShow = false;
	private boolean mIsStartTimer = false;
	/**
	 * Cleared by a down on the small icon, which makes the following moves return without moving
	 * the view; the next up sets it back to true.
	 */
	private boolean mIsSendMsg = true;

	private FloatView mFloatLayout;
	private int[] location = new int[2];

	private Context mContext;
	private Handler mHander;

	public static FloatViewOntouch getInstance() {
		if (instance == null) {
			instance = new FloatViewOntouch();
		}
		return instance;
	}

	public void setTwFloatViewOntouch(Context context, Handler handler, FloatView floatLayout) {
		this.mHander = handler;
		this.mFloatLayout = floatLayout;
		this.mContext = context;
	}

	/**
	 * 一些状态设置
	 */

	public void setIsFloatSmall(boolean isFloatSmall) {
		mIsFloatSmall = isFloatSmall;
	}

	public void setIsPopShow(boolean isPopShow) {
		mIsPopShow = isPopShow;
	}

	/**
	 * 该返回消息，只能用OBJ属性附带消息是点击事件还是移动事件
	 */
	private Message floatViewToGo(final View floatViewLayout , Message msg) {
		//获取控件在屏幕的位置
		int[] floatViewPosition = new int[2];
		floatViewLayout.getLocationOnScreen(floatViewPosition);
		// The view's screen X is compared with half the screen width to pick the edge, and Y stays
		// at lastUpY. For example, on a 1080-wide screen x=500 snaps to 0 with code 10026, and
		// x=600 snaps right with code 10022.
		if (floatViewPosition[0] < RUtils.getScreenWidth(mContext) >> 1) {
			lastUpX = 0;
			mFloatLayout.update(0, lastUpY, -1 , -1);
			msg.what = 10026;
		} else {
			mFloatLayout.getContentView().measure(0,0);
			// Right-edge X is the screen width minus the content width, so the view's right side
			// touches the screen edge; for example 1080 - 120 = 960.
			lastUpX = RUtils.getScreenWidth(mContext) - mFloatLayout.getContentView().getWidth();
			mFloatLayout.update(lastUpX , lastUpY, -1 , -1);
			msg.what = 10022;
		}
		return msg;
	}
	/**
	 * 该方法可以随时供外部调用
	 */
	public void floatViewToGo() {
		// Returns quietly before setTwFloatViewOntouch has been called; otherwise it makes the
		// same edge choice as the private version but sends no message.
		if (mFloatLayout == null) {
			return;
		}
		//获取控件在屏幕的位置
		int[] floatViewPosition = new int[2];
		mFloatLayout.getContentView().getLocationOnScreen(floatViewPosition);
		if (floatViewPosition[0] < RUtils.getScreenWidth(mContext) >> 1) {
			lastUpX = 0;
			mFloatLayout.update(0, lastUpY, -1, -1);
		} else {
			mFloatLayout.getContentView().measure(0,0);
			lastUpX = RUtils.getScreenWidth(mContext) - mFloatLayout.getContentView().getWidth();
			mFloatLayout.update(lastUpX , lastUpY, -1 , -1);
		}

	}

	public void setIsStartTimer(boolean isStartTimer) {
		mIsStartTimer = isStartTimer;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// While the float is in its small form, a down only sends code 10021 with obj
				// false and blocks dragging by clearing mIsSendMsg; the start point is not
				// recorded.
				if (mIsFloatSmall) {
					Message msg = mHander.obtainMessage();
					msg.what = 10021;
					msg.obj = false;
					mHander.sendMessage(msg);
					Log.i("samll icon , interreupt");
					mIsSendMsg = false;
					return true;
				}
				thisDownX = (int) event.getRawX();
				thisDownY = (int) event.getRawY();
			break;
			case MotionEvent.ACTION_UP:
				Log.i( "up!!!!!!!!!!!!!!!!1");
				mIsSendMsg = true;
				if (hasMove) {
					// The dragged Y becomes the new resting Y only once a move has happened; a
					// bare first tap keeps the old one.
					lastUpY = thisDestinationY;
				}
				Log.i("thisDestinationY is " + thisDestinationY);
				Message msg = mHander.obtainMessage();
				Message msgNew = floatViewToGo(mFloatLayout.getContentView(),msg);
				// Travel under 10 pixels on both axes counts as a click, for example down at
				// (100,200) and up at (105,208). A click sends obj false and returns false so the
				// view can still handle it; otherwise obj is true and the event is consumed.
				if (Math.abs((int)event.getRawX() - thisDownX) < 10 && Math.abs((int)event.getRawY() - thisDownY) < 10) {
					msgNew.obj = false;
					mHander.sendMessage(msgNew);
					return false;
				} else {
					msgNew.obj = true;
					mHander.sendMessage(msgNew);
					return true;
				}
			case MotionEvent.ACTION_MOVE:
				hasMove = true;
				// Code 10023 is sent once per setIsStartTimer(true), on the first move after it.
				if (mIsStartTimer) {
					msg = mHander.obtainMessage();
					msg.what = 10023;
					mHander.sendMessage(msg);
					mIsStartTimer = false;
				}
				if (!mIsSendMsg) {
					return false;
				} else if (mIsPopShow) {
					return false;
				}
				// New position is the resting position plus the finger's travel; for example
				// lastUpY 300, down Y 400 and current Y 450 give 350.
				thisDestinationX = lastUpX + ((int) event.getRawX() - thisDownX);
				thisDestinationY = lastUpY + ((int) event.getRawY() - thisDownY);

				// On API 24 and up Y is clamped. With a view height of 100 on a 1920 screen,
				// values under 50 become 0 and values above 1820 become 1820.
				if (Build.VERSION.SDK_INT>=24) {
					mFloatLayout.getContentView().measure(0, 0);
					int measuredHeight = mFloatLayout.getContentView().getHeight()/2;
					if(thisDestinationY<measuredHeight){
						thisDestinationY=0;
					}

					if(thisDestinationY >RUtils.getScreenHeight(mContext)-(2*measuredHeight)){
						thisDestinationY =RUtils.getScreenHeight(mContext)-(2*measuredHeight);
					}
				}

				mFloatLayout.update(thisDestinationX,  thisDestinationY, -1 , -1);
			break;
		default:
			break;
		}
		return false;
	}


	/**
	 * Resets the drag state so the next gesture starts from the top-left corner; the flags and the
	 * Context, Handler and FloatView references are kept.
	 */
	public void onDestory() {
		thisDownX = 0;
		thisDownY = 0;
		thisDestinationX = 0;
		thisDestinationY = 0;
		lastUpX = 0;
		lastUpY = 0;
		hasMove = false;
	}

}
