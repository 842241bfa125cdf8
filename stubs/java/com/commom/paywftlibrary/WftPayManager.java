/*
 * Stand-in for the WFT pay library's manager (WeChat mini-program payment; the library can't be
 * had). No payment is made: the request is only logged, the order stays unpaid, and the pay
 * dialog stays open until the player closes it.
 */
package com.commom.paywftlibrary;

import android.app.Activity;
import android.util.Log;

import com.commom.paywftlibrary.bean.RequestParm;

public class WftPayManager {

    public WftPayManager(Activity activity) {
    }

    public void payXcx(RequestParm parm) {
        Log.i("WftPayManager", "stand-in WFT mini-program pay, not paid: app " + parm.getAppId()
                + " program " + parm.getProgramId() + " token " + parm.getTokenId());
    }
}
