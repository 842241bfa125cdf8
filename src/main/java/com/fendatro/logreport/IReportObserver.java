package com.fendatro.logreport;

import com.fendatro.basecommonlibrary.model.HeartCallbackWraper;

/**
 * Receives the replies the reporters get back (custom messages and the like).
 */
public interface IReportObserver {
    /**
     * Called with every reply; implementations check getType themselves.
     */
    void onDataBack(HeartCallbackWraper data);
}
