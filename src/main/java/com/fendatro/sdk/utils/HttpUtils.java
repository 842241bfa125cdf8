/*
 * Hands out PostFormBuilder objects, one method per request type, each built around an endpoint
 * address read from BaseService at call time, or around a caller-supplied URL for the heartbeat
 * and ysdk requests. Every method returns a new builder, so no builder is shared between requests.
 * The singleton holds no fields beyond its own instance.
 */
package com.fendatro.sdk.utils;

import com.fendatro.sdk.net.http.PostFormBuilder;
import com.fendatro.sdk.net.service.BaseService;

public class HttpUtils {

    public static HttpUtils mInstance;
    public HttpUtils () {

    }
    /**
     * 获取单例
     */
    public  static HttpUtils getInstance () {
        // Double-checked lazy creation: the outer test skips locking once the instance exists, and
        // the inner test stops a second thread that also saw null from creating another instance.
        if (mInstance == null) {
            synchronized (HttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new HttpUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * Post 请求
     *
     */
    public PostFormBuilder post () {
        // The only builder made with no address argument.
        return new PostFormBuilder();
    }

    /**
     * 获取网络请求地址
     */
    public PostFormBuilder postBASE_URL(){
        // The base address, login, report, third-party login, JH, pay, pay change, error log and
        // both ysdk builders pass true as a second constructor argument; the others use the
        // single-argument form.
        return new PostFormBuilder(BaseService.getURL_ADDRESSES(),true);
    }


    /**
     * 头条上报成功请求
     */
    public PostFormBuilder postTOUTIAOREPORT_SUC_URL(){
        return new PostFormBuilder(BaseService.getURL_TOUTIAOREPORT_SUC());
    }

    /**
     * 登录请求
     */
    public PostFormBuilder postLOGIN_URL(){
        return new PostFormBuilder(BaseService.getURL_LOGIN(),true);
    }

    /**
     * 上报接口
     */
    public PostFormBuilder postREPORT_URL(){
        return new PostFormBuilder(BaseService.getURL_REPORT(),true);
    }

    /**
     * 三方登陆接口
     */
    public PostFormBuilder postTHIRD_LOGIN_URL(){
        return new PostFormBuilder(BaseService.getTHIRD_LOGIN(),true);
    }


    public PostFormBuilder postJH_URL(){
        return new PostFormBuilder(BaseService.getURL_TJ(),true);
    }

    /**
     * sdk支付接口上数据
     */
    public PostFormBuilder postPay_URL(){
        return new PostFormBuilder(BaseService.getURL_PAY(),true);
    }

    /**
     * sdk 支付变更接口上传数据
     */
    public PostFormBuilder postPayChange_URL(){
        return new PostFormBuilder(BaseService.getURL_PAY_CHANGE(),true);
    }

    /**
     * 获取模拟器
     */
    public PostFormBuilder postEMULATOR_URL(){
        return new PostFormBuilder(BaseService.getURL_EMULATOR());
    }

    /**
     * 获取事件追踪请求地址
     */
    public PostFormBuilder postEvent_TRACE_URL(){
        return new PostFormBuilder(BaseService.getURL_EVENT_TRACE());
    }

    /**
     * uc注册成功上报
     */
    public PostFormBuilder postSDK_UP_REGISTER_DATA_UC_URL(){
        return new PostFormBuilder(BaseService.getSDK_UP_REGISTER_DATA_UC());
    }
    /**
     * uc支付成功上报
     */
    public PostFormBuilder postSDK_UP_PAY_DATA_UC_URL(){
        return new PostFormBuilder(BaseService.getSDK_UP_PAY_DATA_UC());
    }

    /**
     * uc上报日志接口
     */
    public PostFormBuilder postUCREPORT_SUC_URL(){
        return new PostFormBuilder(BaseService.getURL_UCREPORT_SUC());
    }


    /**
     * gdt广点推上报
     */
    public PostFormBuilder postSDK_UP_DATA_GDT_URL(){
        return new PostFormBuilder(BaseService.getSDK_UP_DATA_GDT());
    }
    /**
     * gdt上报成功请求
     */
    public PostFormBuilder postGDTREPORT_SUC_URL(){
        return new PostFormBuilder(BaseService.getURL_GDTREPORT_SUC());
    }


    /**
     * 头条上报
     */
    public PostFormBuilder postSDK_UP_DATA_TOUTIAO_URL(){
        return new PostFormBuilder(BaseService.getSDK_UP_DATA_TOUTIAO());
    }

    /**
     * 错误日志上传
     */
    public PostFormBuilder postERRORLOG_URL(){
        return new PostFormBuilder(BaseService.getURL_ERRORLOG(),true);
    }

    /**
     * 心跳请求
     */
    public PostFormBuilder postHEART_URL(String url){
        // The heartbeat address comes from the caller, not BaseService, and uses the
        // single-argument form.
        return new PostFormBuilder(url);
    }

    /**
     * ysdk余额请求
     */
    public PostFormBuilder postYsdkBanance_URL(String url){
        // Both ysdk builders take their URL from the caller.
        return new PostFormBuilder(url,true);
    }

    /**
     * ysdk回调上报
     */
    public PostFormBuilder postYsdkCallback_URL(String url){
        return new PostFormBuilder(url, true);
    }

    /**
     * app各种id信息上报
     */
    public PostFormBuilder postAPPINFOS_URL(){
        return new PostFormBuilder(BaseService.getURL_APPINFO());
    }
}
