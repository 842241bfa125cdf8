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
    }
}
