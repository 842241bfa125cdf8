/*
 * Shows the user-center menu as a dialog fragment whose rows start from a fixed list of labels and
 * are then pruned and extended from BaseInfo flags and the init config. A tap is routed by the
 * row's label text, not its position, to a sub-dialog, a web page, a logout request or a
 * privacy-agreement prompt. Red-dot state for the customer-service and message rows lives in
 * BaseInfo statics. That state is seeded from the arguments, changed by EventBus events between
 * initView and onDestroyView, and summarised back to the floating view when the view is destroyed.
 * Showing the dialog hides the floating view, and dismissing it restores the floating view unless
 * the account dialog reported a logout.
 */
package com.fendatro.sdk.dialog;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendatro.SDK;
import com.fendatro.demo.eventbus.AccountChangeEvent;
import com.fendatro.demo.eventbus.AccountUpgradeEvent;
import com.fendatro.demo.eventbus.CustomRedDotEvent;
import com.fendatro.demo.eventbus.MsgRedDotEvent;
import com.fendatro.demo.eventbus.RedDotInFloatViewEvent;
import com.fendatro.demo.eventbus.RedPointShowEvent;
import de.greenrobot.event.EventBus;
import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.activity.CommonWebActivity;
import com.fendatro.sdk.adapter.CommonAdapter;
import com.fendatro.sdk.adapter.ViewHolder;
import com.fendatro.sdk.dialog.callback.LogOutListern;
import com.fendatro.sdk.floatView.FloatView;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.Initialation;
import com.fendatro.sdk.model.LoginReturn;
import com.fendatro.sdk.model.NoticeBean;
import com.fendatro.sdk.net.http.CallBackAdapter;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.statistics.util.ToastUtils;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.sdk.utils.SPUtils;
import com.fendatro.thread.FloatViewExecutor;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 描述:用户中心
 */

public class UserCenterDialog extends BaseDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView fendatro_tv_announcement;
    private TextView fendatro_tv_user_account;
    private TextView fendatro_tv_gift_bag;
    private TextView fendatro_tv_forum;
    private TextView fendatro_tv_customer_service;
    private TextView fendatro_tv_official_website;
    private ImageView fendatro_iv_close_dia;
    private TextView fendatro_user_center_account;
    private ImageView fendatro_iv_personicon;
    private TextView fendatro_tv_account;
    private ImageView fendatro_iv_red_dot;
    private String time;
    private LinearLayout fendatro_ll_top;
    private TextView fendatro_user_center_banner_tv;
    private ListView fendatro_user_center_lv;
    /**
     * Mutable row labels handed to the adapter; rows are removed from and appended to this list in
     * initView.
     */
    private ArrayList<String> datas;
    private CommonAdapter<String> adapter;
    /**
     * Default row labels in display order. The label text is also the key that convert and
     * onItemClick compare against, so a label changed here must be changed there too.
     */
    private String[] datasArrays = {"账号", "客服", "礼包", "消息", "切换账号"};
    /**
     * Set only by the account dialog's logout callback; it stops onDismiss from bringing the
     * floating view back.
     */
    private boolean isLogOut=false;


    @Override
    public String getLayoutId() {
        return "fendatro_dialog_user_center_n";
    }


    @Override
    public void initView(View view) {

        Bundle arguments = getArguments();

        if (arguments != null) {
            // Arguments override the shared red-dot flags; without arguments the values already in
            // BaseInfo are kept.
            BaseInfo.isCustomRedPoint = arguments.getBoolean("isLocalCustomRedDot");
            BaseInfo.isMsgRedPoint = arguments.getBoolean("isLocalMsgRedDot");
        }

        // Registered here and unregistered at the end of onDestroyView, so the event handlers
        // below only run while the view exists.
        EventBus.getDefault().register(this);

        fendatro_user_center_account = (TextView) view.findViewById(RUtils.getResId("id", "fendatro_user_center_account"));
        // The account label is only filled when a user with a non-empty username is present;
        // otherwise the layout's default text stays.
        if (SDK.getInstance().getUser() != null && !TextUtils.isEmpty(SDK.getInstance().getUser().getUsername()))
            fendatro_user_center_account.setText(SDK.getInstance().getUser().getUsername());
        fendatro_iv_red_dot = (ImageView) view.findViewById(RUtils.getResId("id", "fendatro_iv_red_dot"));
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list, and rows are
        // removed and added below.
        datas = new ArrayList<>(Arrays.asList(datasArrays));
        fendatro_user_center_lv = (ListView) view.findViewById(RUtils.getResId("id", "fendatro_user_center_lv"));

        adapter = new CommonAdapter<String>(mContext, RUtils.getResId("layout", "fendatro_item_account")) {
            @Override
            public void convert(ViewHolder holder, String item, int position, View itemView) {
                holder.setText(RUtils.getResId("id", "fendatro_account_tv"), item);
                // Only the customer-service and message rows touch the red-dot view. Each sets
                // both the visible and the hidden state explicitly, so every rebind after
                // notifyDataSetChanged shows the current BaseInfo flag.
                if (item.equals("账号")) {
                } else if (item.equals("客服")) {
                    //根据isCustomRedPoint判断红点
                    if (BaseInfo.isCustomRedPoint) {
                        holder.setVisible(RUtils.getResId("id", "fendatro_account_reddot_iv"), true);
                    } else {
                        holder.setVisible(RUtils.getResId("id", "fendatro_account_reddot_iv"), false);
                    }
                } else if (item.equals("礼包") || item.equals(BaseInfo.logo_name)) {
                } else if (item.equals("消息")) {
                    if (BaseInfo.isMsgRedPoint) {
                        holder.setVisible(RUtils.getResId("id", "fendatro_account_reddot_iv"), true);
                    } else {
                        holder.setVisible(RUtils.getResId("id", "fendatro_account_reddot_iv"), false);
                    }
                } else if (item.equals("切换账号")) {
                } else if (item.equals("隐私协议")) {
                }

            }
        };
        // Rows are removed before extras are appended. The final order is account, customer
        // service if enabled, gift, message if enabled, switch account, then the red-packet entry
        // and the privacy agreement when those apply.
        if (!BaseInfo.isMsgShow) {//如果消息中心未开启
            datas.remove("消息");
        }
        if (!BaseInfo.isCustomShow){//客服未开启
            datas.remove("客服");
        }
         // The red-packet row is labelled with BaseInfo.logo_name. It is added when either status
         // field is 1 and the activity type is "21"; for example, activity_status 0, status 1 and
         // type "21" adds it.
         if((BaseInfo.activity_status == 1||BaseInfo.status==1)&&BaseInfo.activity_type.equals("21")){//红包显示
             datas.add(BaseInfo.logo_name);
         }
        // The privacy row is listed only when the agreement status is 1; onItemClick checks the
        // same status again before opening it.
        if (BaseInfo.initialation.getInfo().getPrivacy_agreement_config().getPrivacy_agreement_status() == 1) {//隐私协议开启
            datas.add("隐私协议");
        }
        // setDatas runs after all filtering, so the list view never binds the unfiltered labels.
        adapter.setDatas(datas);
        fendatro_user_center_lv.setAdapter(adapter);

        fendatro_user_center_lv.setDivider(null);
        // With the divider drawable cleared, the 30px divider height only adds empty spacing
        // between rows.
        fendatro_user_center_lv.setDividerHeight(30);
        fendatro_user_center_lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // The tapped row is resolved from its ViewHolder tag and matched on its shown label, so
        // dynamic rows such as the red-packet entry are found wherever they sit in the list.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        TextView textView = (TextView) viewHolder.getView(RUtils.getResId("id", "fendatro_account_tv"));
        if (textView == null) return;
        if (textView.getText().equals("账号")) {
            // Each branch reports its own interval code before opening its target: 190 account,
            // 530 customer service, 400 gift, 370 switch account.
            LogReportUtils.getDefault().onReportInterval("190");
            AccountDialog accountDialog = new AccountDialog();
            accountDialog.setLogOutListern(new LogOutListern() {
                @Override
                public void logOut() {
                    // Set before dismiss, so onDismiss skips resuming the floating view after a
                    // logout from the account dialog.
                    isLogOut = true;
                    dismiss();
                }
            });
            accountDialog.show(getFragmentManager(), "accountDialog");

        } else if (textView.getText().equals("客服")) {
            LogReportUtils.getDefault().onReportInterval("530");
            ContactCustomerServicesDialog customerServicesDialog = new ContactCustomerServicesDialog();
            // Cleared so that a later CustomRedDotEvent with no red dot may hide the
            // customer-service dot again.
            isLatestCustom = false;
            customerServicesDialog.show(mContext.getFragmentManager(), "contactCustomerServicesDialog");
        } else if (textView.getText().equals("礼包")) {
            LogReportUtils.getDefault().onReportInterval("400");
            GiftBagDialog giftBagDialog = new GiftBagDialog();
            giftBagDialog.show(getFragmentManager(), "giftBagDialog");
        } else if (textView.getText().equals(BaseInfo.logo_name)) {
            // The red-packet page needs role data; without it, only a toast is shown and nothing
            // opens.
            if (SDK.getInstance().getActivityRoleData()!=null) {
                if (BaseInfo.sdk_show_type==1){
                    WebViewDialog dialog = new WebViewDialog();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("hideClose",true);
                    dialog.setArguments(bundle);
                    dialog.setContentType(3);
                    // With sdk_show_type 1 the page opens in an in-app dialog without a close
                    // button, and the injected URL is also used as the fragment tag; any other
                    // type opens CommonWebActivity.
                    dialog.show(mContext.getFragmentManager(),injectIsParams(BaseInfo.activity_url));
                }else{
                    mContext.startActivity(new Intent(mContext, CommonWebActivity.class).putExtra("url", injectIsParams(BaseInfo.activity_url)));
                }

            } else {
                ToastUtils.toastShow(SDK.getInstance().getActivity(), "需要创角或选择角色进入游戏后才开启红包活动");
            }
        } else if (textView.getText().equals("消息")) {
            // The message dot is cleared and the list redrawn before the message dialog opens, so
            // the row is already clean when the user comes back.
            BaseInfo.isMsgRedPoint = false;
            FloatViewExecutor.setMaxIdState(false);
            adapter.notifyDataSetChanged();
            MsgDialog msgDialog = new MsgDialog();
            msgDialog.show(getFragmentManager(), "msgDialog");
        } else if (textView.getText().equals("切换账号")) {
            LogReportUtils.getDefault().onReportInterval("370");
            // Sends the logout request with a progress dialog. Only on success does it notify the
            // host with code 8, turn off auto-login and dismiss. isLogOut stays false on this
            // path, so onDismiss still resumes the floating view.
            HttpUtils.getInstance().postBASE_URL()
                    .addDo("unlogin")
                    .isShowprogressDia(mContext, true, "正在注销")
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onNext(LoginReturn loginReturn) {
                            SDK.getInstance().onResult(8, "logout success");
                            SPUtils.put(mContext, "isautologin", false);
                            dismiss();
                        }
                    });
        } else if (textView.getText().equals("隐私协议")) {
            Initialation.InfoBean.PrivacyAgreementConfigBean privacyAgreementConfig = BaseInfo.initialation.getInfo().getPrivacy_agreement_config();
            // The agreement status is re-read from the current config at tap time, and nothing
            // opens unless it is 1.
            if (privacyAgreementConfig.getPrivacy_agreement_status() == 1) {
                TemporaryAgreementDialog agreementDialog = new TemporaryAgreementDialog();
                // Only the right button is offered; choosing it reports the agreement as read.
                agreementDialog.hideLeft();
                Bundle bundle = new Bundle();
                // The whole privacy config is passed as a Parcelable under the
                // "PermissionDataManager" key for the agreement dialog to read.
                bundle.putParcelable("PermissionDataManager",privacyAgreementConfig);
                agreementDialog.setArguments(bundle);
                agreementDialog.setOnButtonClickListener(new TemporaryAgreementDialog.OnButtonClickListener() {

                    @Override
                    public void onLeftButtonClick() {

                    }

                    @Override
                    public void onRightButtonClick() {
                        alreadyReadPrivacy();
                    }
                });
                agreementDialog.show(mContext.getFragmentManager(), "TemporaryAgreementDialog");
            }
        }
    }


    /**
     * True after a customer-service red-dot-on event. While it is true, red-dot-off events are
     * ignored, until the customer-service row is tapped.
     */
    boolean isLatestCustom;

    private void initRedPoint() {
        // Queries the unread notice count (get_gg, type 0) and toggles the separate
        // fendatro_iv_red_dot image: a count above zero shows it, zero or less hides it.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("get_gg")
                .addParams("type", "0")
                .build()
                .execute(new CallBackAdapter<NoticeBean>(NoticeBean.class) {
                    @Override
                    protected void onNext(NoticeBean noticeBean) {
                        Log.e("未读消息数量:" + noticeBean.getNums());
                        if (noticeBean.getNums() > 0)
                            fendatro_iv_red_dot.setVisibility(View.VISIBLE);
                        else fendatro_iv_red_dot.setVisibility(View.GONE);
                    }
                });
    }


    private void startWeb(String title, String url) {
        mContext.startActivity(new Intent(mContext, CommonWebActivity.class).putExtra("url", url));
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // Hides the floating view while the menu is up; onDismiss brings it back.
        FloatView.getInstance().ondismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // After a logout from the account dialog, the floating view stays hidden.
        if (!isLogOut) {
            FloatView.getInstance().resumePop();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tells the floating view whether any dot is still pending, using the flags as they stand
        // when the view goes away.
        if (!BaseInfo.isMsgRedPoint && !BaseInfo.isCustomRedPoint) {// 都没有未读
            EventBus.getDefault().post(new RedDotInFloatViewEvent(false));
        } else {
            MsgRedDotEvent msgRedDotEvent=null;
            CustomRedDotEvent customRedDotEvent=null;
            // Example: message true and customer service false sends MsgRedDotEvent(true) with
            // CustomRedDotEvent(false).
            if (BaseInfo.isMsgRedPoint&&!BaseInfo.isCustomRedPoint){//仅有消息红点
                 msgRedDotEvent = new MsgRedDotEvent(true);
                 customRedDotEvent = new CustomRedDotEvent(false);
            }
            if (!BaseInfo.isMsgRedPoint&& BaseInfo.isCustomRedPoint){//仅有客服红点
                msgRedDotEvent = new MsgRedDotEvent(false);
                customRedDotEvent = new CustomRedDotEvent(true);
            }
            // When both flags are true, neither branch above matches, so both inner events stay
            // null and only the overall true flag is sent.
            EventBus.getDefault().post(new RedDotInFloatViewEvent(true,customRedDotEvent,msgRedDotEvent));
        }
        // Unregistered last, so events posted in between still reach this dialog.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on the posting thread. A read value of "0" triggers a fresh
     * unread-count request.
     */
    public void onEvent(RedPointShowEvent data) {
        if (data.getRead().equals("0")) {
            initRedPoint();
        }
    }

    /**
     * An account upgrade or an account change closes the menu, so it is rebuilt with the new user
     * next time.
     */
    public void onEvent(AccountUpgradeEvent data) {
        dismiss();
    }

    public void onEventMainThread(AccountChangeEvent data) {
        dismiss();
    }


    public void onEventMainThread(CustomRedDotEvent data) {
        // Synchronized on the class so concurrent deliveries update the shared flag and
        // isLatestCustom together.
        synchronized (UserCenterDialog.class) {
            if (!BaseInfo.isCustomShow) return;
            // Events that arrive while the fragment is not attached are dropped, so the adapter is
            // only redrawn for a live view.
            if (!isAdded() || isRemoving() || isDetached()) return;
            if (data.isRedDot()) {
                BaseInfo.isCustomRedPoint = true;
                isLatestCustom = true;
                adapter.notifyDataSetChanged();
            } else {
                // A red-dot-off event is ignored while a newer red-dot-on is still unseen.
                if (isLatestCustom) return;
                BaseInfo.isCustomRedPoint = false;
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void onEventMainThread(MsgRedDotEvent data) {
        if (!BaseInfo.isMsgShow) return;
        if (!isAdded() || isRemoving() || isDetached()) return;
        // Unlike the customer-service flag, the message flag simply follows the latest event.
        BaseInfo.isMsgRedPoint = data.isRedDot();
        adapter.notifyDataSetChanged();
    }


    /**
     * 注入参数
     */
    public static String injectIsParams(String url) {
        String urlStr = url;
        // Only URLs containing an underscore are rewritten; a null or underscore-free URL comes
        // back unchanged. Each __NAME__ placeholder is replaced from the current role data, and
        // the token from the logged-in user. Example: "a?g=__GAME_ID__" with game id 7 becomes
        // "a?g=7&is_close=1".
        if (urlStr != null && urlStr.contains("_")) {
            if (SDK.getInstance().getActivityRoleData() != null) {
                if (urlStr.contains("__GAME_ID__")) {
                    urlStr = urlStr.replace("__GAME_ID__", SDK.getInstance().getActivityRoleData().getGameId());
                }
                if (urlStr.contains("__ROLE_ID__")) {
                    urlStr = urlStr.replace("__ROLE_ID__", SDK.getInstance().getActivityRoleData().getRoleId());
                }
                if (urlStr.contains("__ROLE_NAME__")) {
                    urlStr = urlStr.replace("__ROLE_NAME__", SDK.getInstance().getActivityRoleData().getRoldName());
                }
                if (urlStr.contains("__SERVER_ID__")) {
                    urlStr = urlStr.replace("__SERVER_ID__", SDK.getInstance().getActivityRoleData().getServerId());
                }
                if (urlStr.contains("__TOKEN__")) {
                    urlStr = urlStr.replace("__TOKEN__", SDK.getInstance().getUser().getToken());
                }
                if (urlStr.contains("__SERVER_NAME__")) {
                    urlStr = urlStr.replace("__SERVER_NAME__", SDK.getInstance().getActivityRoleData().getServerName());
                }
                if (urlStr.contains("__AGENT_ID__")) {
                    urlStr = urlStr.replace("__AGENT_ID__", SDK.getInstance().getActivityRoleData().getAgentId());
                }
                if (urlStr.contains("__SITE_ID__")) {
                    urlStr = urlStr.replace("__SITE_ID__", SDK.getInstance().getActivityRoleData().getSiteId());
                }
            }
            // The close flag is appended whenever an underscore is present, even without role
            // data, in which case the placeholders stay in the URL.
            String url_result = urlStr + "&is_close=1";
            Log.i("hongbao url is " + url_result);
            return url_result;
        } else {
            return url;
        }
    }


    private void setCustomState(boolean isShow) {

    }

    @Override
    public void onClick(View v) {

    }
    /**
     * 上报已阅读隐私协议
     */
    public void alreadyReadPrivacy() {
        // Fire-and-forget report that the agreement was read; no callback is given, so its result
        // is not used.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("readPrivacyAgreement")
                .build()
                .execute();
    }
}
