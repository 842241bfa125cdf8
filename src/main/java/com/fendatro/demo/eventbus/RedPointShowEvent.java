package com.fendatro.demo.eventbus;

/**
 * Announcement read state; "0" means there are unread notices, so the user center fetches the
 * count again.
 */
public class RedPointShowEvent {

    private String read;

    public RedPointShowEvent(String read) {
        this.read = read;
    }

    public String getRead() {
        // Never null: a missing value becomes "", which does not count as "0".
        return read == null ? "" : read;
    }
}
