/*
 * Builds GET requests fluently: setters store the url, tag, headers and dialog settings, while
 * addDo and addParams lazily fill a parameter map with common fields before adding their own.
 * build joins the parameters into a key=value query string and passes both map and string to
 * GetRequest with HttpActionParams.GetMethod. The maps are IdentityHashMaps, which compare keys by
 * reference, so two equal key strings that are distinct objects become two entries and both reach
 * the query string.
 */
package com.fendatro.sdk.net.http;

import android.app.Activity;
import android.text.TextUtils;

import com.fendatro.sdk.Okhttp.HttpActionParams;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.net.utilss.MD5;
import com.fendatro.sdk.utils.CommonUtils;
import com.fendatro.sdk.utils.SystemUtil;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * GET request building procedure
 */
//Http--Get
public class GetBuilder extends HttpRequestBuilder {


    public GetBuilder() {
    }

    public GetBuilder(String url) {
        this.url = url;
    }

    @Override
    public HttpRequestBuilder isShowprogressDia(Activity mActivity, boolean isShowprogressDia) {
        this.mActivity = mActivity;
        this.isShowprogressDia = isShowprogressDia;
        return this;
    }

    @Override
    public HttpRequestBuilder isShowprogressDia(Activity mActivity, boolean isShowprogressDia, String diaMsg) {
        this.mActivity = mActivity;
        this.isShowprogressDia = isShowprogressDia;
        this.diaMsg = diaMsg;
        return this;
    }


    @Override
    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public GetBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }


    /**
     * Replaces the map wholesale: called after addParams it drops the common fields, and called
     * before it the given map is written into without them being added, so that map must accept
     * put.
     */
    @Override
    public GetBuilder params(Map<String, String> params) {

        this.params = params;
        return this;

    }

    @Override
    public HttpRequestBuilder addParmas(Map<String, String> map) {
        return null;
    }


    /**
     * Adds the "do" parameter
     *
     * @param doMsg
     * @return
     */
    @Override
    public HttpRequestBuilder addDo(String doMsg) {
        // The first addDo or addParams call creates the common fields, which fixes time and sign
        // for this builder.
        if (params == null) {
            initParams();
        }
        params.put("do", doMsg);
        return this;
    }

    @Override
    public HttpRequestBuilder addMapParams(Map<String, String> map) {
        return null;
    }
    /**
     * Add parameters
     *
     * @param key
     * @param val
     * @return
     */
    @Override
    public GetBuilder addParams(String key, String val) {
        if (params == null) {
            initParams();
        }
        // An empty key or value is dropped without notice.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val))
            params.put(key, val);
        return this;
    }


    /**
     * sign is the MD5 of gAppKey followed by the time in seconds, so with key "abc" and time 1234
     * it is the MD5 of "abc1234". phpsessid is the session id a Callback stored from the last
     * successful reply.
     */
    private void initParams() {
        String appId = BaseInfo.gAppId;
        long time = System.currentTimeMillis() / 1000;
        String sign = MD5.getMD5String(BaseInfo.gAppKey + time);
        params = new IdentityHashMap<>();
        params.put("time", time + "");
        params.put("sign", sign);
        params.put("os", "android");
        params.put("appid", appId);
        params.put("agent_id", CommonUtils.getAgentId(BaseInfo.gContext));
        params.put("site_id", CommonUtils.getSiteId(BaseInfo.gContext));
        params.put("sdk_version", "1.4.7");
        params.put("devicebrand", SystemUtil.getDeviceBrand());
        params.put("model", SystemUtil.getSystemModel());
        params.put("system_version", SystemUtil.getSystemVersion());
        params.put("mnos", SystemUtil.getNetwordType(BaseInfo.gContext) + "");
        params.put("mtype", BaseInfo.gChannelId);
        params.put("uuid", CommonUtils.getDeviceParams(BaseInfo.gContext));
        params.put("app_version", CommonUtils.getVersion(BaseInfo.gContext));
        params.put("phpsessid", BaseInfo.tempPhpsessid);
    }


    @Override
    public GetBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @Override
    public GetBuilder addHeader(String key, String val) {
        if (headers == null) {
            // Created on first use.
            headers = new IdentityHashMap<>();
        }
        headers.put(key, val);
        return this;
    }

    @Override
    public RequestCall build() {
        String mParameters = "";
        // Without any parameters the query string stays empty.
        if (params != null) {
            mParameters = appendParams(params);
        }
        return new GetRequest(url, tag, params, mParameters, headers).setMethod(HttpActionParams.GetMethod).build();

    }

    /**
     * For the entries do→login and time→5 this gives "do=login&time=5", in the map's iteration
     * order.
     */
    private String appendParams(Map<String, String> params) {
        StringBuilder mParams = new StringBuilder();
        if (params == null || params.isEmpty()) {
            return mParams.toString();
        }
        for (String key : params.keySet()) {
            mParams.append(key)
                    .append("=")
                    .append(params.get(key))
                    .append("&");
        }
        // Drops the trailing '&'; the earlier empty check guarantees there is one.
        mParams.deleteCharAt(mParams.length() - 1);
        return mParams.toString();
    }


}
