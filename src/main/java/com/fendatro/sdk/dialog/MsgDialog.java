/*
 * Lists messages in a dialog. A caller stores the message list in a static field with setMsglist,
 * each new dialog takes its own copy of it when constructed, and initView binds that copy to a
 * ListView, one row per entry with title, content and time. Tapping a row whose url is non-empty
 * opens a WebViewDialog; the close icon dismisses.
 */
package com.fendatro.sdk.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fendatro.sdk.adapter.CommonAdapter;
import com.fendatro.sdk.adapter.ViewHolder;
import com.fendatro.sdk.model.CustomerAndMsgBean;
import com.fendatro.sdk.utils.RUtils;

/**
 * @说明：消息界面展示
 */
public class MsgDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private CommonAdapter<CustomerAndMsgBean.DataBean.MessageListBean.ListBean> adapter;
    ListView fendatro_user_center_lv;
    private ImageView fendatro_iv_close_dia;
    CustomerAndMsgBean.DataBean.MessageListBean messageListBeanClone;
    /**
     * Shared by all instances and read only in the constructor; setMsglist or setEmptyMsg after a
     * dialog is built does not change that dialog's list.
     */
    private static CustomerAndMsgBean.DataBean.MessageListBean messageListBean;

    public static void setMsglist(CustomerAndMsgBean.DataBean.MessageListBean messageListBean) {
        MsgDialog.messageListBean = messageListBean;
    }

    public static void setEmptyMsg() {
        messageListBean = null;
    }

    public MsgDialog() {
        // With no stored list the copy stays null, and initData then leaves the ListView without
        // an adapter.
        if (messageListBean != null) {
            messageListBeanClone = messageListBean.getClone();
        } else {
            messageListBeanClone = null;
        }
    }

    @Override
    public void initView(View aView) {
        fendatro_user_center_lv = (ListView) aView.findViewById(RUtils.getResId("id", "fendatro_user_center_lv"));
        fendatro_iv_close_dia = (ImageView) aView.findViewById(RUtils.getResId("id", "fendatro_iv_close_dia"));
        fendatro_iv_close_dia.setOnClickListener(this);
        initData();
    }

    private void initData() {
        if (messageListBeanClone == null) {
            return;
        }
        adapter = new CommonAdapter<CustomerAndMsgBean.DataBean.MessageListBean.ListBean>(mContext,
                RUtils.getResId("layout", "fendatro_item_msg")) {
            @Override
            public void convert(ViewHolder holder, CustomerAndMsgBean.DataBean.MessageListBean.ListBean aData,
                    int aPosition, View aConvertView) {
                holder.setText(RUtils.getResId("id", "fendatro_msg_title"), aData.getTitle());
                holder.setText(RUtils.getResId("id", "fendatro_msg_content"), aData.getContent());
                holder.setText(RUtils.getResId("id", "fendatro_msg_time"), aData.getCreate_time());
            }
        };

        // The adapter rows and onItemClick both index messageListBeanClone.getList(), so a row
        // position maps to the same entry.
        adapter.setDatas(messageListBeanClone.getList());
        fendatro_user_center_lv.setAdapter(adapter);
        fendatro_user_center_lv.setDividerHeight(1);
        fendatro_user_center_lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String url = messageListBeanClone.getList().get(position).getUrl();
        if (TextUtils.isEmpty(url)) {//消息的URL没内容，就不用弹出新的webview
            return;
        }
        WebViewDialog dia = new WebViewDialog();
        dia.setContentType(1);
        // The url is passed as the tag argument of show; content type 1 is set before showing.
        dia.show(getFragmentManager(), url);
    }

    @Override
    public void onClick(View v) {
        if (fendatro_iv_close_dia == v) {
            dismiss();
        }
    }

    @Override
    public String getLayoutId() {
        return "fendatro_dialog_msg";
    }
}
