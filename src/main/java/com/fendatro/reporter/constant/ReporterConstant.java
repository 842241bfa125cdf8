package com.fendatro.reporter.constant;

/**
 * Message codes of the reporter thread and the types of the replies it hands on.
 */
public class ReporterConstant {
    /**
     * True while the next custom-message poll is the first of a login; it then sends max_id 0.
     * Set again at logout (TaskUser.offCustomMsgLine).
     */
    public static volatile boolean isCurrentLifeFirstMax_id = true;

    /** An event sent at once. */
    public static final int MSG_RIGHT_NOW = 256;
    /** An event that may wait for the next batch. */
    public static final int MSG_INTERVAL = 257;
    /** Sends the waiting events. */
    public static final int MSG_FLUSH = 258;
    /** Next heartbeat. */
    public static final int MSG_HEART_TICK = 259;
    /** Login: heartbeat starts. */
    public static final int MSG_ONLINE = 260;
    /** Logout: heartbeat stops. */
    public static final int MSG_OFFLINE = 261;
    /** Next custom-message poll. */
    public static final int MSG_CUSTOM_TICK = 262;
    /** Login: custom-message polling starts. */
    public static final int MSG_CUSTOM_ONLINE = 263;
    /** Logout: custom-message polling stops. */
    public static final int MSG_CUSTOM_OFFLINE = 264;
    /** App-info report. */
    public static final int MSG_APPS_INFO = 265;

    /**
     * Set on each HeartCallbackWraper so observers can tell which report a reply answers. The
     * values must stay distinct from each other.
     */
    public static final int TYPE_EVENT = 1;
    public static final int TYPE_HEART = 2;
    public static final int TYPE_CUSTOM_MSG = 3;
    public static final int TYPE_APPS_INFO = 4;
}
