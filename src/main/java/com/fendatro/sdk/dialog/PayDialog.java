/*
 * Runs a one-order payment dialog: payDiaShow packs the order, discount and platform into fragment
 * arguments, and initView reads them back to fill in the price, role and product text, build one
 * button per payment option and fetch a scrolling notice. A button press stores a channel in the
 * static BaseInfo.PayType, and getOp asks the server which operation to use. toPay then requests
 * payment data and hands it to a web page, a payment plugin, the payer class or a mini-program
 * library, or shows a QR code. Results arrive through EventBus events, onActivityResult, or a
 * countdown that polls the order status. Each path ends in SDK.onResult and dismiss, with the
 * static Constants flags, isSm, isPollEnd and the Timer shared among them.
 */
package com.fendatro.sdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.commom.paywftlibrary.WftPayManager;
import com.commom.paywftlibrary.bean.RequestParm;
import com.swiftfintech.pay.MainApplication;
import com.swiftfintech.pay.activity.PayPlugin;
import com.swiftfintech.pay.bean.RequestMsg;
import com.fendatro.PayParams;
import com.fendatro.SDK;
import com.fendatro.alipay.MobileSecurePayer;
import com.fendatro.connect.ConnectSDK;
import com.fendatro.demo.eventbus.PayResultEvent;
import de.greenrobot.event.EventBus;
import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.ControlCenter;
import com.fendatro.sdk.activity.WebReActivity;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.PayDoPlatform;
import com.fendatro.sdk.model.PayOrderResult;
import com.fendatro.sdk.model.PayParamsResult;
import com.fendatro.sdk.model.PmdResult;
import com.fendatro.sdk.model.WebPayPayquery;
import com.fendatro.sdk.net.http.CallBackAdapter;
import com.fendatro.sdk.net.image.ImageLoader;
import com.fendatro.sdk.net.service.BaseService;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.statistics.util.ToastUtils;
import com.fendatro.sdk.utils.CommonUtils;
import com.fendatro.sdk.utils.Constants;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.IsFastClickUtils;
import com.fendatro.sdk.utils.JsonUtils;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.sdk.utils.StringHelper;
import com.fendatro.sdk.widget.LoadingDialog;

import java.net.URLEncoder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付费对话框
 */
public class PayDialog extends BaseDialogFragment implements View.OnClickListener {

	private ImageView fendatro_iv_close_dia;
	private LinearLayout fendatro_ll_roleinfo;
	private LinearLayout fendatro_ll_price;
	private TextView fendatro_tv_service_name;
	private TextView fendatro_tv_game_name;
	private TextView fendatro_tv_price;
	private TextView fendatro_tv_price_discount;
	private TextView fendatro_tv_game_hint;

	private LinearLayout fendatro_ll_pay_select;

	/**
	 * Container that initButton fills at runtime with one TextView per payment option; smPay hides
	 * it when switching to the QR panel.
	 */
	private LinearLayout fendatro_ll_pay_select_content;
	private LinearLayout fendatro_ll_saoma;
	private ImageView fendatro_iv_saoma;
	private TextView fendatro_tv_saoma;
	private LoadingDialog loadingDialog;

	/**
	 * Argument keys shared by payDiaShow, which writes them, and initView, which reads them back.
	 */
	private static final String PAYPARAMS = "payparams";
	private static final String PAYORDERRESULT = "payorderresult";

	/**
	 * Timer behind getOrderResult's one-second delay before each status query; response callbacks
	 * cancel it and set it to null, so the next query creates a new one.
	 */
	private Timer timer;
	/**
	 * Drives QR-mode polling; dismiss cancels it so no query starts after the dialog closes.
	 */
	CountDownTimer countDownTimer;

	// 扫码支付
	private boolean isSm;
	private boolean isPollEnd;// 扫码支付时，轮训是否结束

	// 支付通道标识
	private final String PayChannel_ZFB = "ZFB";
	/**
	 * Channel values stored in BaseInfo.PayType by onClick and compared in getOp and smPay.
	 */
	private final String PayChannel_WX = "WX";
	private final String PayChannel_HB = "HB";
	// 支付类型标识
	private final String PayType_WX_XZZF = "iPayNowWxApp";
	/**
	 * Values of op returned by the server or chosen as fallbacks; toPay compares against them to
	 * pick how payment is launched.
	 */
	private final String PayType_WX_WFT = "wftWxApp";
	private final String PayType_WX_ZFT = "ZftWxApp";
	private final String PayType_ZFB_XZZF = "iPayNowAliApp";
	private final String PayType_ZFB_OFFICAL = "AliAppOfficial";

	// H5页面
	private final String PayType_WEB_WX = "w_htm";
	/**
	 * Web ops: toPay opens them in WebReActivity, and getOp's error path falls back to one of the
	 * first two.
	 */
	private final String PayType_WEB_ZFB = "w_ym";
	// 小程序
	private final String PAYTYPE_APP_XCX = "w_xcx";
	// 花呗标识
	private final String PayType_HB_OFFICAL = "hb_app";
	private final String PayType_WEB_HB = "hb_h5";

	/**
	 * Per-instance lock; it serializes payer calls only among this dialog's own callbacks.
	 */
	private Object object = new Object();

	/**
	 * Set once in initView from the arguments; every request, report and queued recheck reads the
	 * price and order id from here.
	 */
	private PayParams mPayParams;

	// 播放动画
	private ImageView fendatro_iv_pay_notify;
	// 动画资源文件,存放路径是res/drawable/
	private AnimationDrawable mFrameAnim;
	private LinearLayout fendatro_ll_notify;
	/**
	 * Notice text view; setNotifyPaomadeng fills or hides it, and its container starts INVISIBLE
	 * in initView.
	 */
	private TextView fendatro_tv_notify_paomadeng;

	/**
	 * 显示付费对话框
	 *
	 * @param activity
	 * @return
	 */
	public static final PayDialog payDiaShow(Activity activity,String platform,
			PayParams payParams, PayOrderResult.DiscountBean discountBean) {
		// A fresh instance each call is not yet added, visible or removing, so the add branch is
		// taken and the fragment is shown under the tag payDialog.
		PayDialog instance = new PayDialog();
		Bundle bundle = new Bundle();
		bundle.putSerializable(PAYPARAMS , payParams);
		// The discount may be null; initView then just hides the discount label.
		bundle.putSerializable(PAYORDERRESULT , discountBean);
		bundle.putString("PLATFORM" ,platform);
		instance.setArguments(bundle);
		if (!instance.isAdded() && !instance.isVisible()
				&& !instance.isRemoving()) {
			// commitAllowingStateLoss lets the transaction go through even after the activity has
			// saved its state.
			activity.getFragmentManager().beginTransaction()
					.add(instance, "payDialog").commitAllowingStateLoss();
		} else {
			activity.getFragmentManager().beginTransaction().show(instance)
					.commitAllowingStateLoss();
		}
		return instance;
	}

	@Override
	public void initView(View view) {
		Bundle bundle = getArguments();
		// Without order parameters nothing can be shown, so the dialog closes before any listener
		// or EventBus registration.
		if (bundle == null || bundle.getSerializable(PAYPARAMS) == null) {
			dismissAllowingStateLoss();
			return;
		}
		mPayParams = (PayParams) bundle.getSerializable(PAYPARAMS);
		Constants.ISPAYCALLBACK = false;

		// Back reports code 33 with a cancel message and closes; returning true for Back and Menu
		// consumes them so the dialog's default handling does not also run.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Log.i("onkeydown");
					SDK.getInstance().onResult(33,
							"pay cancel");
					PayDialog.this.dismiss();
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_MENU) {
					return true;
				}
				return false;
			}
		});

		// With no app id yet, platform init is started and the dialog closes before the layout is
		// bound; the caller must open it again later.
		if (StringHelper.isBlank(BaseInfo.gAppId)) {
			ControlCenter.getInstance().initPlatform(mContext);
			dismiss();
			return;
		}
		// Registration lets onEventMainThread receive PayResultEvent; onDestroyView undoes it.
		EventBus.getDefault().register(this);
		getDialog().setCanceledOnTouchOutside(false);

		fendatro_ll_notify = (LinearLayout) view.findViewById(RUtils.getResId("id", "fendatro_ll_notify"));
		fendatro_ll_notify.setVisibility(View.INVISIBLE);
		fendatro_tv_notify_paomadeng = (TextView) view.findViewById(RUtils.getResId("id", "fendatro_tv_notify"));
		fendatro_ll_saoma = (LinearLayout) view.findViewById(RUtils.getResId("id", "fendatro_ll_saoma"));
		fendatro_ll_pay_select = (LinearLayout) view.findViewById(RUtils.getResId("id", "fendatro_ll_pay_select"));
		fendatro_ll_pay_select_content = (LinearLayout) view.findViewById(RUtils.getResId("id", "fendatro_ll_pay_select_content"));
		fendatro_tv_saoma = (TextView) view.findViewById(RUtils.getResId("id", "fendatro_tv_saoma"));
		fendatro_iv_pay_notify = (ImageView) view.findViewById(RUtils.getResId("id", "fendatro_iv_pay_notify"));
		fendatro_iv_saoma = (ImageView) view.findViewById(RUtils.getResId("id", "fendatro_iv_saoma"));

		// The frame animation is attached now but only started once the notice request succeeds.
		mFrameAnim = (AnimationDrawable) getResources().getDrawable(RUtils.getResId("drawable", "fendatro_pay_notify_anim"));
		fendatro_iv_pay_notify.setImageDrawable(mFrameAnim);
		// The notice is only fetched for a user with both a username and a session id.
		if(SDK.getInstance().getUser() != null && !TextUtils.isEmpty(SDK.getInstance().getUser().getUsername())
				&& !TextUtils.isEmpty(SDK.getInstance().getUser().getSessionid())){
			setNotifyPaomadeng();
		}

		fendatro_iv_close_dia = (ImageView) view
				.findViewById(RUtils.getResId("id", "fendatro_iv_close_dia"));
		fendatro_iv_close_dia.setOnClickListener(this);
		fendatro_ll_roleinfo = (LinearLayout) view
				.findViewById(RUtils.getResId("id", "fendatro_ll_roleinfo"));
		fendatro_ll_price = (LinearLayout) view
				.findViewById(RUtils.getResId("id", "fendatro_ll_price"));

		fendatro_tv_service_name = (TextView) view
				.findViewById(RUtils.getResId("id", "fendatro_tv_service_name"));
		fendatro_tv_game_name = (TextView) view
				.findViewById(RUtils.getResId("id", "fendatro_tv_game_name"));
		fendatro_tv_price = (TextView) view
				.findViewById(RUtils.getResId("id", "fendatro_tv_price"));
		fendatro_tv_game_hint = (TextView) view
				.findViewById(RUtils.getResId("id", "fendatro_tv_game_hint"));

		fendatro_tv_price_discount = (TextView) view.findViewById(RUtils.getResId("id", "fendatro_tv_price_discount"));

		// Buttons are built after mPayParams is set, because initButton reads its option list.
		initButton();

		fendatro_tv_price.setText("金额：" + mPayParams.getPrice() + "元");
		fendatro_tv_service_name
				.setText("【" + mPayParams.getServerName() + "】- ");
		fendatro_tv_game_hint.setText(mPayParams.getProductDesc());
		fendatro_tv_game_name.setText(mPayParams.getRoleName());

		// The order report is sent only for channel 1 or 68, and only when the FENDATRO_JRTT_APPIID
		// metadata is non-zero.
		if ((BaseInfo.gChannelId.equals("1") || BaseInfo.gChannelId
				.equals("68"))
				&& CommonUtils.getIntFromMateData(getActivity(),
						"FENDATRO_JRTT_APPIID") != 0) {
			LogReportUtils.getDefault().getOrderReport(this.mPayParams);
		}

			// When the discount bean has has_discount equal to 1, its label is shown and the price
			// text is replaced by the after-discount amount. Any other value hides the label and
			// keeps the plain price.
			if (fendatro_tv_price_discount != null) {
				PayOrderResult.DiscountBean discountBean = (PayOrderResult.DiscountBean) getArguments()
						.get(PAYORDERRESULT);
				if (discountBean != null
						&& discountBean.getHas_discount() == 1) {
					fendatro_tv_price_discount.setVisibility(View.VISIBLE);
					fendatro_tv_price_discount.setText(discountBean
							.getDiscount_label());
					fendatro_tv_price.setText(discountBean.getAfter_discount_money());
				} else {
					fendatro_tv_price_discount.setVisibility(View.GONE);
				}
			}

		// Report event 12 is sent when the dialog opens, and event 13 is sent on each button press
		// in onClick; both carry the order id.
		LogReportUtils.getDefault().onReportRightNow("12", addAdditional_parameters(mPayParams.getOrderID()));
	}

	/**
	 * Button text is the only link back to a channel: onClick maps 支付宝, 微信 and 花呗 back to channel
	 * values. ymStr gives 支付宝, htmStr gives 微信, and any other option string gives 花呗.
	 */
	private void initButton() {
		// 这里 设置按钮文字
		List<String> datas = mPayParams.getData_options();

		TextView mButon;
		String channelData;
		// An empty option list leaves the selection row empty, so only the close button works.
		for (int j = 0; j < datas.size(); j++) {
			channelData = datas.get(j);

			mButon = new TextView(mContext);
			mButon.setOnClickListener(this);
			mButon.setGravity(Gravity.CENTER);
			mButon.setTextColor(mContext.getResources().getColor(RUtils.getResId("color" , "fendatro_white")));
			if(channelData.equals("ymStr")){
				mButon.setText("支付宝");
			}else if(channelData.equals("htmStr")){
				mButon.setText("微信");
			}else {
				mButon.setText("花呗");
			}
			LinearLayout.LayoutParams mParams;
			// The width depends on the count: three options take 60dp each with 5dp side margins
			// (3 × 70 = 210dp), two take 80dp with 15dp margins (2 × 110 = 220dp), and any other
			// count takes 100dp with no margins.
			if (datas.size()==3) {
				mParams = new LinearLayout.LayoutParams(RUtils.dip2px(mContext, 60f), RUtils.dip2px(mContext, 36f));
				mParams.setMargins(RUtils.dip2px(mContext, 5f), RUtils.dip2px(mContext, 5f), RUtils.dip2px(mContext, 5f),
						RUtils.dip2px(mContext, 0f));
			} else if(datas.size()==2){
				mParams = new LinearLayout.LayoutParams(RUtils.dip2px(mContext, 80f), RUtils.dip2px(mContext, 36f));
				mParams.setMargins(RUtils.dip2px(mContext, 15f), RUtils.dip2px(mContext, 5f), RUtils.dip2px(mContext, 15f),
						RUtils.dip2px(mContext, 0f));
			} else {
				mParams = new LinearLayout.LayoutParams(RUtils.dip2px(mContext, 100f), RUtils.dip2px(mContext, 36f));
			}
			mButon.setLayoutParams(mParams);
			mButon.setBackgroundResource(RUtils.getResId("drawable", "fendatro_btn_selecttor_green"));

			fendatro_ll_pay_select_content.addView(mButon);
		}
	}

	/**
	 * 获取通知跑马灯
	 */
	private void setNotifyPaomadeng() {
		// Posts do=pmd. On error the container stays invisible. On success the animation starts,
		// and the container is shown only when a non-empty title came back; otherwise the text
		// view is hidden and the container keeps the INVISIBLE state from initView.
		HttpUtils.getInstance().postBASE_URL().addDo("pmd").build()
				.execute(new CallBackAdapter<PmdResult>(PmdResult.class) {
					@Override
					protected void onErrorAfterToast(int code, String msg, String err) {
						fendatro_ll_notify.setVisibility(View.INVISIBLE);
					}

					@Override
					protected void onNext(PmdResult pmdResult) {
						mFrameAnim.start();
						if(pmdResult.getInfo() != null && !TextUtils.isEmpty(pmdResult.getInfo().getTitle())){
							fendatro_ll_notify.setVisibility(View.VISIBLE);
							fendatro_tv_notify_paomadeng.setText(pmdResult.getInfo().getTitle());
						}else{
							fendatro_tv_notify_paomadeng.setVisibility(View.INVISIBLE);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Set on every click, including close; the close path clears it again in dismiss.
		Constants.TWPAYDIALOGSHOWING = true;
		if (v == fendatro_iv_close_dia) {
			dismiss();
			SDK.getInstance().onResult(33, "支付取消");
			return;
		} else if (v instanceof TextView) {
			String tv = ((TextView)v).getText().toString();
			if(!TextUtils.isEmpty(tv)){
				if(tv.equals("支付宝")){
					BaseInfo.PayType = PayChannel_ZFB;
				}else if(tv.equals("微信")){
					BaseInfo.PayType = PayChannel_WX;
				}else if(tv.equals("花呗")){
					BaseInfo.PayType = PayChannel_HB;
				}
			}
		}
		LogReportUtils.getDefault().onReportRightNow("13", addAdditional_parameters(mPayParams.getOrderID()));
		getOp();

	}

	/**
	 * 构造支付打点的附加参数
	 * @return
	 */
	public JSONObject addAdditional_parameters(String order_id){
		// This builds a JSON text with an unquoted key and a quoted value, so the order id stays
		// a string whatever characters it holds. If parsing throws, the method returns null.
		String json = "{"+"order_id:"+JSONObject.quote(order_id)+"}";
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	private void getOp() {
		// Presses closer than 300 ms apart are dropped before any request is made.
		if (IsFastClickUtils.isFastClick(300L)) {
			Log.e("多次点击，返回...................");
			return;
		}
		// An empty name is sent when there is no user or the user has no username.
		final String urN =  SDK.getInstance().getUser() != null && !TextUtils.isEmpty(SDK.getInstance().getUser().getUsername()) ? SDK.getInstance().getUser().getUsername() : "";
		// The channel picks the switch query: WX gives wx_switch, ZFB gives ali_switch, and any
		// other value, HB included, gives hb_switch.
		HttpUtils
				.getInstance()
				.postPayChange_URL()
				.addDo(PayChannel_WX.equals(BaseInfo.PayType) ? "wx_switch" : PayChannel_ZFB.equals(BaseInfo.PayType) ? "ali_switch" : "hb_switch")
				.addParams("urN",urN)
				.isShowprogressDia(mContext, true, "正在拉起支付").build()
				.execute(new CallBackAdapter<PayDoPlatform>(PayDoPlatform.class) {

							@Override
							protected void onNext(PayDoPlatform info) {
								// When the channel's app package is not installed, QR mode is
								// turned on and the code variant pay_do_code is used instead of
								// pay_do. A PayType matching neither branch launches nothing.
								if(BaseInfo.PayType == PayChannel_ZFB || BaseInfo.PayType == PayChannel_HB) {
									if(!CommonUtils.isAppInstalled(getActivity(), "com.eg.android.AlipayGphone")) {
										isSm = true;
										toPay(info.getInfo().getPay_do_code());
										return;
									}
									toPay(info.getInfo().getPay_do());
								}else if(BaseInfo.PayType == PayChannel_WX){
									if(!CommonUtils.isAppInstalled(getActivity(), "com.tencent.mm")) {
										isSm = true;
										toPay(info.getInfo().getPay_do_code());
										return;
									}
									toPay(info.getInfo().getPay_do());
								}

							}

							@Override
							protected void onErrorAfterToast(int code, String msg, String err) {
								// If the switch query fails, a web op is used: w_htm for WX, and
								// w_ym for every other channel, HB included.
								toPay(PayChannel_WX.equals(BaseInfo.PayType) ? PayType_WEB_WX : PayType_WEB_ZFB);
							}
						});
	}

	/**
	 * Sends op, the price cast to int (6.99 becomes "6"), user id, order id, server id and
	 * username, then picks the launch path from op in onNext.
	 */
	private void toPay(final String op) {

		Log.e("SDK PAY : " + op);
		HttpUtils
				.getInstance()
				.postPay_URL()
				.addParams("op", op)
				.addParams("oiM", "" + (int) mPayParams.getPrice())
				.addParams("uri", SDK.getInstance().getUser().getUserID())
				.addParams("oi", mPayParams.getOrderID())
				.addParams("server_id", mPayParams.getServerId())
				.addParams("urN", SDK.getInstance().getUser().getUsername())
				.isShowprogressDia(mContext, true).build()
				.execute(new CallBackAdapter<PayParamsResult>(PayParamsResult.class) {

							@Override
							protected void onNext(final PayParamsResult result) {
								// 支付调起
								if (TextUtils.isEmpty(op)) {
									ToastUtils.toastShow(mContext, "获取支付类型失败，请重试");
									return;
								}
								// QR mode is checked first, so in that mode any op, web ops
								// included, goes to smPay.
								if (isSm) {
									smPay(result);
								}else if (op.equals(PayType_WEB_WX)
										|| op.equals(PayType_WEB_ZFB)
										|| op.equals(PayType_WEB_HB)) {
									// Web ops open WebReActivity with request code 123;
									// onActivityResult queries the order only if
									// Constants.ISWEBPAY is set.
									Intent intent = new Intent(mContext, WebReActivity.class);
									intent.putExtra("pay_url", result.getInfo().getMll());
									intent.putExtra("now", result.getInfo().getNow() + "");
									intent.putExtra("sU", result.getInfo().getsU());
									startActivityForResult(intent, 123);
								}

								else if (op.equals(PayType_WX_WFT)) {

									// Builds the plugin request from the truncated int price plus
									// the token and order number returned by the server.
									RequestMsg msg = new RequestMsg();
									msg.setMoney((int) mPayParams.getPrice());
									msg.setTokenId(result.getInfo().getToken_id());
									msg.setOutTradeNo(result.getInfo().getOi());
									msg.setTradeType(MainApplication.PAY_WX_WAP);
									PayPlugin.unifiedH5Pay(mContext, msg);

								} else if (op.equals(PayType_WX_XZZF) || op.equals(PayType_WX_ZFT)) {
									// 这两种通道在此不做处理

								} else if (op.equals(PayType_ZFB_OFFICAL) || op.equals(PayType_HB_OFFICAL)) {
										String order = result.getInfo().getMll();
										Log.e("order : " + order);
										// Only the official payer ops reach this block; the order
										// string from the response is passed unchanged to the
										// payer.
										synchronized (object) {
											MobileSecurePayer alipay = new MobileSecurePayer();
											alipay.pay(order, mContext);
										}

								}

								else if (op.equals(PAYTYPE_APP_XCX)) {
									try {
										// Class.forName throws rather than returning null when the
										// library is absent. The catch below reports it as a failure.
										if(Class.forName("com.commom.paywftlibrary.WftPayManager")!=null&&getActivity()!=null){
											RequestParm parm = new RequestParm();
											parm.setAppId(result.getInfo().getAppletAppId());
											parm.setProgramId(result.getInfo().getAppletId());
											parm.setTokenId(result.getInfo().getAppletTokenId());
											WftPayManager mWftManager = new WftPayManager(getActivity());
											mWftManager.payXcx(parm);
										}else {
											Log.i("未注入xcx");
										}
									} catch (ClassNotFoundException e) {
										e.printStackTrace();
										payFailDeal("支付失败");
									}
								}

								else {
									// Any op not matched above is handled like a web op.
									Intent intent = new Intent(mContext, WebReActivity.class);
									intent.putExtra("pay_url", result.getInfo().getMll());
									intent.putExtra("now", result.getInfo().getNow() + "");
									intent.putExtra("sU", result.getInfo().getsU());
									startActivityForResult(intent, 123);
								}

							}

							@Override
							protected void onErrorAfterToast(int code, String msg, String err) {
								// A failed payment-data request reports failure and closes the
								// dialog.
								payFailDeal(msg);
							}

						});

	}

	/**
	 * An empty order string only produces a toast; no QR code is shown and no polling starts.
	 */
	private void smPay(PayParamsResult result) {

		if (TextUtils.isEmpty(result.getInfo().getMll())) {
			ToastUtils.toastShow(mContext, "网络异常，请重试");
			return;
		}
		// 设置二维码图片
		String imageUrl = BaseService.URL_SM_PAY + URLEncoder.encode(result.getInfo().getMll());
		imageUrl = BaseService.addRequestId(BaseService.addTraceId(imageUrl));
		ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(imageUrl, fendatro_iv_saoma, true);
		if (BaseInfo.PayType == PayChannel_ZFB || BaseInfo.PayType == PayChannel_HB) { // 支付宝扫码
			fendatro_tv_saoma.setText("使用支付宝扫一扫，快速支付");
		} else { // 微信扫码
			fendatro_tv_saoma.setText("使用微信扫一扫，快速支付");
		}
		// Role, price, hint and selection are hidden so only the QR panel remains.
		fendatro_ll_roleinfo.setVisibility(View.GONE);
		fendatro_ll_price.setVisibility(View.GONE);
		fendatro_tv_game_hint.setVisibility(View.GONE);
		fendatro_ll_pay_select.setVisibility(View.GONE);
		fendatro_ll_pay_select_content.setVisibility(View.GONE);

		fendatro_ll_saoma.setVisibility(View.VISIBLE);

		// Cleared before polling so unpaid answers and errors during the countdown keep the dialog
		// open.
		isPollEnd = false;
		startPoll();
	}

	private void startPoll() {
		// 120 s total with a 5 s interval: the Android timer ticks at start and then about every 5
		// s, giving roughly 24 queries plus the final one in onFinish. Each query waits a further
		// 1 s in getOrderResult.
		countDownTimer = new CountDownTimer(120000, 5000) {

			public void onTick(long millisUntilFinished) {
				getOrderResult(false);
			}

			public void onFinish() {
				// Setting isPollEnd before the last query lets its error or unpaid answer close
				// the dialog instead of waiting for another tick.
				isPollEnd = true;
				getOrderResult(false);
			}
		};
		countDownTimer.start();
	}

	/**
	 * Shared failure exit: closes any loading spinner, reports code 11 with the message, and
	 * closes the dialog.
	 */
	private void payFailDeal(String str) {
		LoadingDialog.cancelDialogForLoading();
		SDK.getInstance().onResult(11, str);
		dismiss();
	}

	/**
	 * EventBus calls this method on the main thread because of its name. Codes 33 and 11 queue the
	 * serialized order for a recheck keyed by the order id's hash with a 6000 ms value. Code 10
	 * sends the pay report. Every code is then forwarded to SDK.onResult and the dialog closes.
	 */
	public void onEventMainThread(PayResultEvent result) {
		Log.i("onEventMainThread - PayResultEvent=" + result.getPayCode());
		switch (result.getPayCode()) {
		case 33:
		case 11:
			String paymsg = JsonUtils.toJson(mPayParams);
			ConnectSDK.getInstance()
					.getQueryWorker()
					.cummit(mPayParams.getOrderID().hashCode(), paymsg,
							6000L);
			break;
		case 10:
			LogReportUtils.getDefault().onPayReport(mPayParams,
					BaseInfo.gChannelId, true);
			break;
		default:
			break;
		}
		SDK.getInstance().onResult(result.getPayCode(), result.getMsg());
		dismiss();

	}

	/**
	 * Schedules one task 1 s later on the Timer thread, hops to the UI thread and posts Payquery.
	 * Clearing ISWEBPAY there stops a later onActivityResult from querying again.
	 */
	private void getOrderResult(boolean showLodingDia) {
		if(showLodingDia) {
			LoadingDialog.showDialogForLoading(mContext, "支付结果查询中", true);
		}

		// A new Timer is made only when none is held, so the timer cancelled at callback time is
		// the only one and no earlier Timer thread is left running.
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Constants.ISWEBPAY = false;
						HttpUtils
								.getInstance()
								.postPay_URL()
								.addParams("op", "Payquery")
								.addParams("oi", mPayParams.getOrderID())
								.addParams("gmi", BaseInfo.gAppId).build()
								.execute(new CallBackAdapter<WebPayPayquery>(WebPayPayquery.class) {
									@Override
									protected void onNext(
											WebPayPayquery payQueryResult) {
										LoadingDialog.cancelDialogForLoading();
										// Success means the info object is present and its success
										// field equals "1"; anything else counts as unpaid.
										if (payQueryResult.getInfo() != null
												&& payQueryResult.getInfo().getSuccess().equals("1")) {
											LogReportUtils.getDefault().onPayReport(mPayParams, BaseInfo.gChannelId, true);
											ToastUtils.toastShow(mContext, "支付成功");
											SDK.getInstance().onResult(
													10, "支付成功");
											dismiss();
										} else {
											// In QR mode, an unpaid result leaves the dialog open
											// so the countdown can keep polling. Outside QR mode,
											// or on the last query once polling has ended, an
											// unpaid result is reported as a failure and queued
											// for a later recheck.
											if (!isSm || isPollEnd) {
												payFailDeal("支付失败");
												String paymsg = JsonUtils
														.toJson(mPayParams);
												if (!TextUtils.isEmpty(paymsg)) {
													ConnectSDK
															.getInstance()
															.getQueryWorker()
															.cummit(mPayParams.getOrderID().hashCode(),paymsg,
																			6000L);
												}
											}
										}
										// The timer is released after each answer, so the next
										// poll tick builds a new one.
										if (timer != null) {
											timer.cancel();
											timer.purge();
											timer = null;
										}
									}

									@Override
									protected void onErrorAfterToast(int code, String msg, String err) {
										if (timer != null) {
											timer.cancel();
											timer.purge();
											timer = null;
										}
										// Errors close the dialog outside QR mode or after polling
										// has ended; during QR polling they are ignored and the
										// next tick tries again.
										if (isPollEnd) {
											payFailDeal(msg);
										} else {
											if (!isSm) {
												payFailDeal(msg);
											}
										}
									}

								});
					}
				});
			}
		}, 1000);

	}

	/**
	 * Besides the base dismiss, clears the showing flag and stops the countdown so no further
	 * status queries are started.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		Constants.TWPAYDIALOGSHOWING = false;
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the register call in initView so this dialog stops receiving payment events.
		EventBus.getDefault().unregister(this);
		Constants.TWPAYDIALOGSHOWING = false;

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Fires when WebReActivity (request 123) or any other started activity returns. The status
	 * query, with its loading spinner, runs only while ISWEBPAY is set.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("onActivityResult");
		if (Constants.ISWEBPAY) {
			getOrderResult(true);
		}
	}

	@Override
	public String getLayoutId() {
		return "fendatro_dialog_pay";
	}
}
