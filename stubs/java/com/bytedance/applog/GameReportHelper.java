// Stand-in for com.bytedance.applog.GameReportHelper of ByteDance's AppLog analytics SDK, which
// can't be had here. It sends nothing: each event is logged and recorded in REPORTED.
package com.bytedance.applog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game conversion events (register, purchase, check-out).
 */
public class GameReportHelper {
    /**
     * Every event reported, in order, as "name arg1 arg2 ...", e.g. "register fendatro true".
     */
    public static final List<String> REPORTED = Collections.synchronizedList(new ArrayList<String>());

    public static void onEventRegister(String method, boolean isSuccess) {
        record("register", method, isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        record("purchase", contentType, contentName, contentId, contentNumber, paymentChannel, currency, isSuccess,
                currencyAmount);
    }

    public static void onEventCheckOut(String contentType, String contentName, String contentId, int contentNumber,
                                       boolean isVirtualCurrency, String virtualCurrency, String currency,
                                       boolean isSuccess, int currencyAmount) {
        record("checkout", contentType, contentName, contentId, contentNumber, isVirtualCurrency, virtualCurrency,
                currency, isSuccess, currencyAmount);
    }

    private static void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name);
        for (Object arg : args) {
            sb.append(' ').append(arg);
        }
        REPORTED.add(sb.toString());
        AppLog.log(sb.toString());
    }
}
