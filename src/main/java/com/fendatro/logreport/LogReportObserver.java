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
            WeakReference<IReportObserver> resolveHeart = it.next();
            IReportObserver resolveHeartTemp = resolveHeart.get();
            if (resolveHeartTemp == null) {
                it.remove();
                continue;
            }

            resolveHeartTemp.onDataBack(data);
        }
    }

    public synchronized void add(IReportObserver resolveHeart) {
        if (resolveHeart != null) {
            obs.add(new WeakReference<>(resolveHeart));
        }
    }

    public synchronized void remove(IReportObserver resolveHeart) {
        Iterator<WeakReference<IReportObserver>> it = obs.iterator();

        while (it.hasNext()) {
            WeakReference<IReportObserver> resolveHeartRef = it.next();
            IReportObserver resolveHeartTemp = resolveHeartRef.get();
            if (resolveHeartTemp == null) {
                it.remove();
                continue;
            }

            if (resolveHeartTemp.equals(resolveHeart)) {
                it.remove();
            }
        }
    }
}
