/*
 * Stand-in for the SwiftPass (swiftfintech) pay SDK's PayPlugin (the SDK can't be had).
 * No payment is made: the request is only logged, the order stays unpaid, and the pay dialog
 * stays open until the player closes it.
 */
package com.swiftfintech.pay.activity;

import android.app.Activity;
import android.util.Log;

import com.swiftfintech.pay.bean.RequestMsg;

public class PayPlugin {

    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
        Log.i("SwiftPass", "stand-in SwiftPass, not paid: order " + msg.getOutTradeNo()
                + " money " + msg.getMoney() + " token " + msg.getTokenId() + " type " + msg.getTradeType());
    }
}
