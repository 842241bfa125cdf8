package com.fendatro.reporter.observer;

import com.fendatro.basecommonlibrary.model.HeartCallbackWraper;

/**
 * Gets each reply the reporter thread receives, on that thread.
 */
public interface IReportObserver {
    /**
     * Runs on the reporter thread. A slow observer delays every later report.
     */
    void onDataArrived(HeartCallbackWraper wraper);
}
