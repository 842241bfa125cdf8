/*
 * Shows the user's gift codes in a list fragment. Each onCreateView reuses one inflated view,
 * builds a fresh adapter and requests the gamecode data; the response keeps only entries whose had
 * is 1 and replaces the adapter's rows. Any GiftDatas event posted on EventBus triggers the same
 * request again, a row tap opens a GiftContentDialog for that entry, and the first layout while
 * visible sends one interval report.
 */
package com.fendatro.sdk.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import de.greenrobot.event.EventBus;
import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.adapter.CommonAdapter;
import com.fendatro.sdk.adapter.ViewHolder;
import com.fendatro.sdk.model.GiftDatas;
import com.fendatro.sdk.model.GiftFragmentJBean;
import com.fendatro.sdk.net.http.CallBackAdapter;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.RUtils;

/**
 * @说明：礼包兑换码三个界面
 */
public class NumberCaseFrgment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {
    protected CommonAdapter<GiftDatas> mCommonAdapter;
    private View mConvertView;
    private ListView mFendatro_lv_number_case;
    private Context mContext;

    @Override
    public void onAttach(Activity aContext) {
        super.onAttach(aContext);
        // Stored here because the adapter in initView needs it, and onAttach runs before
        // onCreateView.
        mContext = aContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView runs again when the view is rebuilt, but unregistering happens only in
        // onDestroy, so registering is checked first; registering twice throws.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The layout is inflated only once; later onCreateView calls return the same view.
        if (mConvertView == null) {
            mConvertView = inflater.inflate(RUtils.getResId("layout", "fendatro_fragment_number_case"), null);
        }
        // A reused view may still be attached to its old container, and Android throws when a view
        // with a parent is added again.
        ViewParent parent = mConvertView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(mConvertView);
        }
        // Runs on every onCreateView, so each rebuild creates a new adapter and fetches the list
        // again.
        initView();
        mConvertView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return mConvertView;
    }

    private void initView() {
        mFendatro_lv_number_case = (ListView) mConvertView.findViewById(RUtils.getResId("id", "fendatro_lv_number_case"));
        mCommonAdapter = new CommonAdapter<GiftDatas>(mContext, RUtils.getResId("layout", "fendatro_item_number_case")) {
            @Override
            public void convert(ViewHolder holder, GiftDatas aData, int aPosition, View aConvertView) {
                holder.setText(RUtils.getResId("id", "fendatro_tv_gift_name"), aData.getName());
                holder.setText(RUtils.getResId("id", "fendatro_tv_end_time"), aData.getE_date());
                holder.setText(RUtils.getResId("id", "fendatro_tv_gift_content"), aData.getContent());
                holder.setText(RUtils.getResId("id", "fendatro_tv_gift_code"), aData.getCode());
            }
        };
        mFendatro_lv_number_case.setAdapter(mCommonAdapter);
        mFendatro_lv_number_case.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter, so it is the entry shown in the tapped row.
                GiftDatas itemAtPosition = (GiftDatas) parent.getAdapter().getItem(position);
                GiftContentDialog giftContentDialog = new GiftContentDialog(itemAtPosition);
                giftContentDialog.show(getFragmentManager(), "giftContentDialog");
            }
        });
        initData();
    }

    /**
     * 刷新页面
     */
    public void onEventMainThread(GiftDatas aDatas) {
        // The posted payload is ignored; any GiftDatas event reloads the whole list from the
        // server.
        initData();
    }

    private void initData() {
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("gamecode")
                .build()
                .execute(new CallBackAdapter<GiftFragmentJBean>(GiftFragmentJBean.class) {
                    @Override
                    protected void onNext(GiftFragmentJBean giftFragmentBean) {
                        // With no data the adapter keeps its previous rows.
                        if (giftFragmentBean.getData() == null) {
                            return;
                        }
                        //删除未领取的礼包，倒序遍历以便删除
                        for (int i = giftFragmentBean.getData().size() - 1; i >= 0; i--) {
                            // For had values [1, 0, 1]: i=2 keeps, i=1 removes, i=0 keeps, leaving
                            // [1, 1].
                            if (giftFragmentBean.getData().get(i).getHad() != 1) {
                                giftFragmentBean.getData().remove(i);
                            }
                        }
                        mCommonAdapter.setDatas(giftFragmentBean.getData());
                    }
                });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; after this no refresh events arrive.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onGlobalLayout() {
        // Global layout fires repeatedly; the report is sent only once the fragment is visible,
        // and the listener is then removed so this listener reports once.
        if (isVisible()) {
            LogReportUtils.getDefault().onReportInterval("450");
            if (mConvertView != null) {
                mConvertView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }
}
