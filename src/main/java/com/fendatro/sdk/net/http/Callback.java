/*
 * Base of response handlers: onAfter takes the raw reply, decrypts it when the request was sent
 * encrypted, parses it into mType and routes it. A ret of 1 is success: a non-empty session id is
 * kept in BaseInfo.tempPhpsessid, which GetBuilder sends as phpsessid on later requests, and
 * onNext gets the bean. Other ret values, unparsable replies and replies without ret go to onError
 * with the server's code or 10000, 10010 or 10011, and each such case is also sent to
 * LogReportUtils.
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

/**
 * Scuess Data Analysis
 *
 * @param <T>
 */
public abstract class Callback<T extends BaseData> {

    /**
     * Javabean Type
     */
    protected Type mType;

    public Type getmType() {
        return mType;
    }

    /**
     * The type must describe T, since JsonUtils.fromJson parses the reply into it and the result
     * is used as T.
     */
    public Callback(Type type) {
        this.mType = type;
    }

    /**
     * onFailure May include error data and network generated exception information
     */
    public void onFailure(int ret, String msg, String jsonData) {
        // Network failures take the same path as server errors, with the json data passed on
        // unchanged.
        onError(ret, msg, jsonData);
    }

    public void onAfter(String json, String url, HttpRequest request) {
        // encryptBus is set only when ASEUtil.ASEencrypt finished and marked the ParamsBus the
        // request was built from.
        if (request.encryptBus != null && request.encryptBus.isSuccess()) {
            UserInfo userInfo = JsonUtils.fromJson(json, UserInfo.class);
            String source = userInfo == null ? null : userInfo.getUser_info();
            Log.i("userInfo = " + source);
            // An answer without a whole envelope (no user_info, or shorter than iv + md5) is read
            // as it came, so the server's error reaches onError.
            if (source != null && source.length() >= 48) {
                json = ASEUtil.deEncrypt(source);
            }
            Log.i("url = " + url);
            Log.i("do = " + request.params.get("do"));
            Log.i("json1 = " + json);
        }
        // A reply is parsed only if it has a non-empty ret value.
        if (json != null && !TextUtils.isEmpty(JsonUtils.getValue(json, "ret"))) {
            try {
                final T t = JsonUtils.fromJson(json, mType);
                LoadingDialog.cancelDialogForLoading();
                if (t.getRet() == 1) {
                    if(!TextUtils.isEmpty(t.getSessionid())){
                        BaseInfo.tempPhpsessid = t.getSessionid();
                    }
                    // onNext runs inside the try, so an exception thrown by it is also reported as
                    // code 10000.
                    onNext(t);
                } else {
                    LogReportUtils.getDefault().errorReport(url, request.params.get("do"), json);
                    onError(t.getRet(), t.getMsg(), "");
                    // mParameters is the query string built by the request builder, passed in the
                    // slot onErrorData names json.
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

    public void onAfter(String json) {

    }

    public void inProgress(float progress) {

    }


    protected abstract void onNext(T t);

    protected abstract void onError(int ret, String status_msg, String data);

    protected void onErrorJavaBean(T t) {

    }

    public void onErrorData(int ret, String status_msg, String url, String json) {

    }

}
