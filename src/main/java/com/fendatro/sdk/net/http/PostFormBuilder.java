/*
 * Collects the parameters of a POST request into a map, serializes them, and packs the result with
 * the url, headers and UI options into a ParamsBus that becomes a PostFormRequest. The first call
 * that adds a parameter fills the map through initParams with a timestamp, an MD5 sign, and
 * device, app and user fields, so later adds land on top of those defaults; params() instead
 * replaces the whole map. URLs get a request_id, and through url() also a trace_id, and a
 * request_id already in a URL is copied into requestId. build() turns the map into either a
 * URL-encoded form body or, when isEncrypt is set, a JSON string that is encrypted and sent as
 * special_info.
 */
package com.fendatro.sdk.net.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fendatro.SDK;
import com.fendatro.sdk.Okhttp.HttpActionParams;
import com.fendatro.sdk.net.service.BaseService;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.net.utilss.MD5;
import com.fendatro.sdk.utils.CommonUtils;
import com.fendatro.sdk.utils.GetSingInfoUtils;
import com.fendatro.sdk.utils.HardWareUtils;
import com.fendatro.sdk.utils.MobileInfoUtil;
import com.fendatro.sdk.utils.SPUtils;
import com.fendatro.sdk.utils.SystemUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PostFormBuilder extends HttpRequestBuilder{

    /**
     * Files handed to PostFormRequest in build; each FileInput carries the form key, the file name
     * and the file.
     */
    private List<FileInput> files = new ArrayList<>();
    /**
     * Loading-dialog text, passed to ParamsBus as the dialog message; only the three-argument
     * isShowprogressDia replaces it.
     */
    private String msg = "加载中...";
    private ParamsBus paramsBus;
    /**
     * Seconds timestamp taken in initParams and stays 0 until that runs; useCommMd5keyToSign signs
     * with this same value so the sent "time" and "sign" stay paired.
     */
    long time = 0;
    /**
     * Serialized body made by build: either the form string, or "special_info=" followed by the
     * encrypted JSON.
     */
    private String mParameters;


    public PostFormBuilder() {
    }

    /**
     * Unlike url(), the constructors add only a request_id and no trace_id; separateRequestId runs
     * first so an id already present in the URL is kept in requestId.
     */
    public PostFormBuilder(String url) {
        separateRequestId(url);
        this.url = addRequestId(url);
    }

    /**
     * isEncrypt makes build serialize the params as JSON and encrypt them instead of form-encoding
     * them.
     */
    public PostFormBuilder(String url, boolean isEncrypt) {
        separateRequestId(url);
        this.url = addRequestId(url);
        this.isEncrypt = isEncrypt;
    }

    public static class FileInput {
        public String key;
        public String filename;
        public File file;

        public FileInput(String name, String filename, File file) {
            this.key = name;
            this.filename = filename;
            this.file = file;
        }

    }

    @Override
    public PostFormBuilder url(String url) {
        separateRequestId(url);
        this.url = addTraceId(addRequestId(url));
        return this;
    }

    @Override
    public PostFormBuilder addMapParams(Map<String, String> params) {
        // initParams runs before the merge so caller values sit next to the defaults; as the map
        // is an IdentityHashMap, a caller key equal to a default key replaces it only if it is the
        // same String instance, such as the same literal, otherwise a second entry is added.
        if (this.params == null) {
            initParams();
        }
        this.params.putAll(params);
        return this;
    }

    @Override
    public PostFormBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public PostFormBuilder params(Map<String, String> params) {
        // Replaces the whole map, so none of the default fields are added; later adders see a
        // non-null map and skip initParams.
        this.params = params;
        return this;
    }

    @Override
    public HttpRequestBuilder addDo(String doMsg) {
        if (this.params == null) {
            initParams();
        }
        // A null or empty doMsg leaves the map without a "do" entry.
        if (!TextUtils.isEmpty(doMsg)) {
            this.params.put("do", doMsg);
        }
        return this;
    }

    /**
     * Builds a fresh IdentityHashMap of common fields, taking the context from BaseInfo.gContext
     * or else the SDK application. The sign is the MD5 of the app key followed by the seconds
     * timestamp, e.g. key "k" and time 100 hash the string "k100".
     */
    private void initParams() {
        Context mContext = BaseInfo.gContext;
        if (mContext == null)  mContext = SDK.getInstance().application;
        String appId = BaseInfo.gAppId;
        time = System.currentTimeMillis() / 1000;
        String sign = MD5.getMD5String(BaseInfo.gAppKey + time);
        params = new IdentityHashMap<>();
        params.put("time", time + "");
        // 签名：appKey与时间戳拼接后MD5
        params.put("sign", sign);
        // 操作系统
        params.put("os", "android");
        // Read separately from time, so it can be slightly later than time multiplied by 1000.
        params.put("millisecond", String.valueOf(System.currentTimeMillis()));
        params.put("appid", appId);
        params.put("agent_id", CommonUtils.getAgentId(mContext));
        params.put("site_id", CommonUtils.getSiteId(mContext));
        // 游戏SDK版本号
        params.put("version", "1.4.7");
        // 游戏SDK版本号
        params.put("sdk_version", "1.4.7");
        // 设备品牌
        params.put("devicebrand", SystemUtil.getDeviceBrand());
        // 设备型号
        params.put("model", SystemUtil.getSystemModel());
        // 系统版本
        params.put("system_version", SystemUtil.getSystemVersion());
        // 移动网络运营商类型
        params.put("mnos", SystemUtil.getNetwordType(mContext) + "");
        // 渠道id
        params.put("mtype", BaseInfo.gChannelId);
        // 获取唯一标识
        params.put("uuid", CommonUtils.getDeviceParams(mContext));
        // 获取OAid
        params.put("oaid", BaseInfo.gOAId);
        // 游戏版本号
        params.put("app_version", CommonUtils.getVersion(mContext));
        // sdk版本号
        params.put("sdk_version_code", CommonUtils.getSdkVersionInt());
        // 游戏版本号
        params.put("game_version_code", CommonUtils.getVersionInt(mContext));
        // token
        params.put("phpsessid", BaseInfo.tempPhpsessid);
        // 游戏签名信息
        params.put("signatureMD5", GetSingInfoUtils.signatureMD5(mContext));
        params.put("signatureSHA1", GetSingInfoUtils.signatureSHA1(mContext));
        params.put("signatureSHA256", GetSingInfoUtils.signatureSHA256(mContext));

        // CPU架构
        params.put("cpu", HardWareUtils.getCPU());
        // 内存
        params.put("memory", MobileInfoUtil.getRamTotalMemory());
        // 剩余内存
        params.put("remain_memory", MobileInfoUtil.getRamAvailableMemory(mContext));
        params.put("cpu_name", MobileInfoUtil.getCpuHardWare());
        // cpu最大频率
        params.put("cpu_max_frequency", MobileInfoUtil.getCpuMaxFrep());
        params.put("cpu_count", MobileInfoUtil.getCpuCores() + "");
        // 磁盘总大小
        params.put("disk_size", MobileInfoUtil.getRomTotalMemory());
        // 剩余磁盘空间
        params.put("remain_disk_size", MobileInfoUtil.getRomAvailableMemory());
        // 设备分辨率
        params.put("resolution", MobileInfoUtil.getScreenResolution(mContext));

        //应用包名
        params.put("p_name", SDK.getInstance().application.getPackageName());
        params.put("s_info", BaseInfo.gDes);
        // is_no_auth is "0" only when the stored FIRST preference equals "first"; a missing or any
        // other value gives "1".
        String first = (String) SPUtils.get(mContext, "FIRST", "");
        String no_auth = "1";
        if (!TextUtils.isEmpty(first) && first.equals("first")) {
            no_auth = "0";
        }

        params.put("is_no_auth", no_auth);
        // user_id and user_name are added only when getUser returns a user.
        if (SDK.getInstance().getUser() != null) {
            params.put("user_id", SDK.getInstance().getUser().getUserID() + "");
            params.put("user_name", SDK.getInstance().getUser().getUsername());
        }
    }

    @Override
    public HttpRequestBuilder addParmas(Map<String, String> params) {
        if (this.params == null) {
            initParams();
        }
        this.params.putAll(params);
        return this;
    }
    /**
     * Removes every key equal to the given one, whatever its instance, then puts the new pair, so
     * exactly one entry for that key remains afterwards.
     */
    public HttpRequestBuilder overWrite(String key, String value) {
        if (this.params == null) {
            initParams();
        }
        // The map compares keys by identity, so an equal key built at runtime is found by equals.
        Iterator<String> keys = this.params.keySet().iterator();
        while (keys.hasNext()) {
            if (keys.next().equals(key)) {
                keys.remove();
            }
        }
        this.params.put(key,value);
        return this;
    }

    /**
     * Replaces the sign with the MD5 of a fixed key and the stored time; the put overwrites the
     * earlier "sign" entry because both use the same interned literal as key.
     */
    public PostFormBuilder useCommMd5keyToSign(){
        if (this.params == null) {
            initParams();
        }
        // 使用公共密钥重新签名
        String key = "COMMON_MD5_KEY_PLACEHOLDER";
        String sign = MD5.getMD5String(key + this.time);
        this.params.put("sign", sign);
        return this;
    }

    @Override
    public PostFormBuilder addParams(String key, String val) {
        if (this.params == null) {
            initParams();
        }
        // Pairs with a null or empty key or value are dropped silently, unlike addMapParams, which
        // copies everything.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val))
            params.put(key, val);
        return this;
    }
    /**
     * Stored on the builder and copied into ParamsBus by build.
     */
    public PostFormBuilder connectType(String style) {
        this.connectType = style;
        return this;
    }

    /**
     * Sets the activity shared with the progress dialog; a later isShowprogressDia call overwrites
     * mActivity.
     */
    public PostFormBuilder isCrashCallback(Activity mContext, boolean isCrashCallback) {
        this.mActivity = mContext;
        this.isCrashCallback = isCrashCallback;
        return this;
    }


    @Override
    public PostFormBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /**
     * Creates an IdentityHashMap on first use, so two different String instances of the same
     * header name both stay.
     */
    @Override
    public PostFormBuilder addHeader(String key, String val) {
        if (this.headers == null) {
            headers = new IdentityHashMap<>();
        }
        headers.put(key, val);
        return this;
    }

    @Override
    public RequestCall build() {
        // Without any params call, mParameters keeps its prior value, null for a new builder.
        if (params != null) {
            if (isEncrypt){
                mParameters = appendParamsToJson(params);
            }else {
                mParameters = appendParams(url, params);
            }

        }

        // The bus is filled before the encryption step because ASEencrypt receives it.
        paramsBus = new ParamsBus();
        paramsBus.setUrl(url);
        paramsBus.setmActivity(mActivity);
        paramsBus.setTag(tag);
        paramsBus.setRequestId(requestId);
        paramsBus.setParams(params);
        paramsBus.setHeaders(headers);
        paramsBus.setConnectType(connectType);
        paramsBus.setIsCrashCallback(isCrashCallback);
        paramsBus.setShowprogressDia(isShowprogressDia);
        paramsBus.setDiaMsg(msg);

        // The encrypted body goes out as a single form field, e.g. special_info=<ciphertext>.
        if (isEncrypt) {
            mParameters = ASEUtil.ASEencrypt(mParameters, paramsBus);
            mParameters = "special_info" + "=" + mParameters;
        }

        // Set after encryption so the bus carries the final body.
        paramsBus.setmParameters(mParameters);

        return new PostFormRequest(paramsBus, files).setMethod(HttpActionParams.PostMethod).build();
    }

    /**
     * Each key is read back with get on the same map, so every instance gets its own value;
     * JSONObject.put replaces equal names, so of several equal keys only one survives, decided by
     * iteration order.
     */
    private String appendParamsToJson(Map<String, String> params) {
        JSONObject jsonObject = new JSONObject();
        for (String key : params.keySet()) {
            try {
                jsonObject.put(key, params.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    /**
     * Example: {a="1 2", b="x&y"} gives "a=1+2&b=x%26y" in the map's iteration order; only values
     * are encoded, not keys.
     */
    private String appendParams(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                try {
                    // Form values are URL-encoded (a null one is sent as "null", as before).
                    sb.append(key).append("=").append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8")).append("&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // 去掉末尾多余的"&"
        if (sb.length() > 0) {
            sb = sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }




    @Override
    public HttpRequestBuilder isShowprogressDia(Activity mContext, boolean isShowprogressDia) {
        this.isShowprogressDia = isShowprogressDia;
        this.mActivity = mContext;
        return this;
    }

    @Override
    public HttpRequestBuilder isShowprogressDia(Activity mContext, boolean isShowprogressDia, String msg) {
        this.isShowprogressDia = isShowprogressDia;
        this.mActivity = mContext;
        this.msg = msg;
        return this;
    }

    /**
     * The id is the MD5 of the app key, the current milliseconds and a random number below 65535,
     * so repeated calls give different ids. If the URL already contains request_id it is returned
     * unchanged and requestId keeps what separateRequestId set.
     */
    public String addRequestId(String url) {
        if (!TextUtils.isEmpty(url)) {
            long time = System.currentTimeMillis();
            StringBuilder sb = new StringBuilder(url);
            String id = MD5.getMD5String(BaseInfo.gAppKey + time + new Random().nextInt(65535));

            if (!url.contains("request_id")) {
                if (url.contains("?")) {
                    sb.append("&request_id=").append(id);
                } else {
                    sb.append("?request_id=").append(id);
                }
                this.requestId = id;
            }
            return sb.toString();
        }
        return url;
    }

    /**
     * Appends BaseService.getTrace_id() unless the URL already contains trace_id, choosing "?" or
     * "&" the same way addRequestId does.
     */
    public String addTraceId(String url) {
        if (!TextUtils.isEmpty(url)) {
            StringBuilder sb = new StringBuilder(url);
            if (!url.contains("trace_id")) {
                if (url.contains("?")) {
                    sb.append("&trace_id=" + BaseService.getTrace_id());
                } else {
                    sb.append("?trace_id=" + BaseService.getTrace_id());
                }
            }
            return sb.toString();
        }
        return url;
    }


    /**
     * Takes the text between "request_id=" and the next "&", e.g. "a?request_id=abc&b=1" gives
     * "abc".
     */
    private void separateRequestId(String url) {
        if (url.contains("request_id")) {
            requestId = url.split("request_id=")[1].split("&")[0];
        }
    }

}
