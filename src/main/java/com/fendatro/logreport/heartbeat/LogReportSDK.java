/*
 * Connects the host SDK's report lifecycle to the heartbeat Reporter. initLogReport gives Reporter
 * its upload URLs, and onCreateReport, once per instance, installs the game parameters, OAID and a
 * bus observer. Login and logout then switch online reporting on and off. Data pushed back by
 * Reporter is copied into a fresh HeartCallbackWraper and handed to the observer given through
 * setDataCallback. Server settings arrive through setData and are written into the ReportAssemble
 * held by the TaskMaker singleton.
 */
package com.fendatro.logreport.heartbeat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.fendatro.PayParams;
import com.fendatro.basecommonlibrary.model.HeartCallbackWraper;
import com.fendatro.logreport.IReportObserver;
import com.fendatro.logreport.LogReportAdapter;
import com.fendatro.reporter.ReportAssemble;
import com.fendatro.reporter.Reporter;
import com.fendatro.reporter.TaskMaker;
import com.fendatro.reporter.util.Logger;
import com.fendatro.reporter.util.UrlConfig;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.LoginReturn;
import com.fendatro.sdk.net.service.BaseService;
import com.fendatro.sdk.net.status.BaseInfo;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LogReportSDK extends LogReportAdapter {

  /**
   * True between a handled onLoginReport and the next onLogoutReport, so login and logout must
   * alternate and a repeat of either is only logged.
   */
  private boolean isLogin;
  /**
   * Set by the first onCreateReport so later calls return without registering a second bus
   * observer.
   */
  boolean isOnCreate;
  IReportObserver iReportObserver;

  @Override
  public void initLogReport(Context context) {
    // The context is cast to Application, so initLogReport must be given the application context;
    // an activity would throw ClassCastException.
    Logger.init((Application) context);
    Logger.i("Reporter init begin");

    // The same four URLs are rebuilt in reSetUrl; keep both lists identical.
    Reporter.init(
            context,
            new ReportAssemble.Builder()
                .setDebug(true)
                .skipMemoryCache(true)
                .setUrlConfig(
                  UrlConfig.createUriConfig(
                     "",
                    BaseService.COMMON_DOMAIN_BDLOGS + "/sdk/heart",
                    BaseService.COMMON_DOMAIN_FACE + "/api/index.php?c=Custom&a=getCustomData",
                    BaseService.COMMON_DOMAIN_BDLOGS + "/sdk/up_log/info"
                  )
                )
                .build(),
            new TaskMaker.InitCallback() {
              public void onSuccess() {
                Logger.i("Reporter init success");
              }
            });

    Logger.i("Reporter init end");
  }

  @Override
  public void onCreateReport(Context context) {
    if (isOnCreate) return;
    isOnCreate = true;

    // GameParam builds its map on first request and then returns the cached copy.
    Reporter.setGameParam(new GameParam());
    Reporter.setOaid(BaseInfo.gOAId);
    Reporter.addBusObserver(
        new com.fendatro.reporter.observer.IReportObserver() {
          @Override
          public void onDataArrived(HeartCallbackWraper wraper) {
            Log.i("onDataArrived result is " + wraper.getData());

            // The wrapper is copied field by field so the observer receives its own object.
            // iReportObserver is used here without a null check, so setDataCallback must have run
            // before any data arrives.
            HeartCallbackWraper copy = new HeartCallbackWraper();
            copy.setData(wraper.getData());
            copy.setThreadName(wraper.getThreadName());
            copy.setType(wraper.getType());
            iReportObserver.onDataBack(copy);
          }
        });
  }

  @Override
  public void setDataCallback(IReportObserver ireport) {
    iReportObserver = ireport;
  }

  @Override
  public void onLoginReport(LoginReturn lr) {
    Logger.i("onLoginReport");
    if (isLogin) {
      Logger.i(new Exception("has already invoke onLoginReport,can't do it again").toString());
      return;
    }
    isLogin = true;
    // The ys_wz_0001 block is optional; when present, its login value is turned into a string by
    // concatenating it with an empty string.
    if (lr.getInfo().getYs_wz_0001() != null) {
      Reporter.setFcm(lr.getInfo().getYs_wz_0001().getLogin() + "");
    }
    // 用户唯一ID
    Reporter.setUserUniqueId(lr.getInfo().getUid(), lr.getInfo().getUname());
    // The user id is set before going online, so the online, custom-message and app-info reports
    // that follow can carry it.
    Reporter.onLine();
    Reporter.customMsgOnline();
    Reporter.onAppInfo();
  }

  @Override
  public void onLogoutReport() {

    if (!isLogin) {
      Logger.i(new Exception("has already invoke onLogoutReport,can't do it again").toString());
      return;
    }
    // Clearing the flag here lets the next onLoginReport go through again.
    isLogin = false;
    Reporter.offLine();
    Reporter.offCustomMsgLine();
  }

  /**
   * Registration, payment, order and resume events produce no heartbeat reports; these overrides
   * do nothing.
   */
  @Override
  public void onRegisterErrorReport(int code, String message, String... args) {}

  @Override
  public void onRegisterReport(Activity mActivity, String... args) {}

  @Override
  public void onPayReport(PayParams params, String payChannel, boolean ispay) {}

  @Override
  public void onGetOrderReport(PayParams params) {}

  @Override
  public void onResumeReport(Activity mActivity) {}

  @Override
  public void setData(Map<String, Object> params) {
    if (params == null) {
      return;
    }

    if (params.get("heart_time") != null) {
      int sessionTime = (int) params.get("heart_time");
      // Seconds are converted to milliseconds, so a heart_time of 30 becomes 30000; a value of
      // zero leaves the current session time unchanged.
      if (sessionTime != 0) TaskMaker.getInstance().getReportAssemble().setSessionTime(TimeUnit.SECONDS.toMillis(sessionTime));
    }
    if (params.get( "use_heart") != null) {
      int useHeart = (int) params.get("use_heart");
      // Only 1 and 0 change the heartbeat switch; any other value, such as 2, leaves it as it was.
      if (useHeart == 1) {
        TaskMaker.getInstance().getReportAssemble().setUseheart(true);
      } else if (useHeart == 0) {
        TaskMaker.getInstance().getReportAssemble().setUseheart(false);
      }
    }

    if (params.get( "heart_message_status") != null) {
      int useMsg = (int) params.get("heart_message_status");
      // Unlike use_heart, any value other than 1, including 2, turns this switch off;
      // heart_custom_status below follows the same rule.
      if (useMsg == 1) {
        TaskMaker.getInstance().getReportAssemble().setUseMsg(true);
      } else {
        TaskMaker.getInstance().getReportAssemble().setUseMsg(false);
      }
    }

    if (params.get("heart_custom_status") != null) {
      int useCustom = (int) params.get("heart_custom_status");
      if (useCustom == 1) {
        TaskMaker.getInstance().getReportAssemble().setUseCustom(true);
      } else {
        TaskMaker.getInstance().getReportAssemble().setUseCustom(false);
      }
    }

    if (params.get("customMsg_heart_time") != null) {
      long customMsg_heart_time = (long) params.get("customMsg_heart_time");
      // Converted from seconds to milliseconds like heart_time, and zero is ignored.
      if (customMsg_heart_time != 0) TaskMaker.getInstance().getReportAssemble().setCustomerAndMsgCenterTime(TimeUnit.SECONDS.toMillis(customMsg_heart_time));
    }

    if (params.get("appsInfo_time") != null) {
      long appsInfo_time = (long) params.get("appsInfo_time");
      // appsInfo_time is passed on without converting seconds to milliseconds, and zero or
      // negative values are ignored.
      if (appsInfo_time > 0) TaskMaker.getInstance().getReportAssemble().setAppsInfoInternalTime(appsInfo_time); //没有上限
    }
  }

  @Override
  public void setDataObeject(Object data) {}

  @Override
  public void reSetUrl() {
    // Reads the two domain fields again at call time and replaces Reporter's URL set with the same
    // four entries.
    Reporter.reSetUrl(
        UrlConfig.createUriConfig(
            "",
            BaseService.COMMON_DOMAIN_BDLOGS + "/sdk/heart",
            BaseService.COMMON_DOMAIN_FACE + "/api/index.php?c=Custom&a=getCustomData",
            BaseService.COMMON_DOMAIN_BDLOGS + "/sdk/up_log/info"
        )
    );
  }

  @Override
  public void onReportInterval(String eventKeywords, Object... extras) {
    // Both event methods forward the keyword and extras to Reporter unchanged: this one to
    // reportInterval, the next to reportRightNow.
    Reporter.reportInterval(eventKeywords, extras);
  }

  @Override
  public void onReportRightNow(String eventKeywords, Object... extras) {
    Reporter.reportRightNow(eventKeywords, extras);
  }
}
