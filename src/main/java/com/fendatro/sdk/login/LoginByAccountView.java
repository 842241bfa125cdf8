/*
 * A game SDK panel that signs a user in with an account name and password. When it is built, it
 * inflates its layout and moves any accounts kept in an older preference entry into local storage.
 * It then fills the two fields, either from the locally stored history or from a server "getuuid"
 * request, depending on the channel id and a manifest meta-data flag. A drop-down popup, fed by
 * the inner adapter over the shared list mList, shows past accounts, and picking or deleting one
 * rewrites the fields. On some channels it also rewrites local storage. Pressing login requires
 * the agreement box, then runs a web check, a code check or neither before the "login" request,
 * whose success hands the session to LoginControl.
 */
package com.fendatro.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fendatro.Constants;
import com.fendatro.TicketData;
import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.LoginControl;
import com.fendatro.sdk.dialog.AuthenticationNoticeDialogn;
import com.fendatro.sdk.dialog.ForgetPsdDialog;
import com.fendatro.sdk.dialog.VerifyWebDialog;
import com.fendatro.sdk.dialog.WebViewDialog;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.GetUuidAccount;
import com.fendatro.sdk.model.LoginInfo;
import com.fendatro.sdk.model.LoginReturn;
import com.fendatro.sdk.net.http.CallBackAdapter;
import com.fendatro.sdk.net.http.PostFormBuilder;
import com.fendatro.sdk.net.service.BaseService;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.statistics.util.ToastUtils;
import com.fendatro.sdk.utils.CommonUtils;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.LoginInfoUtils;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.sdk.utils.SPUtils;
import com.fendatro.sdk.verify.VerificationCodeManager;
import com.fendatro.sdk.verify.VerifyAfterListern;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginByAccountView extends FrameLayout implements View.OnClickListener, VerifyWebDialog.ITicketDataResult {

    private EditText mET_Account;
    private EditText mET_PassWord;
    private Button mLogin;
    /**
     * Created lazily by clickLoginMore and set back to null by closePopWindow, so the next click
     * on the arrow builds a new window around the same reused list view.
     */
    private PopupWindow pop;
    private CheckBox fendatro_cb_remember_psd;
    private CheckBox fendatro_cb_auto_login;
    /**
     * Accounts shown in the history popup, read directly by the adapter on every getCount and
     * getView; it is replaced either by getHistroyAccount from local storage or by the server list
     * in initServerAccount.
     */
    private List<LoginInfo> mList;
    private ListView mListView;
    private LoginHistoryAdapter mAdapter;
    private LinearLayout mLayout;
    private ImageView mIV_DeleteAccount;
    private ImageView mIV_DeletePassWord;
    private ImageView mIV_AccountMore;
    private CheckBox fendatro_cb_accept_agreement;
    private TextView fendatro_tv_accept_agreement;
    /**
     * Accounts parsed from the legacy preference entry in getOldVersionAccount; it serves only the
     * copy into local storage.
     */
    private List<LoginInfo> mLoginInfoList;
    /**
     * Default agreement page, overwritten on click by BaseInfo.argeement_url whenever that value
     * is non-empty, so a server URL once seen sticks for later clicks.
     */
    private String fendatro_tv_accept_agreement_url = BaseService.COMMON_DOMAIN_IMAGE + "/html/xieyi.html";
    private TextView fendatro_login_forget_password;


    /**
     * Ticket values from the web verification dialog; once all three are non-empty, startLogin
     * sends them with the login request.
     */
    private String auth_csession_id, auth_sig, auth_token;
    private Activity mActivity;

    // 是否为 YYB 引导版本（读取自 meta-data）
    private boolean isYybGuide = false;
    // 服务器返回的账号列表
    private GetUuidAccount getUuidBean;
    private View mView;


    /**
     * mActivity is assigned before initView because every later step uses it for meta-data,
     * preferences, toasts and dialog fragment managers.
     */
    public LoginByAccountView(Activity activity) {
        super(activity);
        mActivity = activity;
        mView = inflate(activity, RUtils.getResId("layout", "fendatro_login_account"), this);
        initView();
    }

    public LoginByAccountView(Activity activity, AttributeSet attributeSet) {
        super(activity, attributeSet);
        mActivity = activity;
        mView = inflate(activity, RUtils.getResId("layout", "fendatro_login_account"), this);
        initView();
    }

    /**
     * Order matters: the old-version migration runs before history is read so that migrated
     * accounts appear, views must be found before any setText, and listeners are attached last,
     * after the fields are prefilled.
     */
    private void initView() {

        isYybGuide = CommonUtils.getBooleanFromMateData(mActivity, "FENDATRO_IS_YYB_GUIDE");
        getOldVersionAccount();
        initFindId();

        // On channels "1" or "67" without the guide flag, history comes from local storage; on
        // every other channel, or when the guide flag is set, the account list is requested from
        // the server.
        if (isFendatro()) {
            if (isYybGuide) {
                initServerAccount();
            } else {
                final LoginInfo loginInfo = initsetAccount();
                if (mList != null && mList.size() != 0) {
                    // 获取账号密码之后设置账号密码
                    mET_PassWord.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            mET_Account.setText(loginInfo.getU());
                            mET_PassWord.setText(loginInfo.getP());
                            // removeOnGlobalLayoutListener exists from API 16; older devices need
                            // the deprecated removeGlobalOnLayoutListener name.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                mET_PassWord.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                mET_PassWord.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    });

                }
            }
        } else {
            initServerAccount();
        }
        initListern();
    }

    /**
     * Asynchronous: the server list is reversed in place before getLastLoginInfo picks an entry,
     * and mList then refers to that same reversed list; a null or empty list leaves the fields
     * untouched.
     */
    private void initServerAccount() {
        HttpUtils.getInstance().postBASE_URL().addDo("getuuid").build().execute(new CallBackAdapter<GetUuidAccount>(GetUuidAccount.class) {
            @Override
            protected void onNext(GetUuidAccount getUuidAccount) {
                getUuidBean = getUuidAccount;
                if (getUuidBean.getLists() != null) Collections.reverse(getUuidBean.getLists());
                LoginInfo info = LoginInfoUtils.getLastLoginInfo(BaseInfo.gContext, getUuidBean.getLists());
                mList = getUuidAccount.getLists();
                if (mList == null || mList.size() == 0) {
                    return;
                }
                mET_Account.setText(info.getU());
                mET_PassWord.setText(info.getP());
            }
        });
    }

    private void initFindId() {
        mET_Account = (EditText) mView.findViewById(RUtils.getResId("id", "fendatro_et_account_login_account"));
        mET_PassWord = (EditText) mView.findViewById(RUtils.getResId("id", "fendatro_et_account_login_password"));
        fendatro_cb_remember_psd = (CheckBox) mView.findViewById(RUtils.getResId("id", "fendatro_cb_remember_pad"));
        fendatro_cb_auto_login = (CheckBox) mView.findViewById(RUtils.getResId("id", "fendatro_cb_auto_login"));
        // The auto-login box is restored from the "isautologin" preference, default false, which
        // startLogin writes back after a successful login.
        fendatro_cb_auto_login.setChecked((boolean) SPUtils.get(mActivity, "isautologin", false));
        mLayout = (LinearLayout) mView.findViewById(RUtils.getResId("id", "fendatro_linearlayout_account"));
        mLogin = (Button) mView.findViewById(RUtils.getResId("id", "fendatro_btn_login_account"));
        mIV_DeleteAccount = (ImageView) mView.findViewById(RUtils.getResId("id", "fendatro_login_del_account"));
        mIV_DeletePassWord = (ImageView) mView.findViewById(RUtils.getResId("id", "fendatro_login_del_password"));
        mIV_AccountMore = (ImageView) mView.findViewById(RUtils.getResId("id", "fendatro_account_login_more"));

        fendatro_login_forget_password = (TextView) mView.findViewById(RUtils.getResId("id", "fendatro_login_forget_password"));
        fendatro_tv_accept_agreement = (TextView) mView.findViewById(RUtils.getResId("id", "fendatro_tv_accept_agreement"));
        fendatro_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // 抗锯齿
        fendatro_tv_accept_agreement.getPaint().setAntiAlias(true);
    }


    /**
     * Besides wiring clicks, this also looks up the agreement checkbox, which onClick reads before
     * any login attempt, so it must run before the user can press login.
     */
    private void initListern() {
        mLogin.setOnClickListener(this);
        mIV_DeleteAccount.setOnClickListener(this);
        mIV_DeletePassWord.setOnClickListener(this);
        mIV_AccountMore.setOnClickListener(this);
        fendatro_login_forget_password.setOnClickListener(this);
        fendatro_tv_accept_agreement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(BaseInfo.argeement_url))
                    fendatro_tv_accept_agreement_url = BaseInfo.argeement_url;

                WebViewDialog dialog = new WebViewDialog();
                // Content type 2 and the URL, passed as the fragment tag, are handed to the dialog
                // as they are.
                dialog.setContentType(2);
                dialog.show(mActivity.getFragmentManager(), fendatro_tv_accept_agreement_url);
            }
        });

        fendatro_cb_accept_agreement = (CheckBox) mView.findViewById(RUtils.getResId("id", "fendatro_cb_accept_agreement"));

        // Any focus change closes the history popup; the clear icon appears on focus gain only
        // when the field already holds text, and it is hidden on focus loss.
        mET_Account.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String et = mET_Account.getText().toString();
                closePopWindow();
                if (hasFocus) {
                    if (et != null && !et.equals("")) {
                        mIV_DeleteAccount.setVisibility(View.VISIBLE);
                    }
                } else {
                    mIV_DeleteAccount.setVisibility(View.GONE);
                }
            }
        });


        mET_PassWord.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String et = mET_PassWord.getText().toString();
                closePopWindow();
                if (hasFocus) {
                    if (et != null && !et.equals("")) {
                        mIV_DeletePassWord.setVisibility(View.VISIBLE);
                    }
                } else {
                    mIV_DeletePassWord.setVisibility(View.GONE);
                }
            }
        });


        // Only the password field tracks edits; the account clear icon updates just on focus
        // changes or when the clear button is pressed.
        mET_PassWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (TextUtils.isEmpty(s)) {
                    mIV_DeletePassWord.setVisibility(View.GONE);
                } else {
                    mIV_DeletePassWord.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 本地无已存账号且 Constants.FENDATRO_ISUPDATA_ACCOUNT 为 true 时清空账号密码输入框
        if ((LoginInfoUtils.getLoginInfoFormSDCard() == null || LoginInfoUtils.getLoginInfoFormSDCard().size() == 0
                || TextUtils.isEmpty(LoginInfoUtils.getLoginInfoFormSDCard().get(0).getU())) && Constants.FENDATRO_ISUPDATA_ACCOUNT) {
            // Runs after the prefill steps, so it empties fields set synchronously; resetting the
            // flag makes this clearing happen once until something sets the flag true again.
            mET_Account.setText("");
            mET_PassWord.setText("");
            Constants.FENDATRO_ISUPDATA_ACCOUNT = false;// 在操作完成后将该变量置为false
        }
    }

    /**
     * 初始化自动填写最近登录用户的密码
     */
    private LoginInfo initsetAccount() {
        // Besides returning the last login entry, this reloads mList from local storage in display
        // order as a side effect.
        final LoginInfo ret = getHistroyAccount();
        Log.i("ret : " + ret);
        return ret;
    }

    /**
     * A popup that exists but is already hidden is left as it is; only a showing one is dismissed
     * and dropped.
     */
    private void closePopWindow() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }
    }


    /**
     * Rows come straight from mList by position; getItem returns null, so row handlers capture the
     * entry's name and password themselves.
     */
    class LoginHistoryAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public LoginHistoryAdapter() {
            mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // When the last entry has been deleted, the popup is dismissed here before zero rows
            // are reported.
            if (mList.size() == 0) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
            }
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Captured per row so the click handlers below act on the account shown in this row,
            // even after the view is recycled.
            final String name = mList.get(position).getU();
            final String password = mList.get(position).getP();

            Holder holder = null;
            // View-holder reuse: a new row is inflated only when ListView has no recycled view to
            // pass in.
            if (convertView == null) {

                convertView = mInflater.inflate(RUtils.getResId("layout", "fendatro_login_history_popup"), null);
                holder = new Holder();
                holder.accountTextView = (TextView) convertView.findViewById(RUtils.getResId("id", "fendatro_history_account"));
                holder.image = (ImageView) convertView.findViewById(RUtils.getResId("id", "fendatro_account_is_select"));
                holder.iv_del_account = (ImageView) convertView.findViewById(RUtils.getResId("id", "fendatro_iv_del_account"));
                holder.iv_account = (ImageView) convertView.findViewById(RUtils.getResId("id", "iv_account"));
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            if (holder != null) {
                convertView.setId(position);
                holder.setId(position);
                Log.i("name : " + name);
                holder.accountTextView.setText(mList.get(position).getU());
                holder.image.setVisibility(View.GONE);
                holder.accountTextView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Picking an account fills both fields; in local-storage mode it deletes
                        // and re-adds the entry so it becomes the last login, then reloads mList
                        // so the popup order reflects that.
                        pop.dismiss();
                        mET_Account.setText(name);
                        mET_PassWord.setText(password);


                        if (isFendatro() && !isYybGuide) {
                            LoginInfoUtils.delAccountFormSDCard(name);
                            LoginInfoUtils.addLoginInfoToSDCard(getContext(), name, password, true);
                            initsetAccount();
                        }
                        mAdapter.notifyDataSetChanged();


                    }
                });

                // 账号密码本地存储
                if ((isFendatro()) && (!isYybGuide)) {
                    holder.iv_del_account.setVisibility(VISIBLE);
                } else {
                    holder.iv_del_account.setVisibility(GONE);
                }

                holder.iv_del_account.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 删除账号密码本地存储
                        if (isFendatro()) {
                            LoginInfoUtils.delAccountFormSDCard(name);
                            initsetAccount();
                        }

                        // The fields are cleared only when the removed name equals the trimmed
                        // account text, so deleting some other row leaves the current input alone.
                        if (name.equals(mET_Account.getText().toString().trim())) {
                            mET_Account.setText("");
                            mET_PassWord.setText("");
                        }

                        notifyDataSetChanged();
                    }
                });

                // YYB 账号标识
                if (holder.iv_account != null && isYybGuide) {
                    if (1 == mList.get(position).getIs_yyb()) {
                        holder.iv_account.setImageResource(RUtils.getResId("drawable", "fendatro_ic_account_yyb"));
                    } else {
                        holder.iv_account.setImageResource(RUtils.getResId("drawable", "fendatro_user"));
                    }
                }

            }
            return convertView;
        }

        class Holder {
            TextView accountTextView;
            ImageView image;
            ImageView iv_del_account, iv_account;

            void setId(int id) {
                accountTextView.setId(id);
                image.setId(id);
                iv_del_account.setId(id);
            }
        }
    }

    /**
     * One-time migration: each legacy account is added to local storage, then the "fendatro_info"
     * preference is set to null, so later runs find it empty and skip.
     */
    private void getOldVersionAccount() {

        mLoginInfoList = new ArrayList<>();
        String fendatro_info = RUtils.getStringKeyForValue(mActivity, "fendatro_info");

        Log.i("getOldVersionAccount--" + fendatro_info);
        if (!TextUtils.isEmpty(fendatro_info)) {
            mLoginInfoList = RUtils.getLoginInfo(mActivity, fendatro_info);

            if (mLoginInfoList != null && mLoginInfoList.size() > 0) {
                for (int i = 0; i < mLoginInfoList.size(); i++) {
                    Log.i(mLoginInfoList.get(i).getU());
                    LoginInfoUtils.addLoginInfoToSDCard(mActivity, mLoginInfoList.get(i).getU(), mLoginInfoList.get(i).getP(), true);
                }
            }

            RUtils.setSharePreferences(mActivity, "fendatro_info", null);
        }

    }

    /**
     * The last login is chosen before the reverse, so reversing affects only display order; stored
     * entries A, B, C appear in the popup as C, B, A.
     */
    private LoginInfo getHistroyAccount() {
        LoginInfo ret = null;
        mList = LoginInfoUtils.getLoginInfoFormSDCard();
        ret = LoginInfoUtils.getLastLoginInfo(BaseInfo.gContext, mList);
        Collections.reverse(mList);
        return ret;
    }

    @Override
    public void onClick(View v) {
        if (v == mLogin) {


            // The agreement check comes before the report and any verification, so nothing is sent
            // until the box is ticked.
            if (!fendatro_cb_accept_agreement.isChecked()) {
                ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
                return;
            }
            LogReportUtils.getDefault().onReportInterval("90");
            // check_login_virtual 1 with type 1 and a URL opens the web check, whose onTicketData
            // callback logs in; 1 with type 2 uses the code check; 0 logs in directly; any other
            // combination, such as type 1 with an empty URL, ends after the report.
            if (BaseInfo.check_login_virtual == 1 && BaseInfo.virtual_check_type == 1 && !TextUtils.isEmpty(BaseInfo.check_login_virtual_url)) {

                VerifyWebDialog dialog = new VerifyWebDialog(BaseInfo.check_login_virtual_url, this);
                dialog.show(mActivity.getFragmentManager(), "verifyDialog");
                // Not cancelable, so the dialog closes only through its own result path.
                dialog.setCancelable(false);

            } else if (BaseInfo.check_login_virtual == 1 && BaseInfo.virtual_check_type == 2) {

                initVerification();
            } else if (BaseInfo.check_login_virtual == 0) {
                startLogin();
            }


        } else if (v == mIV_DeleteAccount) {
            // Clearing the account also clears the password, so a stored password is never left
            // paired with a different name.
            mET_Account.setText("");
            mET_PassWord.setText("");
            mIV_DeleteAccount.setVisibility(GONE);
        } else if (v == mIV_AccountMore) {
            clickLoginMore();
        } else if (v == mIV_DeletePassWord) {
            mET_PassWord.setText("");
            mIV_DeletePassWord.setVisibility(GONE);
        } else if (v == fendatro_login_forget_password) {

            LogReportUtils.getDefault().onReportInterval("110");
            new ForgetPsdDialog().show(mActivity.getFragmentManager(), "forgetPsdDialog");
        }
    }

    /**
     * 顶起历史列表
     */
    protected void clickLoginMore() {
        // With no history there is nothing to show, so the arrow does nothing.
        if (mList == null || mList.size() < 1) {
            return;
        }

        if (pop == null) {

            // The adapter and list view are built once and reused by every later popup instance;
            // empty header and footer views make dividers show above the first row and below the
            // last.
            if (mAdapter == null) {
                mAdapter = new LoginHistoryAdapter();
                mListView = new ListView(mActivity);
                mListView.setFooterDividersEnabled(true);
                mListView.setDivider(mActivity.getResources().getDrawable(RUtils.getResId("drawable", "fendatro_divider")));
                mListView.setHeaderDividersEnabled(true);
                mListView.addHeaderView(new View(mActivity));
                mListView.addFooterView(new View(mActivity));
                mListView.setAdapter(mAdapter);
            }
            Log.i("pop == null");
            // The popup is as wide as the account row and 3.5 times its height; a 120-pixel row
            // gives a 420-pixel popup, with the cast truncating any fraction.
            pop = new PopupWindow(mListView, mLayout.getWidth(), (int) (mLayout.getHeight() * 3.5));
            pop.setOutsideTouchable(true);
            // The colour has a zero alpha byte, so the background is fully transparent while the
            // popup still has a drawable set alongside outside-touch dismissal.
            ColorDrawable cd = new ColorDrawable(0x000000);
            pop.setFocusable(true);
            pop.setBackgroundDrawable(cd);
            pop.showAsDropDown(mLayout);
            // The dismiss listener restores the down arrow however the popup closes, while each
            // show sets the up arrow.
            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    Log.i("isShow dismiss");
                    mIV_AccountMore.setImageResource(RUtils.getResId("drawable", "fendatro_login_dropdown_icon"));
                }
            });
            mIV_AccountMore.setImageResource(RUtils.getResId("drawable", "fendatro_login_dropup_icon"));
        } else if (pop.isShowing()) {
            pop.dismiss();
        } else {
            Log.i("!isShow");
            pop.showAsDropDown(mLayout);

            mIV_AccountMore.setImageResource(RUtils.getResId("drawable", "fendatro_login_dropup_icon"));
        }
    }

    @Override
    public void onTicketData(TicketData ticketData) {

        // The three ticket values are kept in fields, so they also go with later login attempts
        // made from this view.
        auth_csession_id = ticketData.getCsession_id();
        auth_sig = ticketData.getSig();
        auth_token = ticketData.getToken();
        startLogin();
    }

    /**
     * 开始登入
     */
    private void startLogin() {

        final String account = mET_Account.getText().toString();
        final String psd = mET_PassWord.getText().toString();
        // A password of exactly 32 characters is sent with type 2 and any other length with type
        // 1; "abc123" gives type 1.
        int type = (psd.length() == 32) ? 2 : 1;

        PostFormBuilder builder = HttpUtils.getInstance().postBASE_URL();

        // The ticket parameters are added only when all three are non-empty, so a partial ticket
        // sends none of them.
        if (!TextUtils.isEmpty(auth_csession_id) && !TextUtils.isEmpty(auth_sig) && !TextUtils.isEmpty(auth_token)) {
            builder
                    .addParams("auth_csession_id", auth_csession_id)
                    .addParams("auth_sig", auth_sig)
                    .addParams("auth_token", auth_token);

        }

        builder.addDo("login")
                .isShowprogressDia(mActivity, true, "登陆中")
                .addParams("uname", account)
                .addParams("pwd", psd)
                .addParams("type", type + "")
                .isShowprogressDia(mActivity, true, "登陆中")
                .build()
                .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                    @Override
                    protected void onNext(LoginReturn gSessionObj) {

                        // A response without info counts as failure; on success, both checkbox
                        // states are saved and LoginControl receives the session, the typed
                        // password and the remember flag.
                        if (gSessionObj.getInfo() != null) {
                            BaseInfo.gSessionObj = gSessionObj;
                            //将选项值存储到本地
                            SPUtils.put(mActivity, "isautologin", fendatro_cb_auto_login.isChecked());
                            SPUtils.put(mActivity, "savepsd", fendatro_cb_remember_psd.isChecked());

                            LoginControl.getInstance().startFloatViewService(mActivity, gSessionObj, psd, fendatro_cb_remember_psd.isChecked(), "1", true);
                        } else {
                            ToastUtils.toastShow(mActivity, "登录失败");
                        }
                    }

                    @Override
                    protected void onErrorJavaBean(LoginReturn lr) {

                        // 防沉迷
                        AuthenticationNoticeDialogn.getInstance().openFCM(lr, lr.getInfo());
                    }

                });

    }

    /**
     * 判断渠道号是否为 1 或 67
     */
    private boolean isFendatro() {
        // BaseInfo.gChannelId must be set before this view is built, since equals is called on it
        // directly.
        return BaseInfo.gChannelId.equals("1") || BaseInfo.gChannelId.equals("67");
    }

    private void initVerification() {

        // Only a successful check starts the login; on failure nothing happens, so the user can
        // press login again to retry.
        VerificationCodeManager verificationCodeManager = new VerificationCodeManager(mActivity, new VerifyAfterListern() {
            @Override
            public void verifySuccessfully() {
                startLogin();
            }

            @Override
            public void verificationFailed() {

            }
        });
        verificationCodeManager.initLoad();
    }


}
