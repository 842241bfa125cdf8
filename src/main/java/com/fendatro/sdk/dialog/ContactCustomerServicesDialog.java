/*
 * Shows a contact dialog whose rows (phone, chat link, group link, online web page) appear only
 * for the contact values the server returns. initView wires the click listeners, queues an
 * interval report for when the view is visible, and starts the request. On success, the result is
 * stored and decides which rows are visible. Each click reports its own action code and then opens
 * a dialer, a view intent or the SDK web activity from the stored result. A toast is shown when
 * that result is missing or the intent cannot be started.
 */
package com.fendatro.sdk.dialog;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendatro.demo.eventbus.CustomRedDotEvent;
import de.greenrobot.event.EventBus;
import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.activity.CommonWebActivity;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.KfResult;
import com.fendatro.sdk.net.http.CallBackAdapter;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.statistics.util.ToastUtils;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.sdk.widget.LoadingDialog;

import java.util.List;

/**
 * desc: 联系客服的类
 */
public class ContactCustomerServicesDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView fendatro_tv_call_phone;
    private TextView fendatro_tv_add_qq;
    private ImageView fendatro_iv_close_dia;
    private TextView fendatro_tv_add_qq_group;
    /**
     * Server result saved by initGetGameCss. It stays null until the request succeeds, so clicks
     * before then show the data error toast.
     */
    private KfResult getGameCssBean;
    private RelativeLayout fendatro_rl_contact_online;
    /**
     * Red dot on the online row; it has no click listener of its own and is hidden when the online
     * row is clicked.
     */
    private ImageView fendatro_iv_contact_online_reddot;
    private TextView fendatro_tvcontact_online;

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void initView(View view) {

        // Every view except the red dot gets this fragment as its click listener, and onClick
        // tells them apart by reference.
        fendatro_iv_close_dia = (ImageView) view.findViewById(RUtils.getResId("id", "fendatro_iv_close_dia"));
        fendatro_iv_close_dia.setOnClickListener(this);
        fendatro_tv_call_phone = (TextView) view.findViewById(RUtils.getResId("id", "fendatro_tv_call_phone"));
        fendatro_tv_call_phone.setOnClickListener(this);
        fendatro_tv_add_qq = (TextView) view.findViewById(RUtils.getResId("id", "fendatro_tv_add_qq"));
        fendatro_tv_add_qq.setOnClickListener(this);
        fendatro_rl_contact_online = (RelativeLayout) view.findViewById(RUtils.getResId("id", "fendatro_rl_contact_online"));
        fendatro_rl_contact_online.setOnClickListener(this);
        fendatro_iv_contact_online_reddot = (ImageView) view.findViewById(RUtils.getResId("id", "fendatro_iv_contact_online_reddot"));
        fendatro_tv_add_qq_group = (TextView) view.findViewById(RUtils.getResId("id", "fendatro_tv_add_qq_group"));
        fendatro_tv_add_qq_group.setOnClickListener(this);

        // Action 540 is reported once the view is laid out while visible; the request starts right
        // away without waiting for that report.
        onInflateFinishReport(view, "540");
        initData();
    }

    /**
     * 请求获取数据
     */
    private void initData() {
        // POSTs to the base URL with do set to kf and shows a progress dialog while the request
        // runs; both callbacks close that dialog.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("kf")
                .isShowprogressDia(mContext, true, "正在请求数据")
                .build()
                .execute(new CallBackAdapter<KfResult>(KfResult.class) {
                    @Override
                    protected void onErrorAfterToast(int code, String msg, String response) {
                        LoadingDialog.cancelDialogForLoading();
                    }

                    @Override
                    protected void onNext(KfResult result) {
                        LoadingDialog.cancelDialogForLoading();
                        initGetGameCss(result);
                        // The label is set only after a successful response; on error it keeps
                        // whatever the layout gave it.
                        fendatro_tv_add_qq.setText("添加客服QQ");
                    }
                });
    }

    /**
     * Each row is hidden when its server value is empty or the literal "0". For example, kft "0"
     * hides the phone row while a non-empty kfq shows the chat row. The chat row's visibility is
     * keyed on kfq, but its click opens kfq_url.
     */
    private void initGetGameCss(KfResult getGameCssBean) {
        this.getGameCssBean = getGameCssBean;
        if (TextUtils.isEmpty(getGameCssBean.getInfo().getPyq_url()) ||
                getGameCssBean.getInfo().getPyq_url().equals("0")) {
            fendatro_tv_add_qq_group.setVisibility(View.GONE);
        } else {
            fendatro_tv_add_qq_group.setVisibility(View.VISIBLE);
        }
        //客服QQ：fendatro_tv_add_qq
        if (TextUtils.isEmpty(getGameCssBean.getInfo().getKfq()) ||
                getGameCssBean.getInfo().getKfq().equals("0")) {
            fendatro_tv_add_qq.setVisibility(View.GONE);
        } else {
            fendatro_tv_add_qq.setVisibility(View.VISIBLE);
        }
        //电话：fendatro_tv_call_phone
        if (TextUtils.isEmpty(getGameCssBean.getInfo().getKft()) ||
                getGameCssBean.getInfo().getKft().equals("0")) {
            fendatro_tv_call_phone.setVisibility(View.GONE);
        } else {
            fendatro_tv_call_phone.setVisibility(View.VISIBLE);
        }
        //客服登录地址，如果要显示这个item，就判断一下是否有红点显示
        if (TextUtils.isEmpty(getGameCssBean.getInfo().getContactURL()) ||
                getGameCssBean.getInfo().getContactURL().equals("0")) {
            fendatro_rl_contact_online.setVisibility(View.GONE);
            fendatro_iv_contact_online_reddot.setVisibility(View.GONE);
        } else {
            fendatro_rl_contact_online.setVisibility(View.VISIBLE);
            // The dot is shown only when BaseInfo.isCustomRedPoint is set; otherwise its
            // visibility is left as it was.
            if (BaseInfo.isCustomRedPoint) {
                fendatro_iv_contact_online_reddot.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == fendatro_tv_call_phone) {
            LogReportUtils.getDefault().onReportInterval("550");
            try {
                // Dials only when the stored result has a non-empty kft. ACTION_DIAL opens the
                // dial screen with the number filled in rather than placing the call.
                if (null != getGameCssBean && null != getGameCssBean.getInfo() && !TextUtils.isEmpty(getGameCssBean.getInfo().getKft())) {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getGameCssBean.getInfo().getKft()));
                    dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(dialIntent);
                    // The handler query runs only after startActivity returned, so 560 is reported
                    // only after a dialer was launched and at least one activity matches. With no
                    // handler, startActivity throws ActivityNotFoundException and the catch shows
                    // the unsupported-device toast instead.
                    List<ResolveInfo> acts = getActivity().getPackageManager().queryIntentActivities(dialIntent, PackageManager.MATCH_ALL);
                    if (!(acts == null || acts.size() <= 0)) {
                        LogReportUtils.getDefault().onReportInterval("560");
                    }
                } else {
                    ToastUtils.toastShow(mContext, "数据异常");
                }
            } catch (Exception e) {

                e.printStackTrace();
                Log.e("Intent.ACTION_DIAL:  " + e.getMessage() + "");
                ToastUtils.toastShow(mContext, "该设备暂不支持电话功能");
            }
        } else if (v == fendatro_tv_add_qq) {
            LogReportUtils.getDefault().onReportInterval("570");
            try {
                // Follows the phone branch: 570 is reported on every click, kfq_url is opened with
                // ACTION_VIEW, and 580 follows only a successful launch with at least one matching
                // activity.
                if (null != getGameCssBean && null != getGameCssBean.getInfo() && !TextUtils.isEmpty(getGameCssBean.getInfo().getKfq_url())) {
                    Intent qqIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getGameCssBean.getInfo().getKfq_url()));
                    startActivity(qqIntent);
                    List<ResolveInfo> acts = this.getActivity().getPackageManager().queryIntentActivities(qqIntent, PackageManager.MATCH_ALL);
                    if (!(acts == null || acts.size() <= 0)) {
                        LogReportUtils.getDefault().onReportInterval("580");
                    }
                } else {
                    ToastUtils.toastShow(mContext, "数据异常");
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.toastShow(mContext, "未安装手Q或安装的版本不支持");

            }
        } else if (v == fendatro_rl_contact_online) {
            LogReportUtils.getDefault().onReportInterval("610");
            if (null != getGameCssBean && null != getGameCssBean.getInfo() && !TextUtils.isEmpty(getGameCssBean.getInfo().getContactURL())) {
                // Clears the local dot and posts CustomRedDotEvent(false) so that subscribers
                // elsewhere can clear theirs before the web page opens.
                fendatro_iv_contact_online_reddot.setVisibility(View.GONE);
                Log.i("test onlineUrl is " + getGameCssBean.getInfo().getContactURL() + "");
                EventBus.getDefault().post(new CustomRedDotEvent(false));
                // CommonWebActivity receives the URL plus action 620 as extras; this branch has no
                // try, so a launch failure is not caught here.
                mContext.startActivity(new Intent(mContext, CommonWebActivity.class).putExtra("url", getGameCssBean.getInfo().getContactURL()).putExtra("action", "620"));
            } else {
                ToastUtils.toastShow(mContext, "数据异常");
            }
        } else if (v == fendatro_tv_add_qq_group) {
            LogReportUtils.getDefault().onReportInterval("590");
            initQqGroup();
        } else if (v == fendatro_iv_close_dia) {
            // Goes through BaseDialogFragment.dismiss, which falls back to
            // dismissAllowingStateLoss when the manager's state is saved.
            dismiss();
        }
    }

    /**
     * Opens pyq_url with a data-only intent. It checks only that the result exists, not the link
     * itself; the row is already hidden when the link is empty or "0".
     */
    private void initQqGroup() {
        if (null != getGameCssBean && null != getGameCssBean.getInfo()) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(getGameCssBean.getInfo().getPyq_url()));
            try {
                startActivity(intent);
            } catch (Exception e) {
                ToastUtils.toastShow(mContext, "未安装手Q或安装的版本不支持");
            }
        } else {
            ToastUtils.toastShow(mContext, "数据异常");
        }
    }

    // 对话框关闭事件
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public String getLayoutId() {
        // A layout resource name, which BaseDialogFragment.onCreateView resolves through RUtils
        // and inflates.
        return "fendatro_dialog_contact_customer";
    }
}
