/*
 * Shows a payment dialog fragment where the player picks one of the channels listed in
 * PayParams.getData_options, then carries the order through to a final result. The pay button runs
 * getOp, which asks the server which op to use for the chosen channel. It then runs toPay, which
 * posts the order and passes the reply to a web activity, a native pay SDK, or smPay when the
 * wallet app is missing. smPay shows an image and polls the order through getOrderResult every 5
 * seconds for up to 120 seconds, while web flows query once on return if ISWEBPAY is set. Results
 * come from these queries or as a PayResultEvent over EventBus and end in SDK.onResult and
 * dismiss. The chosen channel lives in the static BaseInfo.PayType, and the Constants flags
 * ISPAYCALLBACK, ISWEBPAY and TWPAYDIALOGSHOWING are shared with other code.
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
import android.widget.Button;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Created through payDiaShow; mPayParams is set once in initView, so each instance serves a single
 * order.
 */
public class PayDialogZFB extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Bundle keys for the PayParams and the optional PayOrderResult.DiscountBean that payDiaShow
     * writes and initView reads.
     */
    private static final String PAYPARAMS = "payparams";
    private static final String PAYORDERRESULT = "payorderresult";

    /**
     * Channel codes stored in the static BaseInfo.PayType; getOp and smPay compare PayType to
     * these with ==, so it has to be assigned these same String objects, as initButton and onClick
     * do.
     */
    private final String PayChannel_ZFB = "ZFB";
    private final String PayChannel_WX = "WX";
    private final String PayChannel_HB = "HB";

    /**
     * Op codes sent as the op parameter of the pay request; toPay matches the op returned by the
     * switch request against these to choose how the reply is handled.
     */
    private final String PayType_WX_XZZF = "iPayNowWxApp";
    private final String PayType_WX_WFT = "wftWxApp";
    private final String PayType_WX_ZFT = "ZftWxApp";
    private final String PayType_ZFB_XZZF = "iPayNowAliApp";
    private final String PayType_ZFB_OFFICAL = "AliAppOfficial";
    private final String PayType_WEB_WX = "w_htm";
    private final String PayType_WEB_ZFB = "w_ym";

    private final String PAYTYPE_APP_XCX = "w_xcx";
    private final String PayType_HB_OFFICAL = "hb_app";
    private final String PayType_WEB_HB = "hb_h5";

    private TextView fendatro_tv_price;
    private TextView fendatro_tv_price_discount;
    private TextView fendatro_tv_saoma;
    private TextView fendatro_tv_game_hint;
    private TextView fendatro_tv_notify_paomadeng;
    private TextView fendatro_tv_service_name;
    private TextView fendatro_tv_game_name;


    private Button fendatro_btn_go_to_pay;
    private ImageView fendatro_iv_close_dia;
    private ImageView fendatro_iv_pay_notify;
    private ImageView fendatro_iv_saoma;
    private LinearLayout fendatro_ll_pay_select_content;
    private LinearLayout fendatro_ll_price;
    private LinearLayout fendatro_ll_roleinfo;
    private LinearLayout fendatro_ll_saoma;
    private LinearLayout fendatro_ll_notify;

    /**
     * Polling clock made by startPoll; dismiss cancels it and sets it to null.
     */
    CountDownTimer countDownTimer;
    private PayParams mPayParams;

    private LoadingDialog loadingDialog;
    /**
     * Set to true in getOp when the wallet package for the channel is not installed; nothing here
     * sets it back, and while true toPay sends every reply to smPay whatever the op.
     */
    private boolean isSm;

    /**
     * Lock held only around MobileSecurePayer.pay in toPay; as a per-dialog object it orders calls
     * within this dialog only.
     */
    private Object object = new Object();
    /**
     * One-shot Timer that delays each order query by 1000 ms; the query callbacks cancel it and
     * set it to null, so the next query makes a new one.
     */
    private Timer timer;

    /**
     * False while the startPoll countdown runs and true once it finishes; getOrderResult combines
     * it with isSm to decide whether an error or unpaid reply ends the payment.
     */
    private boolean isPollEnd;

    /**
     * Channel option views built by initButton and unselected by clearTextView before a new pick.
     */
    List<TextView> textViews = new ArrayList<>();
    /**
     * Frame animation set on the notice image; it starts only when the pmd reply arrives.
     */
    private AnimationDrawable mFrameAnim;

    @Override
    public String getLayoutId() {
        return "fendatro_dialog_pay_zfb";
    }

    @Override
    public void initView(View view) {
        // Without a PayParams argument there is nothing to pay, so the dialog closes before any
        // view is touched; dismissAllowingStateLoss does not throw when the activity state is
        // already saved.
        Bundle bundle = getArguments();
        if (bundle == null || bundle.getSerializable(PAYPARAMS) == null) {
            dismissAllowingStateLoss();
            return;
        }
        mPayParams = (PayParams) bundle.getSerializable(PAYPARAMS);

        // Cleared each time the dialog opens; the flag is read outside this file.
        Constants.ISPAYCALLBACK = false;
        // Back reports result 33, the same code the close icon sends, and closes the dialog; Menu
        // is swallowed; other keys get default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.i("onkeydown");
                    SDK.getInstance().onResult(33, "pay cancel");
                    dismiss();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    return true;
                }
                return false;
            }
        });


        // With no app id the SDK is not set up, so initialization is started and the dialog closes
        // before registering with EventBus or building any view.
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

        fendatro_ll_pay_select_content = (LinearLayout) view.findViewById(RUtils.getResId("id", "fendatro_ll_pay_select_content"));

        fendatro_tv_saoma = (TextView) view.findViewById(RUtils.getResId("id", "fendatro_tv_saoma"));
        fendatro_iv_pay_notify = (ImageView) view.findViewById(RUtils.getResId("id", "fendatro_iv_pay_notify"));
        fendatro_iv_saoma = (ImageView) view.findViewById(RUtils.getResId("id", "fendatro_iv_saoma"));
        mFrameAnim = (AnimationDrawable) getResources().getDrawable(RUtils.getResId("drawable", "fendatro_pay_notify_anim"));
        fendatro_iv_pay_notify.setImageDrawable(mFrameAnim);

        // The pmd notice is requested only for a user with both a username and a session id;
        // otherwise the notice row stays invisible.
        if (SDK.getInstance().getUser() != null && !TextUtils.isEmpty(SDK.getInstance().getUser().getUsername()) && !TextUtils.isEmpty(SDK.getInstance().getUser().getSessionid())) {
            setNotifyPaomadeng();
        }
        fendatro_iv_close_dia = (ImageView) view.findViewById(RUtils.getResId("id", "fendatro_iv_close_dia"));
        fendatro_iv_close_dia.setOnClickListener(this);

        fendatro_ll_roleinfo = (LinearLayout) view.findViewById(RUtils.getResId("id", "fendatro_ll_roleinfo"));
        fendatro_ll_price = (LinearLayout) view.findViewById(RUtils.getResId("id", "fendatro_ll_price"));

        fendatro_tv_service_name = (TextView) view.findViewById(RUtils.getResId("id", "fendatro_tv_service_name"));
        fendatro_tv_service_name.setOnClickListener(this);
        fendatro_tv_game_name = (TextView) view.findViewById(RUtils.getResId("id", "fendatro_tv_game_name"));

        fendatro_tv_price = (TextView) view.findViewById(RUtils.getResId("id", "fendatro_tv_price"));
        fendatro_tv_game_hint = (TextView) view.findViewById(RUtils.getResId("id", "fendatro_tv_game_hint"));
        fendatro_tv_price_discount = (TextView) view.findViewById(RUtils.getResId("id", "fendatro_tv_price_discount"));

        fendatro_btn_go_to_pay = (Button) view.findViewById(RUtils.getResId("id", "fendatro_btn_go_to_pay"));
        fendatro_btn_go_to_pay.setOnClickListener(this);

        // initButton needs fendatro_ll_pay_select_content found and mPayParams set first, since it
        // adds its views there and reads the options list.
        initButton();

        fendatro_tv_price.setText("金额：" + mPayParams.getPrice() + "元");
        fendatro_tv_service_name.setText("【" + mPayParams.getServerName() + "】- ");
        fendatro_tv_game_hint.setText(mPayParams.getProductDesc());
        fendatro_tv_game_name.setText(mPayParams.getRoleName());


        // The order report is sent only for channel id 1 or 68, and only when
        // CommonUtils.getIntFromMateData returns nonzero for FENDATRO_JRTT_APPIID.
        if (BaseInfo.gChannelId.equals("1") || BaseInfo.gChannelId.equals("68")) {
            if (CommonUtils.getIntFromMateData(getActivity(), "FENDATRO_JRTT_APPIID") != 0) {
                LogReportUtils.getDefault().getOrderReport(mPayParams);
            }
        }

        // With has_discount equal to 1, the price text is replaced by after_discount_money exactly
        // as given, without the label and unit added above, and the discount label is shown; any
        // other value, or a missing bean, hides the label.
        if (fendatro_tv_price_discount != null) {
            PayOrderResult.DiscountBean bean = (PayOrderResult.DiscountBean) getArguments().get(PAYORDERRESULT);
            if (bean != null && bean.getHas_discount() == 1) {
                fendatro_tv_price_discount.setVisibility(View.VISIBLE);
                fendatro_tv_price_discount.setText(bean.getDiscount_label());
                fendatro_tv_price.setText(bean.getAfter_discount_money());
            } else {
                fendatro_tv_price_discount.setVisibility(View.GONE);
            }
        }

        // Report id 12 is sent with the order id JSON from addAdditional_parameters once the view
        // is built.
        onInflateFinishReport(view, addAdditional_parameters(mPayParams.getOrderID()), "12");
    }

    /**
     * Builds one selectable view per entry of data_options, which must be non-null. "ymStr" gets
     * the ZFB label, is preselected and sets PayType to ZFB; "htmStr" gets the WX label; any other
     * string gets the HB label. If no entry is "ymStr", nothing is preselected and
     * BaseInfo.PayType keeps whatever value it held before.
     */
    private void initButton () {
        List<String> data_options = mPayParams.getData_options();
        for (int i = 0; i < data_options.size(); i++) {
            TextView textView = new TextView (mContext);
            textView.setOnClickListener(this);
            LinearLayout.LayoutParams layoutParams;
            String text = data_options.get(i);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(mContext.getResources().getColor(RUtils.getResId("color", "fendatro_main_text_color")));

            if (text.equals("ymStr")) {
                textView.setText("支付宝");
                textView.setSelected(true);
                BaseInfo.PayType = PayChannel_ZFB;
            } else if (text.equals("htmStr")) {
                textView.setText("微信");
            } else {
                textView.setText("花呗");
            }

            // Size depends only on the option count. Three options are 75x25 dp with 5 dp side
            // margins, two are 80x25 dp with 15 dp margins, and any other count is 100x25 dp with
            // no margins. For example, two options take 2*(80+15+15)=220 dp of row width.
            if (data_options.size() == 3) {
                layoutParams = new LinearLayout.LayoutParams(RUtils.dip2px(mContext, 75f), RUtils.dip2px(mContext, 25f));
                layoutParams.setMargins(RUtils.dip2px(mContext, 5f), RUtils.dip2px(mContext, 5f), RUtils.dip2px(mContext, 5f), RUtils.dip2px(mContext, 0f));
            } else if (data_options.size() == 2) {
                layoutParams = new LinearLayout.LayoutParams(RUtils.dip2px(mContext, 80f), RUtils.dip2px(mContext, 25f));
                layoutParams.setMargins(RUtils.dip2px(mContext, 15f), RUtils.dip2px(mContext, 5f), RUtils.dip2px(mContext, 15f), RUtils.dip2px(mContext, 0f));
            } else {
                layoutParams = new LinearLayout.LayoutParams(RUtils.dip2px(mContext, 100f), RUtils.dip2px(mContext, 25f));
            }

            textView.setLayoutParams(layoutParams);
            textView.setBackgroundResource(RUtils.getResId("drawable", "fendatro_btn_paydialog_button_background_selector"));
            textViews.add(textView);
            fendatro_ll_pay_select_content.addView(textView);
        }
    }

    /**
     * Packs the arguments and adds the dialog to the activity's FragmentManager under tag
     * paydialogzfb with commitAllowingStateLoss, which does not throw if the activity state is
     * already saved.
     */
    public static final PayDialogZFB payDiaShow (Activity activity, String platform, PayParams mPayParams, PayOrderResult.DiscountBean discountBean) {
        PayDialogZFB payDialogZFB = new PayDialogZFB();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PAYPARAMS, mPayParams);
        // This literal equals PAYORDERRESULT, the key initView reads the discount bean from.
        bundle.putSerializable("payorderresult", discountBean);
        bundle.putString("PLATFORM", platform);
        payDialogZFB.setArguments(bundle);
        if (!payDialogZFB.isAdded() && !payDialogZFB.isVisible() && !payDialogZFB.isRemoving()) {
            activity.getFragmentManager().beginTransaction().add(payDialogZFB, "paydialogzfb").commitAllowingStateLoss();
        } else {
            activity.getFragmentManager().beginTransaction().show(payDialogZFB).commitAllowingStateLoss();
        }
        return payDialogZFB;
    }

    /**
     * Fetches the pmd notice. On error the row stays invisible. On success the animation starts; a
     * non-empty title shows the row with that title, while an empty or missing title hides only
     * the text, and the row stays invisible as initView left it.
     */
    private void setNotifyPaomadeng() {
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("pmd")
                .build()
                .execute(new CallBackAdapter<PmdResult>(PmdResult.class) {
                    @Override
                    protected void onErrorAfterToast(int code, String msg, String detailMsg) {
                        fendatro_ll_notify.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    protected void onNext(PmdResult mResult) {
                        mFrameAnim.start();
                        if (mResult.getInfo() != null && !TextUtils.isEmpty(mResult.getInfo().getTitle())) {
                            fendatro_ll_notify.setVisibility(View.VISIBLE);
                            fendatro_tv_notify_paomadeng.setText(mResult.getInfo().getTitle());
                        } else {
                            fendatro_tv_notify_paomadeng.setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }


    /**
     * Unselects every option so that only the one tapped next shows as selected.
     */
    private void clearTextView() {
        for (int i=0; i < textViews.size(); i++) {
            textViews.get(i).setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Set on every click, option taps included; dismiss and onDestroyView set it back to
        // false.
        Constants.TWPAYDIALOGSHOWING = true;
        if (v == fendatro_iv_close_dia) {
            dismiss();
            SDK.getInstance().onResult(33, "支付取消");
        } else if (v == fendatro_btn_go_to_pay) {
            getOp();
        } else if (v instanceof TextView) {
            clearTextView();

            TextView textView = (TextView) v;
            String text = textView.getText().toString();

            if (!TextUtils.isEmpty(text)) {
                if (text.equals("支付宝")) {
                    BaseInfo.PayType = PayChannel_ZFB;
                } else if (text.equals("微信")) {
                    BaseInfo.PayType = PayChannel_WX;
                } else if (text.equals("花呗")) {
                    BaseInfo.PayType = PayChannel_HB;
                }
                textView.setSelected(true);

                // Each tap with non-empty text sends report id 13 with the order id.
                LogReportUtils.getDefault().onReportInterval("13", addAdditional_parameters(mPayParams.getOrderID()));
            }
        }
    }

    public JSONObject addAdditional_parameters(String order_id) {
        JSONObject json = null;
        StringBuilder stringBuilder = new StringBuilder();
        // This builds JSON with an unquoted key, which org.json accepts leniently, and the order id
        // quoted as a string; for example order 0123 gives {order_id:"0123"}. If parsing fails,
        // this returns null.
        stringBuilder.append("{order_id:").append(JSONObject.quote(order_id)).append("}");
        try {
            json = new JSONObject(stringBuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Asks the server which op to use for the chosen channel. WX maps to wx_switch, ZFB to
     * ali_switch, and any other PayType, HB or null, to hb_switch. The reply carries pay_do for
     * the app flow and pay_do_code for the image flow.
     */
    private void getOp() {
        // A tap that IsFastClickUtils.isFastClick(300) flags returns before any request, so one
        // burst of taps starts only one order.
        if (IsFastClickUtils.isFastClick(300)) {
            Log.e("多次点击，返回...................");
            return;
        }

        // With no user or an empty username, urN is sent empty instead of failing here.
        String urn = (SDK.getInstance().getUser() != null && !TextUtils.isEmpty(SDK.getInstance().getUser().getUsername())) ?
                SDK.getInstance().getUser().getUsername() : "";

        String opUrl;

        if (PayChannel_WX.equals(BaseInfo.PayType)) {
            opUrl = "wx_switch";
        } else if (PayChannel_ZFB.equals(BaseInfo.PayType)){
            opUrl = "ali_switch";
        } else {
            opUrl = "hb_switch";
        }

        HttpUtils.getInstance()
                .postPayChange_URL()
                .addDo(opUrl)
                .addParams("urN", urn)
                .isShowprogressDia(mContext, true, "正在拉起支付")
                .build()
                .execute(new CallBackAdapter<PayDoPlatform>(PayDoPlatform.class) {
                    @Override
                    protected void onErrorAfterToast(int code, String msg, String detailMsg) {
                        // When the switch request fails, WX falls back to w_htm and every other
                        // channel, HB included, to w_ym, so the payment goes on through the web
                        // page.
                        toPay(PayChannel_WX.equals(BaseInfo.PayType) ? PayType_WEB_WX : PayType_WEB_ZFB);
                    }

                    @Override
                    protected void onNext(PayDoPlatform mResult) {
                        // ZFB and HB both check the same wallet package, and WX checks its own.
                        // Without the package, isSm is set and pay_do_code is used, which routes
                        // the reply to smPay. If PayType matches none of the three, no pay request
                        // is sent.
                        if (BaseInfo.PayType == PayChannel_ZFB || BaseInfo.PayType == PayChannel_HB) {
                            if (!CommonUtils.isAppInstalled(getActivity(), "com.eg.android.AlipayGphone")) {
                                isSm = true;
                                toPay(mResult.getInfo().getPay_do_code());
                            } else {
                                toPay(mResult.getInfo().getPay_do());
                            }
                        } else if (BaseInfo.PayType == PayChannel_WX) {
                            if (!CommonUtils.isAppInstalled(getActivity(), "com.tencent.mm")) {
                                isSm = true;
                                toPay(mResult.getInfo().getPay_do_code());
                            } else {
                                toPay(mResult.getInfo().getPay_do());
                            }
                        }
                    }
                });
    }


    /**
     * Posts the order with op, amount, user id, order id, server id and username. The user must be
     * non-null, since getUserID and getUsername are called on it directly. The reply is dispatched
     * on isSm first, then on op.
     */
    private void toPay (final String op) {
        Log.e("SDK PAY : " + op);
        HttpUtils.getInstance()
                .postPay_URL()
                .addParams("op", op)
                .addParams("oiM", "" + (int) mPayParams.getPrice())
                .addParams("uri", SDK.getInstance().getUser().getUserID())
                .addParams("oi", mPayParams.getOrderID())
                .addParams("server_id", mPayParams.getServerId())
                .addParams("urN", SDK.getInstance().getUser().getUsername())
                .isShowprogressDia(mContext, true)
                .build()
                .execute(new CallBackAdapter<PayParamsResult>(PayParamsResult.class) {
                    @Override
                    protected void onErrorAfterToast(int code, String msg, String detailMsg) {
                        // Any error on the order request ends the payment with code 11 through
                        // payFailDeal.
                        payFailDeal(msg);
                    }

                    @Override
                    protected void onNext(PayParamsResult mPayRPJuHeResult) {
                        // An empty op only shows a toast; the player can tap pay again.
                        if (TextUtils.isEmpty(op)) {
                            ToastUtils.toastShow(mContext, "获取支付类型失败，请重试");
                            return;
                        }

                        // isSm is checked before op, so in image mode every op, web ones included,
                        // goes to smPay.
                        if (isSm) {
                            smPay(mPayRPJuHeResult);
                        } else if (op.equals(PayType_WEB_WX)) {
                            Intent intent = new Intent(mContext, WebReActivity.class);
                            intent.putExtra("pay_url", mPayRPJuHeResult.getInfo().getMll());
                            intent.putExtra("now", "" + mPayRPJuHeResult.getInfo().getNow());
                            intent.putExtra("sU", mPayRPJuHeResult.getInfo().getsU());
                            startActivityForResult(intent, 123);
                        } else if (op.equals(PayType_WEB_ZFB)) {
                            Intent intent = new Intent(mContext, WebReActivity.class);
                            intent.putExtra("pay_url", mPayRPJuHeResult.getInfo().getMll());
                            intent.putExtra("now", "" + mPayRPJuHeResult.getInfo().getNow());
                            intent.putExtra("sU", mPayRPJuHeResult.getInfo().getsU());
                            startActivityForResult(intent, 123);
                        } else if (op.equals(PayType_WEB_HB)) {
                            Intent intent = new Intent(mContext, WebReActivity.class);
                            intent.putExtra("pay_url", mPayRPJuHeResult.getInfo().getMll());
                            intent.putExtra("now", "" + mPayRPJuHeResult.getInfo().getNow());
                            intent.putExtra("sU", mPayRPJuHeResult.getInfo().getsU());
                            startActivityForResult(intent, 123);
                        } else if (op.equals(PayType_ZFB_OFFICAL) || op.equals(PayType_HB_OFFICAL)) {
                            // The Mll field of the reply is passed unchanged to MobileSecurePayer
                            // as the order string.
                            String order = mPayRPJuHeResult.getInfo().getMll();
                            Log.e("order : " + order);
                            synchronized (object) {
                                new MobileSecurePayer().pay(order, mContext);
                            }
                        } else if (op.equals(PayType_WX_WFT)) {
                            // Money is the same int price as in the request, and the token id and
                            // trade number come from the server reply. The trade type picks the
                            // wap mode before PayPlugin.unifiedH5Pay starts.
                            RequestMsg msg = new RequestMsg();
                            msg.setMoney((int) mPayParams.getPrice());
                            msg.setTokenId(mPayRPJuHeResult.getInfo().getToken_id());
                            msg.setOutTradeNo(mPayRPJuHeResult.getInfo().getOi());
                            //使用H5支付
                            msg.setTradeType(MainApplication.PAY_WX_WAP);
                            PayPlugin.unifiedH5Pay(mContext, msg);
                        } else if (op.equals(PayType_WX_XZZF) || op.equals(PayType_WX_ZFT)) {
                            // these pay types need no action here
                        } else if (op.equals(PAYTYPE_APP_XCX)) {
                            // If the class lookup throws ClassNotFoundException, the payment ends
                            // with code 11. If the class is present but the fragment has no
                            // activity, only a log line is written and the dialog stays open.
                            try {
                                Class class1 = Class.forName("com.commom.paywftlibrary.WftPayManager");
                                if (class1 != null && getActivity() != null) {
                                    RequestParm parm = new RequestParm();
                                    parm.setAppId(mPayRPJuHeResult.getInfo().getAppletAppId());
                                    parm.setProgramId(mPayRPJuHeResult.getInfo().getAppletId());
                                    parm.setTokenId(mPayRPJuHeResult.getInfo().getAppletTokenId());
                                    new WftPayManager (getActivity()).payXcx(parm);
                                } else {
                                    com.fendatro.sdk.log.Log.i ("未注入xcx");
                                }
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                                payFailDeal("支付失败");
                            }
                        } else {
                            Intent intent = new Intent(mContext, WebReActivity.class);
                            intent.putExtra("pay_url", mPayRPJuHeResult.getInfo().getMll());
                            intent.putExtra("now", "" + mPayRPJuHeResult.getInfo().getNow());
                            intent.putExtra("sU", mPayRPJuHeResult.getInfo().getsU());
                            startActivityForResult(intent, 123);
                        }
                    }
                });
    }

    private void smPay(final PayParamsResult mPayRPJuHeResult) {
        // An empty pay string only shows a toast; no QR image is requested.
        if (TextUtils.isEmpty(mPayRPJuHeResult.getInfo().getMll())) {
            ToastUtils.toastShow(mContext, "网络异常，请重试");
            return;
        }
        // The Mll string is URL-encoded and appended to URL_SM_PAY, trace and request ids are
        // added, and the result is loaded as an image into fendatro_iv_saoma.
        String sm_url = BaseService.addTraceId(BaseService.URL_SM_PAY + (URLEncoder.encode(mPayRPJuHeResult.getInfo().getMll())));
        sm_url = BaseService.addRequestId(sm_url);
        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(sm_url, fendatro_iv_saoma, true);
        // The hint follows the channel: ZFB and HB share one text, and every other value, WX
        // included, gets the other.
        if (BaseInfo.PayType == PayChannel_ZFB || BaseInfo.PayType == PayChannel_HB) {
            fendatro_tv_saoma.setText("使用支付宝扫一扫，快速支付");
        } else {
            fendatro_tv_saoma.setText("使用微信扫一扫，快速支付");
        }
        // Role info, price, hint, channel options and the pay button are hidden, so only the image
        // panel remains and the order cannot be sent again from this dialog.
        fendatro_ll_roleinfo.setVisibility(View.GONE);
        fendatro_ll_price.setVisibility(View.GONE);
        fendatro_tv_game_hint.setVisibility(View.GONE);
        fendatro_ll_pay_select_content.setVisibility(View.GONE);
        fendatro_ll_saoma.setVisibility(View.VISIBLE);
        fendatro_btn_go_to_pay.setVisibility(View.GONE);

        // Reset before each countdown so a new poll does not start in its ended state.
        isPollEnd = false;
        startPoll();
    }

    private void startPoll () {
        // Counts down 120000 ms in 5000 ms steps, and each tick queries without a progress dialog.
        // Every query runs 1000 ms after its tick through the Timer.
        countDownTimer = new CountDownTimer(120 * 1000, 5 * 1000) {
            @Override
            public void onTick(long l) {
                getOrderResult(false);
            }

            @Override
            public void onFinish() {
                // isPollEnd is set before the last query so that an error or unpaid result on it
                // is reported as a failure instead of being skipped.
                isPollEnd = true;
                getOrderResult(false);
            }
        };

        countDownTimer.start();
    }


    /**
     * Ends the payment: hides any loading dialog, reports code 11 with the message and closes. The
     * order, query and missing-library error paths all use it.
     */
    private void payFailDeal(String msg) {
        LoadingDialog.cancelDialogForLoading();
        SDK.getInstance().onResult(11, msg);
        dismiss();
    }


    /**
     * EventBus calls this on the main thread because of its method name. Codes 11 and 33 queue the
     * order JSON on the query worker, keyed by the order id's hashCode with 6000, and code 10
     * sends the success pay report. Every code, these and any other, is then passed to
     * SDK.onResult and the dialog closes.
     */
    public void onEventMainThread(PayResultEvent event) {
        Log.i("onEventMainThread - PayResultEvent=" + event.getPayCode());
        boolean issuccess = false;
        String json = "";
        switch (event.getPayCode()) {
            case 10:
                issuccess = true;
                LogReportUtils.getDefault().onPayReport(mPayParams, BaseInfo.gChannelId, issuccess);
                break;
            case 11:
                json = JsonUtils.toJson(mPayParams);
                ConnectSDK.getInstance().getQueryWorker().cummit(mPayParams.getOrderID().hashCode(), json, 6000);
                break;
            case  33:
                json = JsonUtils.toJson(mPayParams);
                ConnectSDK.getInstance().getQueryWorker().cummit(mPayParams.getOrderID().hashCode(), json, 6000);
                break;
            default:
                break;
        }

        SDK.getInstance().onResult(event.getPayCode(), event.getMsg());

        dismiss();
    }



    /**
     * Queries the order once, 1000 ms after the call. isNeedProgressDia shows a loading dialog,
     * which onNext or payFailDeal later hides. The Timer is created here only if the field is
     * null.
     */
    private void getOrderResult(boolean isNeedProgressDia) {
        if (isNeedProgressDia) {
            LoadingDialog.showDialogForLoading(mContext, "支付结果查询中", true);
        }

        // A new Timer is made only when none is held, so the one the callbacks cancel is the only
        // one and no earlier Timer thread is left running; the request itself is posted back to
        // the UI thread.
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the query so a later onActivityResult does not query
                        // again unless something sets it anew.
                        Constants.ISWEBPAY = false;
                        HttpUtils.getInstance().postPay_URL()
                                .addParams("op", "Payquery")
                                .addParams("oi", mPayParams.getOrderID())
                                .addParams("gmi", BaseInfo.gAppId)
                                .build()
                                .execute(new CallBackAdapter<WebPayPayquery>(WebPayPayquery.class) {
                                    @Override
                                    protected void onErrorAfterToast(int code, String msg, String detailMsg) {
                                        if (timer != null) {
                                            timer.cancel();
                                            timer.purge();
                                            timer = null;
                                        }
                                        // In image mode an error during polling is ignored and the
                                        // next tick retries. After the countdown ends, or outside
                                        // image mode, the error ends the payment with code 11.
                                        if (!isPollEnd && isSm)
                                            return;
                                        payFailDeal(msg);
                                    }

                                    @Override
                                    protected void onNext(WebPayPayquery mReuslt) {
                                        LoadingDialog.cancelDialogForLoading();
                                        // Only the value "1" counts as paid; that path reports,
                                        // shows a toast, passes code 10 and closes.
                                        if (mReuslt.getInfo() != null && mReuslt.getInfo().getSuccess().equals("1")) {
                                            boolean issuccess = true;
                                            LogReportUtils.getDefault().onPayReport(mPayParams, BaseInfo.gChannelId, issuccess);
                                            ToastUtils.toastShow(mContext, "支付成功");
                                            SDK.getInstance().onResult(10, "支付成功");
                                            dismiss();
                                        } else {
                                            // In QR mode an unpaid result is not a failure while
                                            // the user may still be scanning; the web and app
                                            // flows, and the last query once polling has ended,
                                            // report failure here and queue the order for a later
                                            // query.
                                            if (!isSm || isPollEnd) {
                                                payFailDeal("支付失败");
                                                // The order is queued only after payFailDeal has
                                                // already sent code 11 and closed the dialog, and
                                                // only if its JSON is non-empty.
                                                String json = JsonUtils.toJson(mPayParams);
                                                if (!TextUtils.isEmpty(json))
                                                    ConnectSDK.getInstance().getQueryWorker().cummit(mPayParams.getOrderID().hashCode(), json, 6000);
                                            }
                                        }

                                        // Clearing the field lets the next tick start a fresh
                                        // Timer in getOrderResult.
                                        if (timer != null) {
                                            timer.cancel();
                                            timer.purge();
                                            timer = null;
                                        }
                                    }
                                });
                    }
                });
            }
        }, 1000);
    }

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
        // Unregisters from EventBus, pairing with initView, and clears the showing flag when the
        // view goes away without dismiss.
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        Constants.TWPAYDIALOGSHOWING = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The request code is not checked. The order is queried, with a progress dialog, only when
     * ISWEBPAY is set, and getOrderResult clears that flag again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult");

        if (Constants.ISWEBPAY) {
            getOrderResult(true);
        }
    }
}
