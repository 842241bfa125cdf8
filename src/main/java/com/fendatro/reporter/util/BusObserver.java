package com.fendatro.reporter.util;

import com.fendatro.basecommonlibrary.model.HeartCallbackWraper;
import com.fendatro.reporter.observer.IReportObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands every reply on to the observers added. They are held strongly: the heartbeat report's
 * observer is an anonymous class nothing else keeps.
 */
public class BusObserver implements IReportObserver {
    /**
     * This list only grows, because there is no remove.
     */
    private final List<IReportObserver> observers = new ArrayList<>();

    /**
     * Null is ignored. Adding the same observer twice delivers each reply to it twice.
     */
    public synchronized void add(IReportObserver observer) {
        if (observer != null) {
            observers.add(observer);
        }
    }

    @Override
    public void onDataArrived(HeartCallbackWraper wraper) {
        List<IReportObserver> copy;
        synchronized (this) {
            // The copy lets observers be added during delivery, and the observers run outside the
            // lock.
            copy = new ArrayList<>(observers);
        }
        for (IReportObserver observer : copy) {
            observer.onDataArrived(wraper);
        }
    }
}
