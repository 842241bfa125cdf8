/*
 * Stand-in for the Alipay SDK's PayTask (the Alipay SDK can't be had). No payment is made:
 * pay() answers at once with Alipay's "user cancelled" result (resultStatus 6001), unless a test
 * has set another answer with setResult.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    /** Alipay's answer when the user leaves the payment: no money moved. */
    public static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";

    private static volatile String result;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the answer of the next pay() calls; null restores the unpaid answer.
     */
    public static void setResult(String answer) {
        result = answer;
    }

    public String pay(String orderInfo, boolean showLoading) {
        Log.i("PayTask", "stand-in Alipay, not paid: " + orderInfo);
        String answer = result;
        return answer == null ? UNPAID : answer;
    }
}
