/*
 * Runs the reporter's network work on one looper thread: callers queue MSG_* codes through
 * deliverMessage, and handle dispatches each one here in arrival order. Login messages start
 * heartbeat and custom-message timers that reschedule themselves, and logout messages cancel them.
 * MSG_APPS_INFO repeats while the heartbeat is online. Events are either posted at once or held in
 * a list until a count or a delay triggers a flush. Each post blocks this thread until the reply
 * arrives, and a non-empty reply is wrapped and handed to the bus observer.
 */
package com.fendatro.reporter.async;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.fendatro.basecommonlibrary.model.HeartCallbackWraper;
import com.fendatro.reporter.IGameParam;
import com.fendatro.reporter.ReportAssemble;
import com.fendatro.reporter.Reporter;
import com.fendatro.reporter.constant.ReporterConstant;
import com.fendatro.reporter.util.Logger;
import com.fendatro.reporter.util.UrlConfig;
import com.fendatro.sdk.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The reporter thread: heartbeat while online, custom-message polling, the app-info report and
 * the events, each posted as a form to its UrlConfig address. Every reply goes to
 * Reporter.getBusObserver(). Settings are read from the ReportAssemble at each use, so setData and
 * reSetUrlConfig take effect at once. Delays run on this thread's looper clock.
 */
public class ThreadWorker extends HandlerThread {
    private final ReportAssemble reportAssemble;
    private Handler handler;
    /**
     * Volatile because enable is called from other threads while handle reads the flag on this
     * one.
     */
    private volatile boolean enabled = true;

    // Touched on this thread only.
    private boolean online;
    private boolean customOnline;
    /**
     * The parameters from the last MSG_ONLINE, reused for every heartbeat tick until the next
     * login replaces them.
     */
    private HashMap<String, String> heartParams;
    private HashMap<String, String> customParams;
    /**
     * Events from MSG_INTERVAL that are waiting to be flushed, oldest first.
     */
    private final List<HashMap<String, String>> events = new ArrayList<>();

    public ThreadWorker(ReportAssemble reportAssemble) {
        super("fendatro-reporter");
        this.reportAssemble = reportAssemble;
    }

    /**
     * The handler on this thread's looper; waits for the thread to have started.
     */
    private synchronized Handler handler() {
        // The method is synchronized so that two first callers still create only one handler.
        // handle uses the field directly, and it is already set by the time any message can
        // arrive, because messages are only sent through it. start() must have been called first,
        // because getLooper waits only once the thread is alive.
        if (handler == null) {
            handler = new Handler(getLooper()) {
                @Override
                @SuppressWarnings("unchecked")
                public void handleMessage(Message msg) {
                    // msg.obj is the copy made in deliverMessageDelay; the timer messages sent
                    // with sendEmptyMessageDelayed carry null.
                    handle(msg.what, (HashMap<String, String>) msg.obj);
                }
            };
        }
        return handler;
    }

    /**
     * Queues a message (ReporterConstant.MSG_*) with a copy of the params, so the caller may go
     * on changing its map.
     */
    public void deliverMessage(int what, HashMap<String, String> params) {
        deliverMessageDelay(what, params, 0);
    }

    public void deliverMessageDelay(int what, HashMap<String, String> params, long delayMillis) {
        Handler h = handler();
        // The copy is made on the caller's thread before queuing, so later changes to the caller's
        // map do not reach the queued message.
        h.sendMessageDelayed(h.obtainMessage(what, params == null ? null : new HashMap<>(params)), delayMillis);
    }

    /**
     * Off: the repeating heartbeat and polls skip their posts (they keep their timers).
     */
    public void enable(boolean enable) {
        this.enabled = enable;
    }

    private void handle(int what, HashMap<String, String> params) {
        try {
            switch (what) {
                case ReporterConstant.MSG_ONLINE:
                    heartParams = params;
                    online = true;
                    // Cancelling the pending tick first keeps a repeated login from running two
                    // heartbeat chains side by side.
                    handler.removeMessages(ReporterConstant.MSG_HEART_TICK);
                    post(urls().getHeartUrl(), heartParams, ReporterConstant.TYPE_HEART);
                    // getSessionTime is used as a delay in milliseconds, because
                    // sendEmptyMessageDelayed takes milliseconds.
                    handler.sendEmptyMessageDelayed(ReporterConstant.MSG_HEART_TICK, reportAssemble.getSessionTime());
                    break;
                case ReporterConstant.MSG_HEART_TICK:
                    // A tick that runs after logout returns without rescheduling, so the chain
                    // ends here.
                    if (!online) break;
                    if (reportAssemble.useHeart() && enabled) {
                        post(urls().getHeartUrl(), heartParams, ReporterConstant.TYPE_HEART);
                    }
                    // The next tick is scheduled even when the post was skipped, so switching
                    // enabled or useHeart back on resumes within one interval.
                    handler.sendEmptyMessageDelayed(ReporterConstant.MSG_HEART_TICK, reportAssemble.getSessionTime());
                    break;
                case ReporterConstant.MSG_OFFLINE:
                    online = false;
                    handler.removeMessages(ReporterConstant.MSG_HEART_TICK);
                    // Logout also ends the repeating app-info report, which only runs while
                    // online.
                    handler.removeMessages(ReporterConstant.MSG_APPS_INFO);
                    break;
                case ReporterConstant.MSG_CUSTOM_ONLINE:
                    customParams = params;
                    customOnline = true;
                    // The flag is cleared here, so later polls in the same login send the max_id
                    // kept from the replies.
                    if (ReporterConstant.isCurrentLifeFirstMax_id) {
                        reportAssemble.setMax_id(0);
                        ReporterConstant.isCurrentLifeFirstMax_id = false;
                    }
                    handler.removeMessages(ReporterConstant.MSG_CUSTOM_TICK);
                    postCustomMsg();
                    handler.sendEmptyMessageDelayed(ReporterConstant.MSG_CUSTOM_TICK, reportAssemble.getCustomerAndMsgCenterTime());
                    break;
                case ReporterConstant.MSG_CUSTOM_TICK:
                    if (!customOnline) break;
                    if ((reportAssemble.isUseCustom() || reportAssemble.isUseMsg()) && enabled) {
                        postCustomMsg();
                    }
                    handler.sendEmptyMessageDelayed(ReporterConstant.MSG_CUSTOM_TICK, reportAssemble.getCustomerAndMsgCenterTime());
                    break;
                case ReporterConstant.MSG_CUSTOM_OFFLINE:
                    customOnline = false;
                    handler.removeMessages(ReporterConstant.MSG_CUSTOM_TICK);
                    break;
                case ReporterConstant.MSG_APPS_INFO:
                    // One pending at a time: the next is scheduled from here.
                    handler.removeMessages(ReporterConstant.MSG_APPS_INFO);
                    // When offline, the handler returns before rescheduling, so app-info reports
                    // stop until another MSG_APPS_INFO is delivered.
                    if (!online) break;
                    IGameParam gameParam = Reporter.getGameParam();
                    if (gameParam != null && gameParam.getGameParams() != null) {
                        HashMap<String, String> appsInfo;
                        // TaskUser writes the click fields under this lock.
                        synchronized (gameParam.getGameParams()) {
                            // The map is copied under the lock, so the post reads a snapshot while
                            // other threads may keep writing to the map.
                            appsInfo = new HashMap<>(gameParam.getGameParams());
                        }
                        post(urls().getAppsInfoUrl(), appsInfo, ReporterConstant.TYPE_APPS_INFO);
                    }
                    handler.sendEmptyMessageDelayed(ReporterConstant.MSG_APPS_INFO, reportAssemble.getAppsInfoInternalTime());
                    break;
                case ReporterConstant.MSG_RIGHT_NOW:
                    post(urls().getEventUrl(), params, ReporterConstant.TYPE_EVENT);
                    break;
                case ReporterConstant.MSG_INTERVAL:
                    // With skipMemoryCache on, each interval event is posted alone, as if it had
                    // been sent with MSG_RIGHT_NOW.
                    if (reportAssemble.skipMemoryCache()) {
                        post(urls().getEventUrl(), params, ReporterConstant.TYPE_EVENT);
                        break;
                    }
                    events.add(params);
                    // For example, with an overload number of 10, the tenth waiting event flushes
                    // at once. Otherwise only the first event of a batch starts the timer, and
                    // later events do not push it back, so the delay counts from the oldest
                    // waiting event.
                    if (events.size() >= reportAssemble.getOverloadNumbers()) {
                        flush();
                    } else if (!handler.hasMessages(ReporterConstant.MSG_FLUSH)) {
                        handler.sendEmptyMessageDelayed(ReporterConstant.MSG_FLUSH, reportAssemble.getInternalTime());
                    }
                    break;
                case ReporterConstant.MSG_FLUSH:
                    flush();
                    break;
                default:
                    Logger.e("unknown message " + what);
                    break;
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    private UrlConfig urls() {
        UrlConfig urlConfig = reportAssemble.getUrlConfig();
        // When no config is set, all four addresses are empty, so post skips every report.
        return urlConfig == null ? new UrlConfig() : urlConfig;
    }

    /**
     * Sends the waiting events, at most getUploadNumbers() per post, as a JSON array in "events".
     */
    private void flush() {
        // Cancelling the pending flush timer here means an overload flush does not leave a stale
        // timer behind.
        handler.removeMessages(ReporterConstant.MSG_FLUSH);
        while (!events.isEmpty()) {
            JSONArray batch = new JSONArray();
            // For example, 25 waiting events with an upload number of 10 go out as three posts of
            // 10, 10 and 5 events.
            int n = Math.min(events.size(), reportAssemble.getUploadNumbers());
            for (int i = 0; i < n; i++) {
                // remove(0) takes the oldest event first. The removed events are not put back,
                // whatever the post returns.
                batch.put(new JSONObject(events.remove(0)));
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("events", batch.toString());
            post(urls().getEventUrl(), params, ReporterConstant.TYPE_EVENT);
        }
    }

    /**
     * Polls with the newest message id seen, and keeps the one the reply carries.
     */
    private void postCustomMsg() {
        // The map is copied so that max_id is added to this poll only and never stored in
        // customParams.
        HashMap<String, String> params = customParams == null ? new HashMap<String, String>() : new HashMap<>(customParams);
        params.put("max_id", String.valueOf(reportAssemble.getMax_id()));
        String body = post(urls().getCustomMsgUrl(), params, ReporterConstant.TYPE_CUSTOM_MSG);
        if (body == null) return;
        try {
            JSONObject data = new JSONObject(body).optJSONObject("data");
            JSONObject messageList = data == null ? null : data.optJSONObject("message_list");
            if (messageList != null) {
                // If the reply has a message_list but no max_id, the current value is kept.
                reportAssemble.setMax_id(messageList.optLong("max_id", reportAssemble.getMax_id()));
            }
        } catch (Exception e) {
            Logger.e("custom message reply unreadable: " + e);
        }
    }

    /**
     * One form post; the reply goes to the bus observer. Returns the reply, or null when nothing
     * was sent or nothing came back (no retry).
     */
    private String post(String url, HashMap<String, String> params, int type) {
        if (TextUtils.isEmpty(url)) {
            Logger.i("no address for report type " + type + ", not sent");
            return null;
        }
        // This call is synchronous, so queued messages and due ticks wait on this thread until the
        // request returns.
        String body = HttpUtils.getInstance().postHEART_URL(url)
                .addMapParams(params == null ? new HashMap<String, String>() : params)
                .build().executeSync("fendatro-reporter");
        if (TextUtils.isEmpty(body)) {
            Logger.e("report failed: " + url);
            return null;
        }
        HeartCallbackWraper wraper = new HeartCallbackWraper();
        wraper.setData(body);
        wraper.setType(type);
        wraper.setThreadName(getName());
        // Observers run on this thread, inside the post, before handle moves on to the next
        // message.
        Reporter.getBusObserver().onDataArrived(wraper);
        return body;
    }
}
