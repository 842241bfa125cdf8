/*
 * Builds the app, channel and device properties that the reporter attaches to its uploads. It
 * stores them as string key/value pairs read from BaseInfo, CommonUtils and DeviceUtil.
 */
package com.fendatro.logreport.heartbeat;

import com.fendatro.reporter.DeviceUtil;
import com.fendatro.reporter.IGameParam;
import com.fendatro.reporter.TaskMaker;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.utils.CommonUtils;

import java.util.HashMap;

public class GameParam implements IGameParam {
  /**
   * Cached map, null until the first getGameParams call fills it.
   */
  private HashMap<String, String> gameParams;

  @Override
  public HashMap<String, String> getGameParams() {
    // The map is built once and the same instance is returned afterwards, so values that change at
    // run time, such as network type or remaining disk size, keep what they were on the first
    // call.
    if (gameParams != null) return gameParams;
    gameParams = new HashMap<>();
    gameParams.put("appid", BaseInfo.gAppId);
    gameParams.put("app_key", BaseInfo.gAppKey);

    // kdVersion and sdkversion hold the same fixed literal, while sdkVersionCode is read
    // separately from CommonUtils.
    gameParams.put("kdVersion", "1.4.7");
    gameParams.put("sdkversion", "1.4.7");
    gameParams.put("sdkVersionCode", CommonUtils.getSdkVersionInt());

    gameParams.put("mtype", BaseInfo.gChannelId);
    gameParams.put("agent_id", CommonUtils.getAgentId(TaskMaker.getInstance().getApplication()));
    gameParams.put("placeid", CommonUtils.getSiteId(TaskMaker.getInstance().getApplication()));

    gameParams.put("os", DeviceUtil.getOs());
    // The version name is read once and stored under both the version and appVersion keys.
    String version = DeviceUtil.getAppVersionName();
    gameParams.put("version", version);
    gameParams.put("appVersion", version);
    gameParams.put("appName", DeviceUtil.getAppName(TaskMaker.getInstance().getApplication()));
    gameParams.put("appVersionCode", DeviceUtil.getAppVersionCode());

    gameParams.put("devicebrand", DeviceUtil.getDeviceBrand());
    gameParams.put("model", DeviceUtil.getDeviceModel());
    gameParams.put("systemversion", DeviceUtil.getSystemVersion());
    gameParams.put("mnos", DeviceUtil.getNetWordType());
    gameParams.put("uuid", DeviceUtil.getUUID());
    gameParams.put("memory", DeviceUtil.getMemoy()); //总内存

    gameParams.put("cpu_name", DeviceUtil.getCpuHardWare()); //CPU名称
    // The core count is the only device value here that is turned into a string with
    // String.valueOf.
    gameParams.put("cpu_count", String.valueOf(DeviceUtil.getCpuCount())); //CPU核心数
    gameParams.put("cpu_max_frequency", DeviceUtil.getCpuMaxFrequency()); //CPU最大频率

    gameParams.put("disk_size", DeviceUtil.getDiskSize()); //磁盘总存储空间
    gameParams.put("remain_disk_size", DeviceUtil.getRemainDiskSize()); //磁盘剩余存储空间
    gameParams.put("resolution", DeviceUtil.getResolution()); //获取分辨率

    return gameParams;
  }
}
