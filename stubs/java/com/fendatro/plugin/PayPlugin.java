/*
 * Stand-in for the channel billing bridge (com.fendatro.plugin.PayPlugin hands a payment to a
 * channel's billing SDK, which can't be had). No payment is made: every payment is reported to
 * the game as failed (11), so the game is not left waiting.
 */
package com.fendatro.plugin;

import com.fendatro.PayParams;
import com.fendatro.SDK;
import com.fendatro.sdk.log.Log;

public class PayPlugin {

    private static PayPlugin instance;

    public static PayPlugin getInstance() {
        if (instance == null) {
            instance = new PayPlugin();
        }
        return instance;
    }

    public void pay(PayParams params) {
        Log.i("stand-in channel billing, not paid: order " + (params == null ? null : params.getOrderID()));
        SDK.getInstance().onResult(11, "no pay channel");
    }
}
