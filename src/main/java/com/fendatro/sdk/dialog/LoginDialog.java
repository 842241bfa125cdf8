/*
 * A login dialog that swaps one child view inside a container between account login, phone login
 * and quick registration. The BaseInfo switches can_normal_login, can_mobile_login and
 * can_normal_reg choose the first view in initView. They also decide which of the two header
 * buttons are visible and what they say. onClick dispatches on the current button text, so each
 * show method sets the labels to match the view it adds. initView registers the dialog with
 * EventBus, and dismiss and onDestroy unregister it. A LoginEvent with code 1 closes the dialog,
 * and code 2 switches to phone login.
 */
package com.fendatro.sdk.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendatro.Constants;
import com.fendatro.demo.eventbus.LoginEvent;
import de.greenrobot.event.EventBus;
import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.adapter.CommonAdapter;
import com.fendatro.sdk.adapter.ViewHolder;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.login.LoginByAccountView;
import com.fendatro.sdk.login.LoginByPhoneNunView;
import com.fendatro.sdk.login.RegisterQuickView;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.statistics.util.ToastUtils;
import com.fendatro.sdk.utils.CommonUtils;
import com.fendatro.sdk.utils.LoginInfoUtils;
import com.fendatro.sdk.utils.RUtils;

/**
 * @see 登录弹出的界面
 * <br>*显示的界面有登录\注册等
 *
 */
public class LoginDialog extends BaseDialogFragment implements View.OnClickListener {
	/**
	 * onClick and the code-2 event clear this container before a show method adds the next view,
	 * so it holds only the view currently shown.
	 */
	private LinearLayout mBaseChildView;
	private TextView mLeftButton, mRightButton,fendatro_tv_top_title,fendatro_tv_version_code;

	@Override
	public String getLayoutId() {
		return "fendatro_login_child";
	}
	/**
	 * 左右两侧button点击的监听
	 */
	@Override
	public void onClick(View v) {
		mBaseChildView.removeAllViews();
		// The buttons are told apart by their labels. The left one reads "手机登录" or "账号注册", and the
		// right one reads "账号登录", "已有账号" or "账号注册", as set by the show methods.
		if (v == mLeftButton) {
			if (mLeftButton.getText().equals("手机登录")) {
				setPhoneLoginType();
			} else if (mLeftButton.getText().equals("账号注册")) {
				showRegisterQuickView();
			}
		} else if (v == mRightButton) {
			// "账号登录" is set by the register view and "已有账号" by the phone view. Both lead to
			// account login with the same report.
			if(mRightButton.getText().equals("账号登录")){
				LogReportUtils.getDefault().onReportInterval(
						"100");
				showAccountLoginView();
			}else if(mRightButton.getText().equals("已有账号")){
				LogReportUtils.getDefault().onReportInterval(
						"100");
				showAccountLoginView();
			}else if(mRightButton.getText().equals("账号注册")){
				//切换到一键注册界面
				showRegisterQuickView();
			}
		}
	}

	/**
	 * 该方法显示用于显示用户账号登录的界面
	 */
	private void showAccountLoginView() {

		if (fendatro_tv_top_title != null) {
			fendatro_tv_top_title.setText("账号登录");
		}
		if (mLeftButton != null) {
			// Phone login is offered only when can_mobile_login is 1. Otherwise the button is
			// INVISIBLE, which keeps its space in the layout.
			if (BaseInfo.can_mobile_login == 1) {
				mLeftButton.setVisibility(View.VISIBLE);
				mLeftButton.setText("手机登录");
			} else {
				mLeftButton.setVisibility(View.INVISIBLE);
			}
		}
		if (mRightButton != null) {
			// Register is offered only when can_normal_reg is 1.
			if (BaseInfo.can_normal_reg == 1) {
				mRightButton.setVisibility(View.VISIBLE);
				mRightButton.setText("账号注册");
			} else {
				mRightButton.setVisibility(View.INVISIBLE);
			}
		}
		LoginByAccountView loginByAccountView = new LoginByAccountView(mContext);
		onInflateFinishReport(loginByAccountView, "30");
		mBaseChildView.addView(loginByAccountView,getChildViewParams());

	}

	/**
	 * Saved logins on the SD card, the FENDATRO_IS_YYB_GUIDE meta-data flag, or
	 * Constants.FENDATRO_ISUPDATA_ACCOUNT open account login. Otherwise quick register is shown, or
	 * phone login when register is off.
	 */
	private void showLoginView() {
		// 当SD卡上存在登录信息时直接跳入到手动登录页面
		boolean yybGuideStatus = CommonUtils.getBooleanFromMateData(mContext, 
				"FENDATRO_IS_YYB_GUIDE");
		// A non-empty saved login list or the meta-data flag opens account login. For example,
		// with no saved logins, the flag false, FENDATRO_ISUPDATA_ACCOUNT false and can_normal_reg
		// 0, the dialog opens phone login.
		if ((LoginInfoUtils.getLoginInfoFormSDCard() != null && LoginInfoUtils.getLoginInfoFormSDCard().size() > 0) 
				|| yybGuideStatus) {
			showAccountLoginView();
		} else {
			if (Constants.FENDATRO_ISUPDATA_ACCOUNT) {
				showAccountLoginView();
			}else{
				if(BaseInfo.can_normal_reg==1){//普通注册可用
					// 优先显示注册界面 当注册不可用时显示手机登陆界面
					showRegisterQuickView();
				}else{
					setPhoneLoginType();
				}
			}
		}
	}
	
	/**
	 * 手机登录的界面
	 */
	private void setPhoneLoginType() {
		if (fendatro_tv_top_title != null) {
			fendatro_tv_top_title.setText("手机登录");
		}
		if (mLeftButton != null) {
			// In the phone view, the left button offers register when can_normal_reg is 1. The
			// right button reads "已有账号" when can_normal_login is 1.
			if (BaseInfo.can_normal_reg == 1) {
				mLeftButton.setVisibility(View.VISIBLE);
				mLeftButton.setText("账号注册");
			} else {
				mLeftButton.setVisibility(View.INVISIBLE);
			}
		}
		if (mRightButton != null) {
			if (BaseInfo.can_normal_login == 1) {
				mRightButton.setVisibility(View.VISIBLE);
				mRightButton.setText("已有账号");
			} else {
				mRightButton.setVisibility(View.INVISIBLE);
			}
		}

		LoginByPhoneNunView loginByPhoneNunView = new LoginByPhoneNunView(mContext);
		// Here the report is sent directly, while the other two views go through
		// onInflateFinishReport.
		LogReportUtils.getDefault().onReportInterval("70");
		mBaseChildView.addView(loginByPhoneNunView,getChildViewParams());
	}

	/**
	 * 注册的界面
	 */
	private void showRegisterQuickView() {

		if (fendatro_tv_top_title != null) {
			fendatro_tv_top_title.setText("账号注册");
		}
		if (mRightButton != null) {
			// In the register view, the right button offers account login when can_normal_login is
			// 1. The left button offers phone login when can_mobile_login is 1.
			if (BaseInfo.can_normal_login == 1) {
				mRightButton.setVisibility(View.VISIBLE);
				mRightButton.setText("账号登录");
			} else {
				mRightButton.setVisibility(View.INVISIBLE);
			}
		}
		if (mLeftButton != null) {
			if (BaseInfo.can_mobile_login == 1) {
				mLeftButton.setVisibility(View.VISIBLE);
				mLeftButton.setText("手机登录");
			} else {
				mLeftButton.setVisibility(View.INVISIBLE);
			}
		}
		RegisterQuickView registerQuickView = new RegisterQuickView(mContext);
		onInflateFinishReport(registerQuickView,
				"20");
		mBaseChildView.addView(registerQuickView,getChildViewParams());
	}

	/**
	 * Each child view fills the container's width and takes the height of its content.
	 */
	private LinearLayout.LayoutParams getChildViewParams(){
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 对话框被关闭的时候会走这个方法，然后执行相关的操作
	 */
	@Override
	public void dismiss() {
		// Reports, then unregisters, so no further LoginEvent reaches a dismissed dialog.
		super.dismiss();
		LogReportUtils.getDefault().onReportInterval(
				"40");
		//取消eventbus的注册
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Also unregisters when the fragment is destroyed without going through dismiss.
		EventBus.getDefault().unregister(this);
	}
	/**
	 * @param loginEvent 在此处监听eventbus传来的对应信息
	 * <br>*如果eventbus传来的数据在code中等于1,则关闭该界面
	 */
	public void onEventMainThread(LoginEvent loginEvent) {
		// Code 1 closes the dialog. Code 2 shows a hint about the SIM card and SMS permission and
		// switches to phone login. Any other code is ignored.
		if (loginEvent.getCode() == 1) {
			dismiss();
		}else if(loginEvent.getCode()==2){
			//切换到手机登录页面
			ToastUtils.toastShow(mContext, "请确认SIM卡能正常使用并且短信权限已经打开");
			// Cleared first so that the phone view replaces the current view instead of stacking
			// under it.
			mBaseChildView.removeAllViews();
			setPhoneLoginType();
		}
	}

	/**
	 * @see 初始化view的方法
	 */
	@Override
	public void initView(View rootVew) {
		// 点击对话框外部时不关闭
		if (null != getDialog()) {
			try {
				getDialog().setCanceledOnTouchOutside(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// When FENDATRO_LOGIN_BAN_CLOSE is true in the meta-data, a key listener is installed.
			// Keys other than Back are left to the dialog's normal handling.
			boolean isBanclose = CommonUtils.getBooleanFromMateData(getActivity(), 
					"FENDATRO_LOGIN_BAN_CLOSE");
			if (isBanclose) {
				getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
										 KeyEvent event) {
						// The event is used up, so Back cannot close the
						// dialog while FENDATRO_LOGIN_BAN_CLOSE is set.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						} else {
							return false;
						}
					}
				});
			}
		}
		// The check stops a repeated call from registering the same subscriber twice, which
		// EventBus rejects with an exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		mBaseChildView = (LinearLayout) rootVew.findViewById(RUtils.getResId("id", "fendatro_linearlayout_logincontrol"));

		mLeftButton = (TextView) rootVew.findViewById(RUtils.getResId("id", "fendatro_tv_phonelogin"));
		fendatro_tv_top_title = (TextView) rootVew.findViewById(RUtils.getResId("id", "fendatro_tv_top_title"));

		mRightButton = (TextView) rootVew.findViewById(RUtils.getResId("id", "fendatro_tv_registeraccount"));
		fendatro_tv_version_code = (TextView) rootVew.findViewById(RUtils.getResId("id", "fendatro_tv_version_code"));
		if(fendatro_tv_version_code != null){
			fendatro_tv_version_code.setText("v1.4.7");
		}

		// The listeners are attached before initView picks the first view. Both buttons are used
		// without a null check here.
		mLeftButton.setOnClickListener(this);
		mRightButton.setOnClickListener(this);

		initView();

	}
	/**
	 * @see 初始化界面的方法,会根据配置的信息决定显示什么样的页面
	 */
	private void initView() {
		// Decision table: normal login 0 with mobile 1 gives phone login. Normal 0, mobile 0 and
		// register 1 gives registration. Normal 1 goes to showLoginView. Any other combination
		// adds no child, so with all three at 0 the container stays empty.
		if (BaseInfo.can_normal_login == 0) {// 普通登陆不可用
			if (BaseInfo.can_mobile_login == 1) {// 检测手机登陆是否可用
				// 显示手机登陆view
				setPhoneLoginType();
			} else if (BaseInfo.can_mobile_login == 0
					&& BaseInfo.can_normal_reg == 1) {// 手机登陆不可用并且一键注册可用
				// 显示一键注册界面
				showRegisterQuickView();
			}

		} else if (BaseInfo.can_normal_login == 1) {
			// 显示登录界面或注册界面
			showLoginView();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the child views when the dialog's view is destroyed. Any exception is printed and
		// logged instead of being thrown.
		try {
			if(mBaseChildView != null){
				mBaseChildView.removeAllViews();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("LoginDialog onDestroyView:" + e.getMessage());
		}
	}

	/**
	 * A nested fragment for an announcement list. Like GiftBagFragment, it inflates its layout
	 * once, detaches it from any old parent on each onCreateView, and attaches a CommonAdapter of
	 * strings to the list.
	 */
	public static class HistoryAnnouncementFragment extends Fragment{
		private View mConvertView;
		private Context mContext;
		private ListView fendatro_lv_history_announcement;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			if(mConvertView == null){
				mConvertView = inflater.inflate(RUtils.getResId("layout", "fendatro_fragment_history_announce"), null);
			}
			// Detached for the same reason as in GiftBagFragment: adding a view that already has a
			// parent throws.
			ViewGroup parent = (ViewGroup) mConvertView.getParent();
			if (parent != null) {
				parent.removeView(mConvertView);
			}
			initView();
			return mConvertView;
		}
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			mContext = activity;
		}

		private void initView(){

			fendatro_lv_history_announcement = (ListView) mConvertView.findViewById(RUtils.getResId("id", "fendatro_lv_history_announcement"));
			CommonAdapter<String> commonAdapter = new CommonAdapter<String>(mContext, RUtils.getResId("layout", "fendatro_item_history_announcement")){


				@Override
				public void convert(ViewHolder holder, String item, int position, View view) {

				}
			};
			fendatro_lv_history_announcement.setAdapter(commonAdapter);
		}

	}
	
}
