/*
 * Fans each SDK report call out to a list of report builds, and posts error logs to the server.
 * initLogReport fills the list once: the heartbeat build first, then the ByteDance build only when
 * the FENDATRO_JRTT_APPIID meta-data is nonzero. Each forwarding method wraps its call in a named
 * Call, and forEach runs it on the builds in list order. Before initLogReport the list is empty,
 * so forwards reach nothing. Replies from the builds come back through one LogReportObserver,
 * whose custom-message entries go to CustomMsgBus.
 */
package com.fendatro.logreport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fendatro.PayParams;
import com.fendatro.UserExtraData;
import com.fendatro.basecommonlibrary.model.HeartCallbackWraper;
import com.fendatro.reporter.constant.ReporterConstant;
import com.fendatro.sdk.account.custommsg.CustomMsgBus;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.LoginReturn;
import com.fendatro.sdk.utils.CommonUtils;
import com.fendatro.sdk.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The one entry to every report: fans each call out to the report builds, and posts the SDK's
 * error logs.
 */
public class LogReportUtils {
    /**
     * Created on the first getDefault call.
     */
    private static LogReportUtils instance;
    /**
     * Filled only in initLogReport and never cleared; the order of the adds is the order in which
     * every forward reaches the builds.
     */
    private final List<LogReportBuild> builds = new ArrayList<>();
    /**
     * A second initLogReport returns at once, so builds are never added twice.
     */
    private boolean inited;
    /**
     * Gets every reply the builds hand back. It holds its observers weakly, so the router to
     * CustomMsgBus is kept in a field here.
     */
    private final LogReportObserver observer = new LogReportObserver();
    /**
     * Passes on only replies whose type is TYPE_CUSTOM_MSG; any other reply type is ignored here.
     */
    private final IReportObserver customMsg = new IReportObserver() {
        @Override
        public void onDataBack(HeartCallbackWraper data) {
            if (data.getType() == ReporterConstant.TYPE_CUSTOM_MSG) {
                CustomMsgBus.build().invoke(data);
            }
        }
    };

    /**
     * Registered at construction, so the router is in place before any build gets the observer in
     * onCreateReport.
     */
    private LogReportUtils() {
        observer.add(customMsg);
    }

    public static LogReportUtils getDefault() {
        if (instance == null) {
            synchronized (LogReportUtils.class) {
                if (instance == null) {
                    instance = new LogReportUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Server-driven settings (heart_time, use_heart, ...); ignored before initLogReport.
     */
    public void setData(final Map<String, Object> infoMap) {
        // Settings given before init are dropped, not kept for later, so the caller must send them
        // again after initLogReport.
        if (!inited) return;
        forEach(new Call("setData") {
            @Override
            void on(LogReportBuild build) {
                build.setData(infoMap);
            }
        });
    }

    /**
     * Rebuilds the report URLs after the domains moved; ignored before initLogReport.
     */
    public void reSetUrl() {
        if (!inited) return;
        forEach(new Call("reSetUrl") {
            @Override
            void on(LogReportBuild build) {
                build.reSetUrl();
            }
        });
    }

    /**
     * A request the server refused or answered with an unreadable body.
     */
    public void errorReport(String url, String doValue, String body) {
        // postErrorLog takes the do value before the url, so the argument order differs from this
        // method's.
        postErrorLog("request", doValue, url, body);
    }

    public void onLoginErrorReport(String msg, String url, String params) {
        postErrorLog("login", msg, url, params);
    }

    public void doPayErrorReport(String msg, String url, String params) {
        postErrorLog("pay", msg, url, params);
    }

    /**
     * Starts the reporting: the heartbeat report always, the ByteDance one when meta-data
     * FENDATRO_JRTT_APPIID is not 0. Must run before DoMain hands over its settings.
     */
    public void initLogReport(Context context) {
        if (inited) return;
        // The application context outlives the activity passed in, so builds can hold on to it.
        final Context app = context.getApplicationContext();
        builds.add(new com.fendatro.logreport.heartbeat.LogReportSDK());
        // Any nonzero value adds the second build. With 0 only the heartbeat build is added, and
        // every report is forwarded once.
        if (CommonUtils.getIntFromMateData(app, "FENDATRO_JRTT_APPIID") != 0) {
            builds.add(new com.fendatro.logreport.sdk.LogReportSDK());
        }
        forEach(new Call("initLogReport") {
            @Override
            void on(LogReportBuild build) {
                build.initLogReport(app);
            }
        });
        // Set after the forward, so a build whose initLogReport threw stays in the list and still
        // gets every later call.
        inited = true;
    }

    /**
     * The reply observer is handed to each build before its onCreateReport, which needs it.
     */
    public void onCreateReport(final Activity activity) {
        forEach(new Call("onCreateReport") {
            @Override
            void on(LogReportBuild build) {
                // Set again on each onCreateReport, so a repeated call hands the same observer
                // over once more.
                build.setDataCallback(observer);
                build.onCreateReport(activity);
            }
        });
    }

    /**
     * The extras array goes unchanged to every build, so a build that changes it affects the
     * builds after it.
     */
    public void onReportInterval(final String eventName, final Object... extras) {
        forEach(new Call("onReportInterval") {
            @Override
            void on(LogReportBuild build) {
                build.onReportInterval(eventName, extras);
            }
        });
    }

    public void onReportRightNow(final String eventName, final Object... extras) {
        forEach(new Call("onReportRightNow") {
            @Override
            void on(LogReportBuild build) {
                build.onReportRightNow(eventName, extras);
            }
        });
    }

    /**
     * An order was placed (the builds call this onGetOrderReport).
     */
    public void getOrderReport(final PayParams params) {
        // The Call name is what appears in a failure log, so it reads onGetOrderReport rather than
        // getOrderReport.
        forEach(new Call("onGetOrderReport") {
            @Override
            void on(LogReportBuild build) {
                build.onGetOrderReport(params);
            }
        });
    }

    /**
     * QueryWorker calls this with BaseInfo.gChannelId and isSuccess true when an order turns out
     * to be paid on re-check.
     */
    public void onPayReport(final PayParams params, final String channel, final boolean isSuccess) {
        forEach(new Call("onPayReport") {
            @Override
            void on(LogReportBuild build) {
                build.onPayReport(params, channel, isSuccess);
            }
        });
    }

    public void onLoginReport(final LoginReturn loginReturn) {
        forEach(new Call("onLoginReport") {
            @Override
            void on(LogReportBuild build) {
                build.onLoginReport(loginReturn);
            }
        });
    }

    public void onLogoutReport() {
        forEach(new Call("onLogoutReport") {
            @Override
            void on(LogReportBuild build) {
                build.onLogoutReport();
            }
        });
    }

    /**
     * uname may be empty when the caller passes no names.
     */
    public void onRegisterReport(final Activity activity, final String... uname) {
        forEach(new Call("onRegisterReport") {
            @Override
            void on(LogReportBuild build) {
                build.onRegisterReport(activity, uname);
            }
        });
    }

    public void submitExtendData(final Activity activity, final UserExtraData data) {
        forEach(new Call("submitExtendData") {
            @Override
            void on(LogReportBuild build) {
                build.submitExtendData(activity, data);
            }
        });
    }

    /**
     * The SDK's result codes; 8 (logout) lets the ByteDance report send the register event again.
     */
    public void onEventReport(final Object event) {
        // SDK.onResult passes its int code here, so builds receive it boxed as an Integer.
        forEach(new Call("onEventReport") {
            @Override
            void on(LogReportBuild build) {
                build.onEventReport(event);
            }
        });
    }

    public void onResumeReport(final Activity activity) {
        forEach(new Call("onResumeReport") {
            @Override
            void on(LogReportBuild build) {
                build.onResumeReport(activity);
            }
        });
    }

    public void onPauseReport(final Activity activity) {
        forEach(new Call("onPauseReport") {
            @Override
            void on(LogReportBuild build) {
                build.onPauseReport(activity);
            }
        });
    }

    public void onStopReport(final Activity activity) {
        forEach(new Call("onStopReport") {
            @Override
            void on(LogReportBuild build) {
                build.onStopReport(activity);
            }
        });
    }

    public void onRestartReport(final Activity activity) {
        forEach(new Call("onRestartReport") {
            @Override
            void on(LogReportBuild build) {
                build.onRestartReport(activity);
            }
        });
    }

    public void onDestroyReport(final Activity activity) {
        forEach(new Call("onDestroyReport") {
            @Override
            void on(LogReportBuild build) {
                build.onDestroyReport(activity);
            }
        });
    }

    public void onNewIntentReport(final Intent intent) {
        forEach(new Call("onNewIntentReport") {
            @Override
            void on(LogReportBuild build) {
                build.onNewIntentReport(intent);
            }
        });
    }

    public void onConfigurationChangedReport(final Configuration newConfig) {
        forEach(new Call("onConfigurationChangedReport") {
            @Override
            void on(LogReportBuild build) {
                build.onConfigurationChangedReport(newConfig);
            }
        });
    }

    public void onSaveInstanceStateReport(final Bundle outState) {
        forEach(new Call("onSaveInstanceStateReport") {
            @Override
            void on(LogReportBuild build) {
                build.onSaveInstanceStateReport(outState);
            }
        });
    }

    public void onActivityResultReport(final int requestCode, final int resultCode, final Intent data) {
        forEach(new Call("onActivityResultReport") {
            @Override
            void on(LogReportBuild build) {
                build.onActivityResultReport(requestCode, resultCode, data);
            }
        });
    }

    public void onRequestPermissionResultReport(final int requestCode, final String[] permissions, final int[] results) {
        forEach(new Call("onRequestPermissionResultReport") {
            @Override
            void on(LogReportBuild build) {
                build.onRequestPermissionResultReport(requestCode, permissions, results);
            }
        });
    }

    /**
     * Forwards the exit report; SDK.exit calls it before the game or the exit dialog learns of the
     * exit.
     */
    public void onExitResult() {
        forEach(new Call("onExitResult") {
            @Override
            void on(LogReportBuild build) {
                build.onExitResult();
            }
        });
    }

    /**
     * One forward to a build; a failing build doesn't keep the others from theirs.
     */
    private abstract static class Call {
        /**
         * Used only in the failure log line, e.g. "onPayReport fail: " followed by the exception
         * message.
         */
        final String name;

        Call(String name) {
            this.name = name;
        }

        abstract void on(LogReportBuild build);
    }

    /**
     * Catches Exception only: an Error thrown by a build still stops the loop and reaches the
     * caller, and the builds after it miss that call.
     */
    private void forEach(Call call) {
        for (LogReportBuild build : builds) {
            try {
                call.on(build);
            } catch (Exception e) {
                Log.e(call.name + " fail: " + e.getMessage());
            }
        }
    }

    /**
     * Sent without a callback, so a failing error log never reports itself again.
     */
    private void postErrorLog(String type, String doValue, String url, String body) {
        // Any exception while the request is built or started is logged and swallowed, so an error
        // log never throws into the caller.
        try {
            // The url, do value and body are sent as given, including null, with no trimming or
            // length limit here.
            HttpUtils.getInstance().postERRORLOG_URL()
                    .addParams("type", type)
                    .addParams("request_url", url)
                    .addParams("request_do", doValue)
                    .addParams("response", body)
                    .build().execute();
        } catch (Exception e) {
            Log.e("error log fail: " + e.getMessage());
        }
    }
}
