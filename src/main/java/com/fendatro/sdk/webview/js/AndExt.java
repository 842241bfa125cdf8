package com.fendatro.sdk.webview.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.fendatro.TicketData;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.utils.JsonUtils;

/**
 * The "AndExt" bridge of VerifyWebDialog: the human-verification page calls
 * window.AndExt.checkVerifyResult('{"csession_id":"…","sig":"…","token":"…"}') once it is passed.
 */
public class AndExt {

    private Activity mActivity;
    private CheckVerifyListner mListener;

    public AndExt(Activity activity, CheckVerifyListner listener) {
        this.mActivity = activity;
        this.mListener = listener;
    }

    /**
     * JS calls arrive on a WebView thread; the listener dismisses a fragment, so it is run on the
     * UI thread.
     */
    @JavascriptInterface
    public void checkVerifyResult(String json) {
        Log.i("checkVerifyResult " + json);
        final TicketData ticketData = JsonUtils.fromJson(json, TicketData.class);
        if (ticketData == null || mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onCheckVerifyResult(ticketData);
                }
            }
        });
    }

    public interface CheckVerifyListner {
        void onCheckVerifyResult(TicketData ticketData);
    }
}
