/*
 * A dialog that shows one gift pack's details and its claimed code. initView looks up each view by
 * resource name and fills it from the GiftDatas passed to the constructor. getLayoutId names the
 * layout. The close icon dismisses the dialog, and so does the copy button after it puts the code
 * on the clipboard.
 */
package com.fendatro.sdk.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendatro.sdk.defineview.RoundCornerImageView;
import com.fendatro.sdk.model.GiftDatas;
import com.fendatro.sdk.net.image.ImageLoader;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.utils.RUtils;

/**
 * The constructors take arguments, so lint's rule that fragments need a no-argument constructor is
 * suppressed. The data is held only in fields, not in an arguments Bundle.
 */
@SuppressLint("ValidFragment")
public class GiftContentDialog extends BaseDialogFragment implements
		View.OnClickListener {
	private GiftDatas giftDatas;
	private TextView fendatro_tv_gift_name_detail;
	private TextView fendatro_tv_gift_surplus_detail;
	private TextView fendatro_tv_gift_deadline_detail;
	private TextView fendatro_btn_lookforgamecode;
	private TextView fendatro_tv_gift_content_detail;
	private TextView fendatro_tv_gift_getgift_detail;
	private ImageView fendatro_iv_close_dia;
	private TextView fendatro_tv_top_title;
	private RoundCornerImageView fendatro_gift_gameicon_detail;
	private TextView fendatro_tv_giftcode;
	private Button fendatro_getgiftcode_copy;
	private String code;

	/**
	 * With this constructor, the code shown is whatever getCode() already returns for the given
	 * item.
	 */
	public GiftContentDialog(GiftDatas giftDatas) {
		this.giftDatas = giftDatas;
	}
	
	/**
	 * The code is stored on the passed GiftDatas itself, not in the code field, so the caller's
	 * object is changed and getCode() returns it from then on.
	 */
	public GiftContentDialog(GiftDatas giftDatas,String code) {
		this.giftDatas = giftDatas;
		this.giftDatas.setCode(code);
	}

	/**
	 * setBackground, used below, exists only from API 16, which is why that level is declared.
	 */
	@Override
	@TargetApi(16)
	public void initView(View view) {

		fendatro_gift_gameicon_detail = (RoundCornerImageView) view
				.findViewById(RUtils.getResId("id", "fendatro_gift_gameicon_detail"));
		ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(giftDatas.getImg(),
				fendatro_gift_gameicon_detail, true);

		fendatro_tv_gift_name_detail = (TextView) view
				.findViewById(RUtils.getResId("id", "fendatro_tv_gift_name_detail"));
		fendatro_tv_gift_name_detail.setText(giftDatas.getName());

		fendatro_tv_gift_surplus_detail = (TextView) view
				.findViewById(RUtils.getResId("id", "fendatro_tv_gift_surplus_detail"));
		// Concatenating with an empty string turns the value into text, so the
		// setText(CharSequence) overload is used rather than the int resource-id one.
		fendatro_tv_gift_surplus_detail.setText(giftDatas.getNum() + "");

		fendatro_tv_gift_deadline_detail = (TextView) view
				.findViewById(RUtils.getResId("id", "fendatro_tv_gift_deadline_detail"));
		fendatro_tv_gift_deadline_detail.setText(giftDatas.getE_date());

		fendatro_btn_lookforgamecode = (TextView) view
				.findViewById(RUtils.getResId("id", "fendatro_btn_lookforgamecode"));

		fendatro_tv_gift_content_detail = (TextView) view
				.findViewById(RUtils.getResId("id", "fendatro_tv_gift_content_detail"));
		fendatro_tv_gift_content_detail.setText(giftDatas.getContent());

		fendatro_tv_gift_getgift_detail = (TextView) view
				.findViewById(RUtils.getResId("id", "fendatro_tv_gift_getgift_detail"));
		fendatro_tv_gift_getgift_detail.setText(giftDatas.getUsage());

		fendatro_iv_close_dia = (ImageView) view.findViewById(RUtils.getResId("id",
				"fendatro_iv_close_dia"));
		fendatro_iv_close_dia.setOnClickListener(this);

		fendatro_tv_top_title = (TextView) view.findViewById(RUtils.getResId("id",
				"fendatro_tv_top_title"));
		// For any channel id other than "1" and "68", the title's drawable background is cleared
		// and replaced by an opaque solid colour. For those two ids the layout's own background
		// stays.
		if(!(BaseInfo.gChannelId.equals("1") || BaseInfo.gChannelId.equals("68"))){
			fendatro_tv_top_title.setBackground(null);
			fendatro_tv_top_title.setBackgroundColor(0xff3389ec);
		}
		//礼包码显示\复制礼包码
		fendatro_tv_giftcode = (TextView) view.findViewById(RUtils.getResId("id",
				"fendatro_tv_giftcode"));
		// Shows the code stored on giftDatas, which the two-argument constructor set.
		fendatro_tv_giftcode.setText(giftDatas.getCode());
		
		fendatro_getgiftcode_copy = (Button) view.findViewById(RUtils.getResId("id",
				"fendatro_getgiftcode_copy"));
		fendatro_getgiftcode_copy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Puts the code on the system clipboard as plain text with the label "kkk", shows
				// a toast, and then closes the dialog.
				ClipboardManager clipboard = (android.content.ClipboardManager) mContext.getSystemService(mContext.CLIPBOARD_SERVICE);
				clipboard
						.setPrimaryClip(ClipData.newPlainText("kkk", giftDatas.getCode()));
				Toast.makeText(mContext, "复制成功！", Toast.LENGTH_SHORT).show();
				dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the close icon is routed here, because the copy button has its own listener.
		if (v == fendatro_iv_close_dia) {
			dismiss();
		}
	}

	@Override
	public String getLayoutId() {
		return "fendatro_dialog_gift_content";
	}
}
