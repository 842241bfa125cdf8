/*
 * Singleton that initializes the reporter once: check validates the arguments, stores the
 * configuration and the application context, starts a ThreadWorker and reports success. The other
 * classes read the worker and configuration from here, so they need check to have succeeded first.
 */
package com.fendatro.reporter;

import android.app.Application;
import android.content.Context;

import com.fendatro.reporter.async.ThreadWorker;
import com.fendatro.reporter.util.Logger;
import com.fendatro.reporter.util.ReportUtil;

public class TaskMaker {

    static TaskMaker instance;

    Application application;

    boolean isInitEd;

    private ReportAssemble reportAssemble;

    private ThreadWorker mWork;


    public static TaskMaker getInstance() {

        if (instance == null) {
            instance = new TaskMaker();
        }

        return instance;
    }

    public Application getApplication() {
        return this.application;
    }

    public boolean isInitEd() {
        return this.isInitEd;
    }

    public void setInitEd(boolean initEd) {
        this.isInitEd = initEd;
    }

    public ThreadWorker getThreadWork() {
        return this.mWork;
    }

    public ReportAssemble getReportAssemble() {
        return reportAssemble;
    }

    public void check(Context context, ReportAssemble reportAssemble, InitCallback initCallback) {
        // A repeated call only logs, so the first configuration and worker stay in place.
        if (isInitEd) {
            Logger.e("init twice!");
            return;
        }
        // With a null argument only the error is logged, leaving isInitEd false and the callback
        // uncalled, so init may be tried again.
        if (context == null
                || reportAssemble == null) {
            Logger.e(new RuntimeException("Params are null!"));
        } else {
            // Missing permissions are only logged; initialization continues below either way.
            boolean permissionInternet = ReportUtil.isPermissionGroupRequested(context, ReportUtil.INTERNET);
            if (!permissionInternet) {
                Logger.e("internet permission group is required!");
            } else {
                boolean permissionGroupRequested = ReportUtil.isPermissionGroupRequested(context);
                if (!permissionGroupRequested) {
                    Logger.e("PermissionGroup is required!");
                }
            }

            this.reportAssemble = reportAssemble;
            this.isInitEd = true;
            this.application = (Application) context.getApplicationContext();
            this.mWork = new ThreadWorker(reportAssemble);
            this.mWork.start();
            if (initCallback != null) {
                initCallback.onSuccess();
            }
        }

    }

    public interface InitCallback {
        void onSuccess();
    }
}
