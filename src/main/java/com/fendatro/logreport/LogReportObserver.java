package com.fendatro.logreport;

import com.fendatro.basecommonlibrary.model.HeartCallbackWraper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class LogReportObserver implements IReportObserver {

    private ArrayList<WeakReference<IReportObserver>> obs;

    public LogReportObserver() {
        obs = new ArrayList<>(2);
    }

    @Override
    public synchronized void onDataBack(HeartCallbackWraper data) {
        Iterator<WeakReference<IReportObserver>> it = obs.iterator();

        while (it.hasNext()) {
            WeakReference<IReportObserver> ref = it.next();
            IReportObserver observer = ref.get();
            if (observer == null) {
                it.remove();
                continue;
            }

            observer.onDataBack(data);
        }
    }

    public synchronized void add(IReportObserver observer) {
        if (observer != null) {
            obs.add(new WeakReference<>(observer));
        }
    }

    public synchronized void remove(IReportObserver observer) {
        Iterator<WeakReference<IReportObserver>> it = obs.iterator();

        while (it.hasNext()) {
            WeakReference<IReportObserver> ref = it.next();
            IReportObserver held = ref.get();
            if (held == null) {
                it.remove();
                continue;
            }

            if (held.equals(observer)) {
                it.remove();
            }
        }
    }
}
