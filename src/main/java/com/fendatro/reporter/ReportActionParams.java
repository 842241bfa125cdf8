package com.fendatro.reporter;

/**
 * Values the reports add to the game parameters at the moment of an action.
 */
public class ReportActionParams {

    public static class Value {
        /**
         * Current Unix time in seconds, like the SDK's own time parameter.
         */
        public static long getCurrentTime() {
            // Integer division drops the milliseconds. For example, 12345678999 ms gives 12345678.
            return System.currentTimeMillis() / 1000;
        }
    }
}
