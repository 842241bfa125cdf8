/*
 * Stand-in game server (see GameServer): reporting. The reporter's heartbeat (/sdk/heart), its
 * custom-message poll (/api/index.php?c=Custom&a=getCustomData, answered from a message list per
 * account), the app-info reports (/sdk/up_log/info, /sdk/app_info), the ByteDance conversion
 * checks (/ad/toutiao/check says whether to report, /ad/toutiao/suc takes the report), the
 * privacy-agreement read (do=readPrivacyAgreement) and the default privacy settings do=update
 * carries.
 */
package com.fendatro.standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.fendatro.standin.GameServer.fail;
import static com.fendatro.standin.GameServer.json;
import static com.fendatro.standin.GameServer.ok;

public final class ReportingRoutes {

    /** One message of an account's message center. */
    public static final class Message {
        public final int id;
        public final String title;
        public final String content;
        public final String createTime;
        public final String url;

        Message(int id, String title, String content, String createTime, String url) {
            this.id = id;
            this.title = title;
            this.content = content;
            this.createTime = createTime;
            this.url = url;
        }
    }

    private static volatile ReportingRoutes current;

    /** Account name -> its messages, oldest first. */
    private final Map<String, List<Message>> messages = new ConcurrentHashMap<>();
    private int nextMessageId = 1;
    /** Accounts with an unread customer-service reply (custom_red_point 1). */
    private final Set<String> customReplies = ConcurrentHashMap.newKeySet();
    /** ByteDance event types (1 register .. 5 pay) the verify answer says to report. */
    private final Set<Integer> toutiaoReportTypes = ConcurrentHashMap.newKeySet();
    /** Devices (uuid) that have agreed to the privacy agreement. */
    public final Set<String> privacyReadBy = ConcurrentHashMap.newKeySet();
    /** What the custom-message poll gives as the reporter's switches and interval (seconds). A test may change them. */
    public volatile int heartCustomStatus = 1;
    public volatile int heartMessageStatus = 1;
    public volatile long customHeartTime = 120;

    /** The state of the routes registered by the last GameServer.reset(). */
    public static ReportingRoutes current() {
        return current;
    }

    /** Adds a message for the account and returns its id; ids only grow, so it becomes the account's max_id. */
    public synchronized int addMessage(String account, String title, String content, String url) {
        int id = nextMessageId++;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        messages.computeIfAbsent(account, k -> new CopyOnWriteArrayList<>())
                .add(new Message(id, title, content, time, url == null ? "" : url));
        return id;
    }

    /** Whether the account has an unread customer-service reply. */
    public void setCustomReply(String account, boolean unread) {
        if (unread) customReplies.add(account);
        else customReplies.remove(account);
    }

    /** Whether the ByteDance verify says to report events of this type (1 register, 2 login, 3 role, 4 level, 5 pay). */
    public void setToutiaoReport(int type, boolean report) {
        if (report) toutiaoReportTypes.add(type);
        else toutiaoReportTypes.remove(type);
    }

    static void register(final GameServer server) {
        final ReportingRoutes r = new ReportingRoutes();
        current = r;
        server.updateInfo.put("privacy_agreement_config", defaultPrivacyConfig());

        // The reporter's posts carry the game parameters (appid, device, user once logged in).
        server.route("/sdk/heart", req -> req.get("appid").isEmpty() ? fail("缺少 appid") : ok());
        server.route("/sdk/up_log/info", req -> req.get("appid").isEmpty() ? fail("缺少 appid") : ok());
        server.route("/sdk/app_info", req -> req.get("appid").isEmpty() ? fail("缺少 appid") : ok());

        server.route("/api/index.php", req -> {
            if (!"Custom".equals(req.get("c")) || !"getCustomData".equals(req.get("a"))) {
                return fail("未知请求: " + req.get("c") + "/" + req.get("a"));
            }
            String account = req.get("user_name");
            if (account.isEmpty()) return fail("未登录");
            List<Message> own = r.messages.get(account);
            List<Object> list = new ArrayList<>();
            int maxId = 0;
            if (own != null) {
                for (Message m : own) {
                    list.add(0, json("title", m.title, "content", m.content, "create_time", m.createTime, "url", m.url));
                    maxId = Math.max(maxId, m.id);
                }
            }
            return ok("data", json(
                    "custom_red_point", r.customReplies.contains(account) ? 1 : 0,
                    "heart_custom_status", r.heartCustomStatus,
                    "heart_message_status", r.heartMessageStatus,
                    "heart_time", r.customHeartTime,
                    "message_list", json("max_id", maxId, "count", list.size(), "list", list)));
        });

        server.route("/ad/toutiao/check", req -> {
            int type;
            try {
                type = Integer.parseInt(req.get("type"));
            } catch (NumberFormatException e) {
                return fail("type 错误");
            }
            if (type < 1 || type > 5 || req.get("media_app_id").isEmpty()) return fail("参数错误");
            return ok("info", json("report", r.toutiaoReportTypes.contains(type) ? 1 : 0));
        });
        // sign = md5("YOUR_SIGN_KEY" + unix seconds), taken just before the request's own time.
        server.route("/ad/toutiao/suc", req -> {
            long time;
            try {
                time = Long.parseLong(req.get("time"));
            } catch (NumberFormatException e) {
                return fail("缺少 time");
            }
            for (long t = time - 2; t <= time + 2; t++) {
                if (GameServer.md5("YOUR_SIGN_KEY" + t).equals(req.get("sign"))) return ok();
            }
            return fail("签名错误");
        });

        server.route("readPrivacyAgreement", req -> {
            r.privacyReadBy.add(req.get("uuid"));
            return ok();
        });
    }

    /** Show the agreement; no log consent, and the permissions asked without an explanation first. */
    private static Map<String, Object> defaultPrivacyConfig() {
        return json(
                "privacy_agreement_status", 1,
                "is_show_privacy_agreement", 1,
                "auth_log_status", 0,
                "auth_imei_status", 0,
                "auth_imei_desc_status", 0,
                "auth_store_status", 0,
                "auth_store_desc_status", 0,
                "auth_log", json("title", "日志上报授权",
                        "content", "为了排查问题、改进服务，游戏会上报运行日志（不含您的聊天或支付信息）。是否同意？"),
                "auth_imei", json("title", "获取手机信息权限",
                        "content", "用于识别设备、保障账号安全，防止账号被盗。", "cancel_type", ""),
                "auth_imei_desc", json("content", "未开启获取手机信息权限，部分安全功能将无法使用。可以前往设置开启。"),
                "auth_store", json("title", "存储权限",
                        "content", "用于保存游戏资源和您的账号信息。"),
                "auth_store_desc", json("content", "游戏需要存储权限才能正常运行，请前往设置开启。"));
    }
}
