/*
 * Runs a built HttpRequest through OkHttpManger, either asynchronously with an optional loading
 * dialog and callback, or synchronously returning the body. The execute overloads store the
 * callback and call doGetData; the executeSync overloads pass the callback and a log tag to
 * doGetDataSync. The timeout fields are only stored and read back through their accessors.
 */
package com.fendatro.sdk.net.http;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.fendatro.sdk.Okhttp.OkHttpManger;
import com.fendatro.sdk.Okhttp.StringCallBack;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.net.utilss.AES;
import com.fendatro.sdk.net.utilss.Base64Util;
import com.fendatro.sdk.widget.LoadingDialog;

public class RequestCall implements DialogInterface.OnCancelListener {
    private HttpRequest httpRequest;
    private com.fendatro.sdk.net.http.Callback<?> callback;
    private long readTimeOut;
    private long writeTimeOut;
    private long connTimeOut;
    private int method;


    /**
     * The dialog appears only when the request asks for it, has an activity and has a non-empty
     * message; both result paths dismiss it before logging.
     */
    public void doGetData() {
        if (httpRequest.isShowProDia && httpRequest.mActivity != null
                && !TextUtils.isEmpty(httpRequest.diaMsg)) {
            //显示带有传入message内容的加载框
            Dialog progressDia = LoadingDialog.showDialogForLoading(httpRequest.mActivity, httpRequest.diaMsg, true);
            if (null != progressDia) {
                progressDia.setOnCancelListener(this);
            }
        }
        Log.e("Async request-----url: " + httpRequest.url + "\n" + "params: " + httpRequest.mParameters);
        OkHttpManger.getInstance().postAsynBackString(httpRequest.url, method,httpRequest.connectType,
                httpRequest.mParameters, new StringCallBack() {
                    @Override
                    public void onFail(Exception e) {
                        LoadingDialog.cancelDialogForLoading();
                        Log.e("Async onFail(),url : " + httpRequest.url + " \n parameters : " + httpRequest.mParameters + "\n" + "errorMessage :" + e.getMessage() + "\n");
                        // Failures reach the callback as code 302 with the exception message and
                        // the request id; with no callback they are only logged.
                        if (callback != null)
                            callback.onFailure( 302, e.getMessage(), httpRequest.requestId);
                    }

                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.cancelDialogForLoading();
                        Log.e("Async onResponse,url : " + httpRequest.url + " \n parameters : " + httpRequest.mParameters +  "\n" + "result : " + response + "\n");
                        // The raw response, url and request go to onAfter; any decoding is left to
                        // the callback.
                        if (callback != null)
                            callback.onAfter(response, httpRequest.url, httpRequest);
                    }
                });
    }


    /**
     * Blocks the calling thread. With a callback the body goes to onAfter and "" is returned;
     * without one the body is returned, passed through ASEUtil.deEncrypt when encryptBus reports
     * success. The sync post does not pass the method field.
     */
    public String doGetDataSync(com.fendatro.sdk.net.http.Callback<?> callback, String TAG) {
        String result;
        Log.e(TAG, "sync request-----url: " + httpRequest.url + "\n" + "params: " + httpRequest.mParameters);

        result = OkHttpManger.getInstance().postSynBackString(httpRequest.url,httpRequest.connectType, httpRequest.mParameters);
        Log.e(TAG, "sync response-----url : " + httpRequest.url + " \n parameters : " + httpRequest.mParameters  + "\n");
        Log.e(TAG, "result : " + result + "\n");
        if (null != callback) {
            callback.onAfter(result, httpRequest.url , httpRequest);
            return "";
        } else {
            if(httpRequest !=null && httpRequest.encryptBus!=null && httpRequest.encryptBus.isSuccess()) {
                return ASEUtil.deEncrypt(result);
            }else {
                return result;
            }

        }
    }


    /**
     * Base64-decodes the body and AES-decrypts it with HttpConstant.key and the iv from
     * encryptBus, all read as UTF-8; any exception or an empty result returns the input unchanged.
     */
    private String AesDeCrypt(String result, HttpRequest httpRequest) {
        String decrypt = null;
        try {
            AES.initialize();
            AES mAes = new AES();
            String key = HttpConstant.key;
            String iv = httpRequest.encryptBus.getIv();
            byte[] decryptedBytes = mAes.decrypt(Base64Util.decode(result), key.getBytes("UTF-8"), iv.getBytes("UTF-8"));
            decrypt = new String(decryptedBytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(decrypt)) {
            return decrypt;
        } else {
            return result;
        }
    }

    /**
     * Registered on the loading dialog; cancelling the dialog does nothing to the request.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }

    public RequestCall(HttpRequest httpRequest, int method) {
        this.httpRequest = httpRequest;
        this.method = method;
    }

    public void execute(com.fendatro.sdk.net.http.Callback callback) {
        this.callback = callback;
        doGetData();
    }

    /**
     * Uses whatever callback an earlier execute(callback) stored, or none.
     */
    public void execute() {
        doGetData();
    }

    public String executeSync(com.fendatro.sdk.net.http.Callback<?> callback) {
        return doGetDataSync(callback, "fendatro");
    }
    public String executeSync(com.fendatro.sdk.net.http.Callback<?> callback, String TAG) {
        return doGetDataSync(callback, TAG);
    }

    public String executeSync() {
        return doGetDataSync(null, "fendatro");
    }

    public String executeSync(String TAG) {
        return doGetDataSync(null, TAG);
    }

    public long getReadTimeOut() {
        return readTimeOut;
    }

    public void setReadTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public long getWriteTimeOut() {
        return writeTimeOut;
    }

    public void setWriteTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
    }

    public long getConnTimeOut() {
        return connTimeOut;
    }

    public void setConnTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
    }
}
