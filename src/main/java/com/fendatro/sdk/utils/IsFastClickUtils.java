/*
 * Detects rapid repeated taps with two static fields shared by all callers: the previous call time
 * and a run counter. isTenClick is true from the twelfth tap of a burst with gaps under 500 ms,
 * until a slow tap or resetTenClick zeroes the count.
 */
package com.fendatro.sdk.utils;

import com.fendatro.sdk.log.Log;

public class IsFastClickUtils {

    private static int totalClick = 0;

    private static long lastClickTime = 0;

    public static boolean isFastClick(long time) {
        boolean flag = false;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < time) {
            flag = true;
        }
        lastClickTime = currentTime;
        return flag;
    }

    public static boolean isTenClick(){
        if (IsFastClickUtils.isFastClick(500)){
            totalClick = totalClick + 1;
            Log.i("totalClick = " + totalClick);
        }else{
            totalClick = 0;
            Log.i("totalClick = " + 0);
        }
        if (totalClick > 10){
            Log.i("totalClick > 10");
            return true;
        }else{
            Log.i("totalClick <= 10");
            return false;
        }

    }

    public static void resetTenClick(){
        totalClick = 0;
    }
}
