/*
 * Turns facade calls into messages for the ThreadWorker held by TaskMaker, each tagged with a
 * ReporterConstant message code. Online and custom-message reports send a clone of the game
 * parameter map, so later edits to the shared map don't reach the queued message, while the two
 * event reports first write the click fields into the shared map under its lock and pass that map
 * itself. Every method here needs TaskMaker's worker, so init must have succeeded first.
 */
package com.fendatro.reporter;

import com.fendatro.reporter.constant.ReporterConstant;
import com.fendatro.reporter.util.Logger;

import java.util.HashMap;

import org.json.JSONObject;

public class TaskUser {
    private static TaskUser instance;

    public TaskUser() {
    }

    public static TaskUser getInstance() {

        if (instance == null) {
            instance = new TaskUser();
        }

        return instance;
    }

    /**
     * Sets click_id and click_time (the current time from ReportActionParams.Value, as a string)
     * on the shared map and sets or removes additional_parameters, then sends MSG_RIGHT_NOW; a
     * null IGameParam or map only logs.
     */
    public void reportRightNow(IGameParam gameParam, String click_id, JSONObject object) {
        if (gameParam != null) {
            HashMap<String, String> gameParams = gameParam.getGameParams();
            if (gameParams != null) {
                // The click fields stay in the shared game parameters, where the app-info report
                // reads the last event on the reporter thread (hence the lock); the message gets a
                // copy when it is delivered. Extras belong to this event only.
                synchronized (gameParams) {
                    gameParams.put("click_id", click_id);
                    gameParams.put("click_time", ReportActionParams.Value.getCurrentTime() + "");
                    if (object != null) {
                        gameParams.put("additional_parameters", object.toString());
                    } else {
                        gameParams.remove("additional_parameters");
                    }
                }
                TaskMaker.getInstance().getThreadWork().deliverMessage(ReporterConstant.MSG_RIGHT_NOW, gameParams);
                return;
            }
        }
        Logger.e("reportInterval , IGameParam is null");
    }


    /**
     * Same steps as reportRightNow, sent as MSG_INTERVAL instead.
     */
    public void reportInterval(IGameParam gameParam, String click_id, JSONObject object) {
        if (gameParam != null) {
            HashMap<String, String> gameParams = gameParam.getGameParams();
            if (gameParams != null) {
                synchronized (gameParams) {
                    gameParams.put("click_id", click_id);
                    gameParams.put("click_time", ReportActionParams.Value.getCurrentTime() + "");
                    if (object != null) {
                        gameParams.put("additional_parameters", object.toString());
                    } else {
                        gameParams.remove("additional_parameters");
                    }
                }
                TaskMaker.getInstance().getThreadWork().deliverMessage(ReporterConstant.MSG_INTERVAL, gameParams);
                return;
            }
        }
        Logger.e("reportInterval , IGameParam is null");
    }

    /**
     * Unlike reportInterval, sends the map as it stands, keeping whatever click fields the last
     * event left in it.
     */
    public void report_interval(IGameParam gameParam) {
        if (gameParam != null) {
            HashMap<String, String> gameParams = gameParam.getGameParams();
            if (gameParams != null) {
                // A shallow clone is enough because the keys and values are immutable Strings.
                HashMap<String, String> clone = (HashMap<String, String>) gameParams.clone();
                TaskMaker.getInstance().getThreadWork().deliverMessage(ReporterConstant.MSG_INTERVAL, clone);
                return;
            }
        }
        Logger.e("GameParams are null");
    }

    public void onLine(IGameParam gameParam) {
        if (gameParam != null) {
            HashMap<String, String> gameParams = gameParam.getGameParams();
            if (gameParams != null) {
                // The snapshot is taken here, so a setUserUniqueId or setFcm call after onLine
                // affects later reports only.
                HashMap<String, String> clone = (HashMap<String, String>) gameParams.clone();
                TaskMaker.getInstance().getThreadWork().deliverMessage(ReporterConstant.MSG_ONLINE, clone);
                return;
            }
        }
        Logger.e("GameParams are null");
    }

    public void offLine() {
        // Sends no parameter map, only the MSG_OFFLINE code.
        TaskMaker.getInstance().getThreadWork().deliverMessage(ReporterConstant.MSG_OFFLINE, null);
    }

    public void offCustomMsgLine() {
        // Sets this flag before delivering MSG_CUSTOM_OFFLINE, so the worker sees it when that message is
        // handled.
        ReporterConstant.isCurrentLifeFirstMax_id = true;
        TaskMaker.getInstance().getThreadWork().deliverMessage(ReporterConstant.MSG_CUSTOM_OFFLINE, null);
    }

    public void onAppInfo() {
        // Queued with a delay of appsInfoAfterLoginTime, 200000 ms (200 s) with Builder defaults.
        TaskMaker.getInstance().getThreadWork().deliverMessageDelay(ReporterConstant.MSG_APPS_INFO, null,
                TaskMaker.getInstance().getReportAssemble().getAppsInfoAfterLoginTime());
    }

    public void enable(boolean enable){
        // Passes the switch straight to the worker; Reporter.enableHeartBeat calls this.
        TaskMaker.getInstance().getThreadWork().enable(enable);
    }
    /**
     * Like onLine but with MSG_CUSTOM_ONLINE, sending its own snapshot of the map.
     */
    public void CustomeMsg(IGameParam gameParam) {
        if (gameParam != null) {
            HashMap<String, String> gameParams = gameParam.getGameParams();
            if (gameParams != null) {
                HashMap<String, String> clone = (HashMap<String, String>) gameParams.clone();
                TaskMaker.getInstance().getThreadWork().deliverMessage(ReporterConstant.MSG_CUSTOM_ONLINE, clone);
                return;
            }
        }
        Logger.e("GameParams are null");
    }
}
