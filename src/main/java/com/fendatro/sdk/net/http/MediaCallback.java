/*
 * Handles replies like Callback.onAfter: it decrypts the user_info field when the request went out
 * encrypted, parses into mType, and when ret is 1 stores a non-empty session id and calls onNext.
 * It differs in logging the raw reply before decrypting, not logging url and do, and sending no
 * report to LogReportUtils when the server answers with a ret other than 1. The 10000, 10010 and
 * 10011 paths still report.
 */
package com.fendatro.sdk.net.http;

import android.text.TextUtils;

import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.BaseData;
import com.fendatro.sdk.model.UserInfo;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.utils.JsonUtils;
import com.fendatro.sdk.widget.LoadingDialog;

import java.lang.reflect.Type;

public abstract class MediaCallback<T extends BaseData> extends Callback<T> {
    public MediaCallback(Type type) {
        super(type);
    }

    @Override
    public void onAfter(String json, String url, HttpRequest request) {
        // encryptBus is marked successful only when ASEUtil.ASEencrypt completed for this request.
        if (request.encryptBus != null && request.encryptBus.isSuccess()) {
            Log.i("json = " + json);
            UserInfo userInfo = JsonUtils.fromJson(json, UserInfo.class);
            String source = userInfo == null ? null : userInfo.getUser_info();
            Log.i("userInfo = " + source);
            // As in Callback: an answer without a whole envelope is read as it came.
            if (source != null && source.length() >= 48) {
                json = ASEUtil.deEncrypt(source);
            }
            Log.i("json1 = " + json);
        }
        if (json != null && !TextUtils.isEmpty(JsonUtils.getValue(json, "ret"))) {
            try {
                final T t = JsonUtils.fromJson(json, mType);
                LoadingDialog.cancelDialogForLoading();
                if (t.getRet() == 1) {
                    if(!TextUtils.isEmpty(t.getSessionid())){
                        BaseInfo.tempPhpsessid = t.getSessionid();
                    }
                    onNext(t);
                } else {
                    onError(t.getRet(), t.getMsg(), "");
                    // onErrorData gets the builder's query string as its last argument.
                    onErrorData(t.getRet(), t.getMsg(), url, request.mParameters);
                    onErrorJavaBean(t);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogReportUtils.getDefault().errorReport(url, request.params.get("do"), json + "10000");
                onError(10000, "请求数据失败:" + request.params.get("do"), "");
                onErrorData(10000, "请求数据失败:" + request.params.get("do"), url, request.mParameters);
            }

        } else if(json != null && !TextUtils.isEmpty(JsonUtils.getValue(json, "msg"))){
            LogReportUtils.getDefault().errorReport(url, request.params.get("do"), json + "10010");
            onError(10010, JsonUtils.getValue(json, "msg"), "");
        }else {
            LogReportUtils.getDefault().errorReport(url, request.params.get("do"), json + "10011");
            onError(10011, "请求数据失败:" + request.params.get("do"), "");
        }


    }

}
