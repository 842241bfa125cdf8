/*
 * Builds the game page URL after login. It is a path on the SDK's common domain ending in the
 * current Unix time in seconds, passed through the SDK's trace-id and request-id helpers, then
 * followed by "&" and a query string of app, device, channel and user fields.
 */
package com.fendatro.wanzih5.utils;

import android.app.Activity;
import android.net.Uri;

import com.fendatro.sdk.model.SDKUser;
import com.fendatro.sdk.net.service.BaseService;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.net.utilss.MD5;
import com.fendatro.sdk.utils.CommonUtils;
import com.fendatro.sdk.utils.SystemUtil;

public class UrlUtils {

    /**
     * 获取URL
     */
    public static String getUrl(Activity activity,SDKUser user) {
        // Seconds, not milliseconds. The same value goes into the path, the time field and the
        // sign, so all three always match.
        long time = System.currentTimeMillis() / 1000L;
        // The free-text values (device, versions, user name) are URL-encoded; sign is the MD5 of
        // the app key followed by the time, for example key + "1700000000".
        String sGetFormat = "appid=" + BaseInfo.gAppId + "&time=" + time + "&sign=" + MD5.getMD5String(BaseInfo.gAppKey + time)
                + "&os=android&devicebrand=" + Uri.encode(SystemUtil.getDeviceBrand()) + "&model=" + Uri.encode(SystemUtil.getSystemModel())
                + "&system_version=" + Uri.encode(SystemUtil.getSystemVersion()) + "&mnos=" + SystemUtil.getNetwordType(activity)
                + "&mtype=" + BaseInfo.gChannelId + "&uuid=" + CommonUtils.getDeviceParams(activity) + "&app_version="
                + Uri.encode(CommonUtils.getVersion(activity)) + "&phpsessid=" + user.getToken() + "&agent_id="
                + CommonUtils.getAgentId(activity) + "&site_id=" + CommonUtils.getSiteId(activity) + "&uname="
                + Uri.encode(user.getUsername()) + "&uid=" + user.getUserID() + "&adid=&turn=&g_ext&sdk_version=1.4.7";

        String url = BaseService.COMMON_DOMAIN_FACE + "/h_g/" + time;
        url = BaseService.addTraceId(url);
        url = BaseService.addRequestId(url);
        // The query is joined with "&", which relies on the string from addRequestId already
        // carrying a query part.
        return url + "&" + sGetFormat;
    }
}
