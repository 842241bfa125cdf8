/*
 * A lazily created singleton that passes crash handling to the ZDCrash library. init builds a
 * CrashConfig with logging on, a fixed platform code and a fixed SDK version string, then hands it
 * to ZDCrash along with the Application. report and setOaid call straight through to the same
 * ZDCrash instance.
 */
package com.fendatro.sdk.utils.crash;

import android.app.Application;

import com.zeda.crash.CrashConfig;
import com.zeda.crash.ZDCrash;

public class CrashUtil {

    private static CrashUtil mInstance;

    public static CrashUtil getInstance() {
        if (mInstance == null)
            mInstance = new CrashUtil();
        return mInstance;
    }

    /**
     * Crash 捕捉
     * @param application
     */
    public void init(Application application) {

        CrashConfig config = new CrashConfig.Builder()
                .showLog(true)
                .setPlatform(3)
                .setSdkVersion("1.4.7")
                .build();
        ZDCrash.getInstance().init(application,config);
    }

    public void report() {
        ZDCrash.getInstance().reportCrash() ;
    }

    public void setOaid(String oaid) {
        ZDCrash.getInstance().setOaid(oaid);
    }

}
