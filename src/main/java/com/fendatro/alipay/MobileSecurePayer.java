package com.fendatro.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.fendatro.demo.eventbus.PayResultEvent;
import de.greenrobot.event.EventBus;

public class MobileSecurePayer {

    /**
     * 固定标签
     */
    static String TAG = "MobileSecurePayer";

    PayTask alipay = null;

    /**
     * pay interface
     *
     * @param strOrderInfo 订单信息
     * @param activity     activity context
     * @return true
     */
    public boolean pay(final String strOrderInfo, final Activity activity) {

        this.alipay = new PayTask(activity);

        // do pay
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String strRet = alipay.pay(strOrderInfo, true);

                    // check result
                    try {
                        String resultStatus = strRet.substring(strRet.indexOf("resultStatus=") + "resultStatus={".length(), strRet.indexOf("};memo="));
                        ResultChecker resultChecker = new ResultChecker(strRet);
                        int retVal = resultChecker.checkSign();
                        // 1 means the signature check failed
                        if (retVal == 1) {
                            onFail();
                        } else {
                            if (resultStatus.equals("9000")) {
                                onSuccess();
                            } else {
                                if (resultStatus.equals("6001")) {
                                    onCancel();
                                } else {
                                    onFail();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFail();
                }
            }
        }).start();
        return true;
    }

    /**
     * 支付成功后的反调
     */
    public void onSuccess() {
        //pay result
        EventBus.getDefault().post(new PayResultEvent(10, "pay success"));
    }

    /**
     * 支付失败的反调
     */
    public void onFail() {
        //fail
        EventBus.getDefault().post(new PayResultEvent(11, "pay fail"));
    }

    /**
     * 支付取消的反调
     */
    public void onCancel() {
        EventBus.getDefault().post(new PayResultEvent(33, "pay cancel"));
    }

}
