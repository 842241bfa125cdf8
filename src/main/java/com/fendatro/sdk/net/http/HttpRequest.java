/*
 * Holds one request's settings and turns them into a RequestCall. The constructors either take the
 * url, tag, maps, query string and dialog flag directly, or copy every field from a ParamsBus,
 * including the EncryptBus that Callback.onAfter checks to decide on decryption. Each constructor
 * passes a null url to Exceptions.illegalArgument after the fields are set. setMethod must come
 * before build, which hands this object and the method to RequestCall.
 */
package com.fendatro.sdk.net.http;

import android.app.Activity;

import com.fendatro.sdk.Okhttp.HttpActionParams;
import com.fendatro.sdk.net.http.utils.Exceptions;
import com.fendatro.sdk.net.utilss.AES;

import java.util.Map;

/**
 * Request parameter assembly
 */
public class HttpRequest {

    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    /**
     * Stays 0 unless setMethod is called.
     */
    protected int method;
    protected ParamsBus paramsBus;
    protected AES.EncryptBus encryptBus;
    /**
     * Query string from the builder; Callback passes it to onErrorData.
     */
    protected String mParameters;
    protected boolean isShowProDia = false;
    protected boolean isCrashCallback;
    protected Activity mActivity;
    protected String diaMsg;
    protected String requestId;
    /**
     * The ParamsBus constructor overwrites this default, with null if the bus never had a connect
     * type set.
     */
    protected String connectType = HttpActionParams.standardClient;

    protected HttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        if (url == null) {
            Exceptions.illegalArgument("url can not be null.");
        }
    }

    protected HttpRequest(String url, Object tag, Map<String, String> params, String mParameters, Map<String, String> headers) {

        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.mParameters = mParameters;
        if (url == null) {
            Exceptions.illegalArgument("url can not be null.");
        }
    }

    public HttpRequest(String url, Object tag, Map<String, String> params, String mParameters, Map<String, String> headers, boolean isShowProDia) {

        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.mParameters = mParameters;
        this.isShowProDia = isShowProDia;
        if (url == null) {
            Exceptions.illegalArgument("url can not be null.");
        }
    }


    /**
     * paramsBus must not be null, since it is read before any check.
     */
    protected HttpRequest(ParamsBus paramsBus) {
        this.paramsBus = paramsBus;
        this.mActivity = paramsBus.getmActivity();
        this.url = paramsBus.getUrl();
        this.tag = paramsBus.getTag();
        this.encryptBus = paramsBus.getEncryptBus();
        this.params = paramsBus.getParams();
        this.requestId = paramsBus.getRequestId();
        this.headers = paramsBus.getHeaders();
        this.mParameters = paramsBus.getmParameters();
        this.isShowProDia = paramsBus.isShowprogressDia();
        this.diaMsg = paramsBus.getDiaMsg();
        this.isCrashCallback = paramsBus.isCrashCallback();
        this.connectType = paramsBus.getConnectType();
        if (paramsBus.getUrl() == null) {
            Exceptions.illegalArgument("url can not be null.");
        }
    }

    public HttpRequest setMethod(int method) {
        this.method = method;
        return this;
    }


    public RequestCall build() {
        return new RequestCall(this, method);
    }
}
