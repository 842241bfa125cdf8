/*
 * Lazily created singleton that holds an Application, an initialization flag, a ReportAssemble
 * configuration and a ThreadWorker, handing each out through a getter; only the flag has a setter.
 */
package com.fendatro.reporter;

import android.app.Application;

import com.fendatro.reporter.async.ThreadWorker;

public class CustomerMsgCenterTaskMaker {
    private static CustomerMsgCenterTaskMaker instance;

    Application application;

    boolean isInitEd;

    private ReportAssemble reportAssemble;

    private ThreadWorker mWork;

    /**
     * Synchronized, so two threads making the first call cannot each create an instance.
     */
    public static synchronized CustomerMsgCenterTaskMaker getInstance() {

        if (instance == null) {
            instance = new CustomerMsgCenterTaskMaker();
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
}
