package com.fendatro.connect;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fendatro.PayParams;
import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.WebPayPayquery;
import com.fendatro.sdk.net.http.CallBackAdapter;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Re-checks an order some time after the pay dialog gave up on it (failed, cancelled or unpaid),
 * and sends the pay report if it was paid after all. The game gets no second result.
 */
public class QueryWorker {

    /**
     * Re-checks start on the main thread; the request itself goes through HttpUtils.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // One pending re-check per key; a later cummit for the same key replaces it.
    private final Map<Integer, Runnable> pending = new HashMap<>();

    /**
     * Queues a re-check of the order in payParamsJson (a PayParams as JSON) after delayMs.
     */
    public synchronized void cummit(final int key, final String payParamsJson, long delayMs) {
        // The earlier task is taken off the handler before the new one is queued, so only one runs
        // per key.
        Runnable old = pending.remove(key);
        if (old != null) {
            handler.removeCallbacks(old);
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (QueryWorker.this) {
                    // Removes only its own entry, so a newer task queued under the same key stays
                    // pending.
                    if (pending.get(key) == this) {
                        pending.remove(key);
                    }
                }
                // The JSON is parsed only when the task runs. A null order or an empty order id
                // ends the check.
                query(JsonUtils.fromJson(payParamsJson, PayParams.class));
            }
        };
        pending.put(key, task);
        // delayMs counts from now; e.g. 30000 re-checks the order half a minute later.
        handler.postDelayed(task, delayMs);
    }

    private void query(final PayParams params) {
        if (params == null || TextUtils.isEmpty(params.getOrderID())) {
            return;
        }
        HttpUtils.getInstance()
                .postPay_URL()
                .addParams("op", "Payquery")
                .addParams("oi", params.getOrderID())
                .addParams("gmi", BaseInfo.gAppId)
                .build()
                .execute(new CallBackAdapter<WebPayPayquery>(WebPayPayquery.class) {
                    @Override
                    protected void onNext(WebPayPayquery result) {
                        // Only info.success equal to "1" counts as paid. A missing info is treated
                        // as still unpaid.
                        if (result.getInfo() != null && "1".equals(result.getInfo().getSuccess())) {
                            Log.i("order " + params.getOrderID() + " paid on re-check");
                            // Sent as a successful pay report with the current channel; the game
                            // callback is not called again.
                            LogReportUtils.getDefault().onPayReport(params, BaseInfo.gChannelId, true);
                        } else {
                            Log.i("order " + params.getOrderID() + " still unpaid on re-check");
                        }
                    }
                });
    }
}
