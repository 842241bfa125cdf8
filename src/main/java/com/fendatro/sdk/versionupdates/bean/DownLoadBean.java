/*
 * Immutable snapshot of the update download's progress. The constructor sets a name, percent,
 * status and byte counts once, and the getters only read them back.
 */
package com.fendatro.sdk.versionupdates.bean;

/**
 * Progress of the update download, posted on EventBus: percent, DownloadManager status and bytes.
 */
public class DownLoadBean {
    private final String name;
    private final int percent;
    private final int status;
    private final long soFar;
    private final long total;

    /**
     * The short form leaves soFar and total at 0, so a reader of this bean cannot tell byte
     * progress from those two fields.
     */
    public DownLoadBean(String name, int percent, int status) {
        this(name, percent, status, 0, 0);
    }

    public DownLoadBean(String name, int percent, int status, long soFar, long total) {
        this.name = name;
        this.percent = percent;
        this.status = status;
        this.soFar = soFar;
        this.total = total;
    }

    public String getName() {
        return name;
    }

    public int getPercent() {
        return percent;
    }

    public int getStatus() {
        return status;
    }

    public long getSoFar() {
        return soFar;
    }

    public long getTotal() {
        return total;
    }
}
