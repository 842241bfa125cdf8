// Stand-in for com.bytedance.applog.ILogger of ByteDance's AppLog analytics SDK (Ocean Engine
// conversion reports), which can't be had here. Same name and the member the app calls.
package com.bytedance.applog;

/**
 * Receives the analytics SDK's own log lines.
 */
public interface ILogger {
    void log(String msg, Throwable t);
}
