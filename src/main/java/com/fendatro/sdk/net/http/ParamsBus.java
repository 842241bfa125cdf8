/*
 * Carries a request's settings between stages: a builder fills it, ASEUtil.ASEencrypt sets
 * encryptBus once encryption succeeds, and the HttpRequest constructor taking a ParamsBus copies
 * each field into the request. Getters and setters store and return the references they are given,
 * so the maps are shared with whoever passed them in.
 */
package com.fendatro.sdk.net.http;

import android.app.Activity;

import com.fendatro.sdk.net.utilss.AES;

import java.util.Map;

public class ParamsBus {
    private String url;
    private Object tag;
    private String mParameters;
    private Activity mActivity;
    private String diaMsg;
    /**
     * Null unless set, and then replaces HttpRequest's standard client default.
     */
    private String connectType;
    private boolean isShowprogressDia = false;
    /**
     * False unless setIsCrashCallback is called.
     */
    private boolean isCrashCallback;
    private Map<String, String> params;
    private Map<String, String> headers;
    private String requestId;
    /**
     * Set by ASEUtil.ASEencrypt only after a complete encryption. It must be set before the
     * HttpRequest is created, because the request copies it once.
     */
    private AES.EncryptBus encryptBus;



    public String getConnectType() {
        return connectType;
    }

    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }


    public boolean isCrashCallback() {
        return isCrashCallback;
    }

    public void setIsCrashCallback(boolean crashCallback) {
        isCrashCallback = crashCallback;
    }

    public String getDiaMsg() {
        return diaMsg;
    }

    public void setDiaMsg(String diaMsg) {
        this.diaMsg = diaMsg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * Query string of the parameters, which HttpRequest copies and Callback passes to onErrorData.
     */
    public String getmParameters() {
        return mParameters;
    }

    public void setmParameters(String mParameters) {
        this.mParameters = mParameters;
    }

    public Activity getmActivity() {
        return mActivity;
    }

    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public boolean isShowprogressDia() {
        return isShowprogressDia;
    }

    public void setShowprogressDia(boolean showprogressDia) {
        isShowprogressDia = showprogressDia;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public AES.EncryptBus getEncryptBus() {
        return encryptBus;
    }

    public void setEncryptBus(AES.EncryptBus encryptBus) {
        this.encryptBus = encryptBus;
    }
}
