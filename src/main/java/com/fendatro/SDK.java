package com.fendatro;

import android.app.Activity;
import android.app.Application;

import com.fendatro.sdk.model.SDKUser;

/**
 * The SDK hub: holds the host application, its activity and the logged-in user.
 */
public class SDK {
    private static SDK instance;

    // Read directly by PostFormBuilder on every request.
    public Application application;
    private Activity activity;
    private SDKUser user;

    public static SDK getInstance() {
        if (instance == null) {
            synchronized (SDK.class) {
                if (instance == null) {
                    instance = new SDK();
                }
            }
        }
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Null before login and after logout.
     */
    public SDKUser getUser() {
        return user;
    }
}
