/*
 * Stand-in game server (see GameServer): the start-up requests, do=update (the domain check and
 * the switches the SDK reads at init) and the error log.
 */
package com.fendatro.standin;

import java.util.Arrays;
import java.util.Map;

import static com.fendatro.standin.GameServer.json;
import static com.fendatro.standin.GameServer.ok;

final class CoreRoutes {

    private CoreRoutes() {
    }

    static void register(final GameServer server) {
        server.route("update", req -> {
            String b = server.url();
            Map<String, Object> info = json(
                    "domain_status", 1,
                    "whole_domain_list", json("face", Arrays.asList(b), "poster", Arrays.asList(b),
                            "adnotify", Arrays.asList(b), "bdlogs", Arrays.asList(b), "image", Arrays.asList(b)),
                    "check_reg_virtual", 0, "check_login_virtual", 0, "virtual_check_type", 0,
                    "check_reg_virtual_url", "", "check_login_virtual_url", "",
                    "can_normal_reg", 1, "can_normal_login", 1, "can_mobile_login", 1,
                    "local_check_key", "", "account_cancel_url", "", "is_show_account_cancel", 0,
                    "agreement_url", b + "/html/xieyi.html",
                    "heart_time", 60, "use_heart", 1, "check_info_time", 0,
                    "config", json("sCus", 1, "mCus", 1));
            info.putAll(server.updateInfo);
            return ok("info", info);
        });
        // Nothing reads the answer; the request itself is the record.
        server.route("/sdk/error_log", req -> ok());
        // The H5 game page the app opens after login: it checks the sign and the session.
        server.route("/h_g/", req -> {
            String name = server.sessions.get(req.get("phpsessid"));
            String body;
            if (!req.get("sign").equals(GameServer.md5(GameServer.APP_KEY + req.get("time")))) {
                body = "<p>签名错误</p>";
            } else if (name == null || !name.equals(req.get("uname"))) {
                body = "<p>登录已失效，请重新登录</p>";
            } else {
                body = "<h1>游戏</h1><p>玩家 " + name + " (uid " + req.get("uid") + ")</p>";
            }
            return "<html><head><meta charset=\"utf-8\"><title>H5 game</title></head><body>" + body + "</body></html>";
        });
    }
}
