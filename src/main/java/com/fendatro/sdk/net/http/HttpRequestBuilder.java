/*
 * Holds the request settings that concrete builders fill through chained setters before build()
 * turns them into a RequestCall. Subclasses read the protected fields directly; all start unset
 * except connectType.
 */
package com.fendatro.sdk.net.http;

import android.app.Activity;

import com.fendatro.sdk.Okhttp.HttpActionParams;

import java.util.Map;

/**
 * Base of the request builders: holds what GetBuilder and PostFormBuilder collect before build().
 */
public abstract class HttpRequestBuilder {
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected Activity mActivity;
    protected boolean isShowprogressDia;
    protected String diaMsg;
    protected boolean isEncrypt;
    // HttpRequest(ParamsBus) copies this, so it must never be null.
    protected String connectType = HttpActionParams.standardClient;
    protected String requestId;
    protected boolean isCrashCallback;

    /**
     * Each setter returns a HttpRequestBuilder so calls can chain; the subclass decides how
     * params, addParams and the other add methods combine with values set earlier.
     */
    public abstract HttpRequestBuilder url(String url);

    public abstract HttpRequestBuilder tag(Object tag);

    public abstract HttpRequestBuilder params(Map<String, String> params);

    public abstract HttpRequestBuilder addParmas(Map<String, String> params);

    public abstract HttpRequestBuilder addMapParams(Map<String, String> params);

    public abstract HttpRequestBuilder addDo(String doMsg);

    public abstract HttpRequestBuilder addParams(String key, String val);

    public abstract HttpRequestBuilder headers(Map<String, String> headers);

    public abstract HttpRequestBuilder addHeader(String key, String val);

    public abstract HttpRequestBuilder isShowprogressDia(Activity mContext, boolean isShowprogressDia);

    public abstract HttpRequestBuilder isShowprogressDia(Activity mContext, boolean isShowprogressDia, String msg);

    /**
     * Ends the chain: each subclass turns the collected fields into its own RequestCall.
     */
    public abstract RequestCall build();
}
