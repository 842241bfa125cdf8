/*
 * Turns a server error into a toast and then passes the same values to onErrorAfterToast, which
 * subclasses override; success handling stays with Callback.
 */
package com.fendatro.sdk.net.http;

import android.content.Context;
import android.text.TextUtils;

import com.fendatro.SDK;
import com.fendatro.sdk.model.BaseData;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.statistics.util.ToastUtils;

import java.lang.reflect.Type;

/**
 * Callback that shows the server's error message as a toast before onErrorAfterToast.
 */
public abstract class CallBackAdapter<T extends BaseData> extends Callback<T> {

    public CallBackAdapter(Type type) {
        super(type);
    }

    @Override
    protected void onError(int ret, String msg, String data) {
        if (!TextUtils.isEmpty(msg)) {
            // Picks the first non-null context: BaseInfo.gContext, then the SDK activity, then the
            // application; with none the toast is skipped but onErrorAfterToast still runs.
            Context context = BaseInfo.gContext != null ? BaseInfo.gContext : SDK.getInstance().getActivity();
            if (context == null) context = SDK.getInstance().getApplication();
            if (context != null) {
                ToastUtils.toastShow(context, msg);
            }
        }
        onErrorAfterToast(ret, msg, data);
    }

    protected void onErrorAfterToast(int code, String msg, String detail) {
    }
}
