// Stand-in for com.bytedance.applog.InitConfig of ByteDance's AppLog analytics SDK, which can't
// be had here. It only holds the settings the app makes.
package com.bytedance.applog;

/**
 * Start-up settings of AppLog: app id, channel and a few switches.
 */
public class InitConfig {
    private final String appId;
    private final String channel;
    private int uriConfig;
    private ILogger logger;
    private boolean enablePlay;
    private boolean abEnable;
    private boolean autoStart;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setAbEnable(boolean abEnable) {
        this.abEnable = abEnable;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public ILogger getLogger() {
        return logger;
    }

    @Override
    public String toString() {
        return "appId=" + appId + " channel=" + channel + " uriConfig=" + uriConfig + " enablePlay=" + enablePlay
                + " abEnable=" + abEnable + " autoStart=" + autoStart;
    }
}
