/*
 * Wraps one lazily built OkHttp client with 15-second timeouts. postAsynBackString builds a GET
 * request, with the params appended as a query, or a form POST, and it delivers either the body or
 * the failure to a StringCallBack on the main thread. postSynBackString blocks the calling thread
 * and returns the body, or "" on any failure. The connectType argument is accepted but never read.
 */
package com.fendatro.sdk.Okhttp;

import android.os.Handler;
import android.os.Looper;

import com.fendatro.sdk.log.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the SDK's requests through OkHttp; callbacks come back on the main thread.
 */
public class OkHttpManger {
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static OkHttpManger mInstance;
    private OkHttpClient client;
    /**
     * Bound to the main looper, so callbacks land on the main thread whichever thread created the
     * manager.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static OkHttpManger getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpManger.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpManger();
                }
            }
        }
        return mInstance;
    }

    /**
     * The standard client, which every connect type uses (standardClient is the only one).
     */
    private synchronized OkHttpClient getClient() {
        // The client is built on first use and shared by every later request.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    private Request buildRequest(String url, int method, String params) {
        if (params == null) params = "";
        if (method == HttpActionParams.GetMethod) {
            // For example, url "a?x=1" with params "y=2" becomes "a?x=1&y=2", and "a" becomes
            // "a?y=2". The params are appended as given, so they must already be encoded.
            String getUrl = params.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + params;
            return new Request.Builder().url(getUrl).get().build();
        }
        // The params string is sent as the form body unchanged.
        return new Request.Builder().url(url).post(RequestBody.create(params, FORM)).build();
    }

    public void postAsynBackString(String url, int method, String connectType, String params, final StringCallBack callBack) {
        Request request;
        try {
            request = buildRequest(url, method, params);
        } catch (final IllegalArgumentException e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFail(e);
                }
            });
            return;
        }
        getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFail(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status is reported as a failure, for example "http 404".
                        onFailure(call, new IOException("http " + response.code()));
                        return;
                    }
                    // The body is read on OkHttp's thread, and only the resulting string is posted
                    // to the main thread.
                    final String body = response.body().string();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onResponse(body);
                        }
                    });
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    // The response is closed on every path, including the failure paths above.
                    response.close();
                }
            }
        });
    }

    public String postSynBackString(String url, String connectType, String params) {
        // try-with-resources closes the response whether or not the status is a success.
        try (Response response = getClient().newCall(buildRequest(url, HttpActionParams.PostMethod, params)).execute()) {
            if (response.isSuccessful()) {
                return response.body().string();
            }
        } catch (Exception e) {
            Log.e("postSynBackString fail: " + e.getMessage());
        }
        // A non-2xx status, an exception and an empty body all return "", so callers cannot tell
        // them apart.
        return "";
    }
}
