package com.fendatro.connect;

import com.fendatro.sdk.net.status.BaseInfo;

/**
 * Tells the official (own) build from a channel build, and holds the order re-check worker.
 */
public class ConnectSDK {

    private static ConnectSDK instance;

    /**
     * One worker per process, so a re-check under the same key replaces the earlier one, whoever
     * queued it.
     */
    private final QueryWorker queryWorker = new QueryWorker();

    public static ConnectSDK getInstance() {
        if (instance == null) {
            synchronized (ConnectSDK.class) {
                if (instance == null) {
                    instance = new ConnectSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Channel 1 is the own channel (also the default when FENDATRO_CHANNELID is absent).
     */
    public boolean isOffical() {
        // A plain string compare: "01" or " 1" count as channel builds.
        return "1".equals(BaseInfo.gChannelId);
    }

    public QueryWorker getQueryWorker() {
        return queryWorker;
    }
}
