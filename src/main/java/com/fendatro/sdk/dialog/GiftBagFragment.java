/*
 * Shows the gift packs fetched from the server in a list and lets the user claim a code for one of
 * them. onCreateView inflates the layout only once and reuses it. initView then builds a
 * CommonAdapter, and both the row button and a tap on the row call getGiftCode. A successful claim
 * reloads the list through initData, posts the claimed GiftDatas on the default EventBus and opens
 * GiftContentDialog with the returned code. mContext is set in onAttach, which Android runs before
 * onCreateView, so the adapter is given the attached activity.
 */
package com.fendatro.sdk.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fendatro.SDK;
import de.greenrobot.event.EventBus;
import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.adapter.CommonAdapter;
import com.fendatro.sdk.adapter.ViewHolder;
import com.fendatro.sdk.floatView.FloatView;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.GiftCodeJBean;
import com.fendatro.sdk.model.GiftDatas;
import com.fendatro.sdk.model.GiftFragmentJBean;
import com.fendatro.sdk.model.LoginIntConfig;
import com.fendatro.sdk.net.http.CallBackAdapter;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.RUtils;

public class GiftBagFragment extends Fragment {
	/**
	 * Inflated on the first onCreateView and kept afterwards, so later view creations return the
	 * same view tree.
	 */
	private View mConvertView;
	private Context mContext;
	private ListView fendatro_lv_gift_bag;
	private CommonAdapter<GiftDatas> commonAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(mConvertView == null){
			mConvertView = inflater.inflate(RUtils.getResId("layout", "fendatro_fragment_gift_bag"), null);
		}
        // A reused view may still belong to the previous container. It is detached first because
        // ViewGroup throws when a child that already has a parent is added again.
        ViewGroup parent = (ViewGroup) mConvertView.getParent();
        if (parent != null) {
            parent.removeView(mConvertView);
        }
		// Runs on every onCreateView, so each time a new adapter is built and the list is
		// requested from the server again.
		initView();
		return mConvertView;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	
	private void initView(){
	
		fendatro_lv_gift_bag = (ListView) mConvertView.findViewById(RUtils.getResId("id", "fendatro_lv_gift_bag"));
		if(fendatro_lv_gift_bag != null){
			fendatro_lv_gift_bag.setVerticalFadingEdgeEnabled(false);
			fendatro_lv_gift_bag.setHorizontalFadingEdgeEnabled(false);
		}
		commonAdapter = new CommonAdapter<GiftDatas>(mContext, RUtils.getResId("layout", "fendatro_item_gift_bag")){

			@Override
			public void convert(ViewHolder holder, final GiftDatas item, int position,
					View view) {
				holder.setText(RUtils.getResId("id", "fendatro_tv_gift_name"), item.getName());
				holder.setText(RUtils.getResId("id", "fendatro_main_text_content"), item.getContent());
				holder.setText(RUtils.getResId("id", "fendatro_tv_gift_surplus"), "剩余量:"+ item.getNum());
				holder.setText(RUtils.getResId("id", "fendatro_tv_gift_deadline"), "截止日期:"+ item.getE_date());
				
				// Button state by priority: already claimed wins over stock. For example, had 1
				// gives a disabled "已领取" whatever total is; had 0 with total 0 gives a disabled
				// "已领完"; had 0 with total 5 gives an enabled "领取".
				if(item.getHad() == 1){ //是否已领取
					holder.setText(RUtils.getResId("id", "fendatro_btn_getgift"), "已领取");
					holder.setEnable(RUtils.getResId("id", "fendatro_btn_getgift"), false);
				}else{
					if(item.getTotal() == 0){ //库存数量
						holder.setText(RUtils.getResId("id", "fendatro_btn_getgift"), "已领完");
						holder.setEnable(RUtils.getResId("id", "fendatro_btn_getgift"), false);
					}else{
						holder.setText(RUtils.getResId("id", "fendatro_btn_getgift"), "领取");
						holder.setEnable(RUtils.getResId("id", "fendatro_btn_getgift"), true);
					}
				}
				
				// The listener is set again on every bind, so a recycled row claims the item it
				// now shows. item is final so the listener can capture it.
				holder.setOnClickListener(RUtils.getResId("id", "fendatro_btn_getgift"), new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						LogReportUtils.getDefault().onReportInterval("430"); //点击礼包领取
						getGiftCode(item);
					}
				});
				
			}
			
		};
	
		fendatro_lv_gift_bag.setAdapter(commonAdapter);
		// A tap anywhere on a row requests a code just as the button does, but reports a different
		// event id first.
		fendatro_lv_gift_bag.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogReportUtils.getDefault().onReportInterval("420"); //点击具体礼包的位置 根据后台返回的数据
				GiftDatas giftDatas =(GiftDatas) parent.getAdapter().getItem(position);
				getGiftCode(giftDatas);
			}
		});
		initData(true);
		
	}

	
	/**
	 * Posts get_gamecode with the pack's getHd() value as giftbag_id. Only the success callback is
	 * overridden here.
	 */
	private void getGiftCode(final GiftDatas giftDatas) {

		HttpUtils
		.getInstance()
		.postBASE_URL()
		.addDo("get_gamecode")
		.addParams("giftbag_id",
				giftDatas.getHd() + "").build()
		.execute(new CallBackAdapter<GiftCodeJBean>(GiftCodeJBean.class) {
			@Override
			protected void onNext(GiftCodeJBean t) {
				// Reloads the list so that counts and claimed flags reflect the claim. That reply
				// arrives separately from the dialog opened below.
				initData(false);
				Log.i("giftDatas", t.getInfo().getCode());
				// The claimed item object itself is posted, so subscribers receive it by its
				// GiftDatas type.
				EventBus.getDefault().post(giftDatas);
				// This constructor writes the code into giftDatas, so the list's item object
				// carries the code as well.
				GiftContentDialog giftContentDialog = new GiftContentDialog(giftDatas, t.getInfo().getCode());
			    giftContentDialog.show(getFragmentManager(), "giftContentDialog");
			}
		});
	}

	/**
	 * Sends the current username to loginInitConfig and sets the float view's red point from
	 * red_tip: 1 shows it, and any other value hides it.
	 */
	private void setFloatViewRedPoint(){
		//0:不显示小红点，1：显示小红点
		HttpUtils
		.getInstance()
		.postBASE_URL()
		.addDo("loginInitConfig")
		.addParams("uname", SDK.getInstance().getUser().getUsername())
		.build()		
		.execute(new CallBackAdapter<LoginIntConfig>(LoginIntConfig.class) {
			@Override
			protected void onNext(LoginIntConfig t) {
				if(t.getData().getRed_tip() == 1){
					FloatView.getInstance().setRedPoint(true);
				}else{
					FloatView.getInstance().setRedPoint(false);
				}
			}
		});
	}
	/**
	 * Requests gamecode with no extra parameters and replaces the adapter's data with the list
	 * from the reply.
	 */
	private void initData(boolean isDialogLoad){
		HttpUtils
		.getInstance()
		.postBASE_URL()
		.addDo("gamecode")
		.build()		
		.execute(new CallBackAdapter<GiftFragmentJBean>(GiftFragmentJBean.class) {
			@Override
			protected void onNext(GiftFragmentJBean t) {
				commonAdapter.setDatas(t.getData());
			}
		});
	}
	
}
