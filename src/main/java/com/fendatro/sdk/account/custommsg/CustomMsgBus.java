/*
 * Processes a heartbeat payload carrying customer-service and message state. It parses the JSON,
 * passes heartbeat switch values to the log reporter, and posts red-dot events on the EventBus.
 * invoke drives the whole flow: it compares the server's max_id with the value cached per account
 * through MaxIdFileUtil, and when the server's value is larger it stores it with saveMax_id before
 * posting the message event. The message list goes to MsgDialog on every successful response. A
 * combined float-view event follows only when at least one red dot was actually posted.
 */
package com.fendatro.sdk.account.custommsg;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.fendatro.SDK;
import com.fendatro.basecommonlibrary.model.HeartCallbackWraper;
import com.fendatro.basecommonlibrary.model.MaxIdAccount;
import com.fendatro.basecommonlibrary.util.MaxIdFileUtil;
import com.fendatro.demo.eventbus.CustomRedDotEvent;
import com.fendatro.demo.eventbus.MsgRedDotEvent;
import com.fendatro.demo.eventbus.RedDotInFloatViewEvent;
import de.greenrobot.event.EventBus;
import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.dialog.MsgDialog;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.CustomerAndMsgBean;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.utils.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomMsgBus {

    /**
     * Each call returns a new instance with no fields, so nothing carries over between invoke
     * calls except the file cache.
     */
    public static CustomMsgBus build() {
        return new CustomMsgBus();
    }

    /**
     * 客服、消息数据源处理
     */
    public void invoke(HeartCallbackWraper data) {
        // Empty payloads, and payloads without a ret key, are dropped before any full parsing.
        if (TextUtils.isEmpty(data.getData())) {
            return;
        }
        if (TextUtils.isEmpty(JsonUtils.getValue(data.getData(), "ret"))) {
            return;
        }
        CustomerAndMsgBean jsonData = null;
        // A parse failure is only printed; jsonData stays null and the method then does nothing
        // more.
        try {
            jsonData = JsonUtils.fromJson(data.getData(), CustomerAndMsgBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsonData != null) {
            // Only ret == 1 is handled; any other code is ignored without logging.
            if (jsonData.getRet() == 1) {

                //日志上报心跳开关设置
                setHeartSwitch(jsonData);

                // Set only when the custom event was really posted; the float-view decision below
                // reads it.
                boolean isCustomRedDot = false;
                //post消息
                if (jsonData.getData().getCustom_red_point() == 1) {
                    //post CustomRedDotEvent
                    if (BaseInfo.isCustomShow) {
                        EventBus.getDefault().post(new CustomRedDotEvent(true));
                        Log.i("post CustomRedDotEvent");
                        isCustomRedDot = true;
                    } else {
                        Log.i("want to post CustomRedDotEvent but BaseInfo.isCustomShow is false");
                    }
                }

                boolean isMsgRedDot = false;
                //需要check是否存在缓存
                Application application = SDK.getInstance().getApplication();
                int nowMax_id = jsonData.getData().getMessage_list().getMax_id();
                String account = SDK.getInstance().getUser().getUsername();
                // Stays 0 when the account has no cache entry or its stored value is not numeric,
                // so any positive server max_id then counts as new. Example: cached "12" and
                // server 15 gives 15 > 12, a save and a MsgRedDotEvent; server 12 gives neither.
                int localMax_id = 0;
                List<MaxIdAccount> maxIdAccountList = MaxIdFileUtil.getInfoFormCache(application);
                for (int i = 0; i < maxIdAccountList.size(); i++) {
                    if (maxIdAccountList.get(i).getAccount().equals(account)) {
                        try {
                            localMax_id = Integer.valueOf(maxIdAccountList.get(i).getMaxIdWraper().getMax_id());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Stops at the first matching account, as saveMax_id also updates only the
                        // first match.
                        break;
                    }
                }
                if (nowMax_id > localMax_id) {
                    //保存max_id
                    saveMax_id(application, account, nowMax_id, true);

                    //post MsgRedDotEvent
                    if (BaseInfo.isMsgShow) {
                        EventBus.getDefault().post(new MsgRedDotEvent(true));
                        Log.i("post MsgRedDotEvent");
                        isMsgRedDot = true;
                    } else {
                        Log.i("want to post MsgRedDotEvent but BaseInfo.isMsgShow is false");
                    }
                }

                //setMsglist
                if (jsonData.getData().getMessage_list().getCount() > 0) {
                    MsgDialog.setMsglist(jsonData.getData().getMessage_list());
                }else {
                    MsgDialog.setEmptyMsg();
                }

                //show消息在悬浮球上
                if (isCustomRedDot || isMsgRedDot) {
                    if (!BaseInfo.isMsgShow & !BaseInfo.isCustomShow) {
                        Log.i("want to post RedDotInFloatViewEvent but BaseInfo.isMsgShow and " +
                                "BaseInfo.isCustomShow is false");
                    } else {
                        // Each flag records whether its own event was posted, so the float view
                        // learns which of the two dots to show.
                        CustomRedDotEvent customRedDotEvent = new CustomRedDotEvent(isCustomRedDot);
                        MsgRedDotEvent msgRedDotEvent = new MsgRedDotEvent(isMsgRedDot);
                        EventBus.getDefault().post(new RedDotInFloatViewEvent(true, customRedDotEvent, msgRedDotEvent));
                        Log.i("post RedDotInFloatViewEvent");
                    }
                }

            }
        }
    }

    /**
     * 设置心跳开关
     */
    private void setHeartSwitch(CustomerAndMsgBean jsonData) {
        // Copies three heartbeat values into the log reporter's data map under fixed keys;
        // heart_time is stored under customMsg_heart_time.
        int heart_custom_status = jsonData.getData().getHeart_custom_status();
        int heart_message_status = jsonData.getData().getHeart_message_status();
        long heart_time = jsonData.getData().getHeart_time();

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("heart_message_status", heart_message_status);
        data.put("heart_custom_status", heart_custom_status);
        data.put("customMsg_heart_time", heart_time);

        LogReportUtils.getDefault().setData(data);
    }


    /**
     * 保存最新的max_id
     */
    private void saveMax_id(Context application, String account, int nowMax_id, boolean
            isMsgShow) {
        // Re-reads the cache, updates the account's entry or appends a new one, then writes the
        // whole list back. isMsgShow is stored with the value, and invoke always passes true.
        List<MaxIdAccount> maxIdAccountList = MaxIdFileUtil.getInfoFormCache(application);
        boolean found = false;
        for (int i = 0; i < maxIdAccountList.size(); i++) {
            MaxIdAccount maxIdAccount = maxIdAccountList.get(i);
            if (maxIdAccount.getAccount().equals(account)) {
                maxIdAccount.setMaxIdWraper(new MaxIdAccount.MaxIdWraper(String.valueOf(nowMax_id), isMsgShow));
                found = true;
                break;
            }
        }
        if (!found) {
            maxIdAccountList.add(new MaxIdAccount(account, new MaxIdAccount.MaxIdWraper(String.valueOf(nowMax_id), isMsgShow)));
        }
        MaxIdFileUtil.putMax_id(application, maxIdAccountList);
    }


}
