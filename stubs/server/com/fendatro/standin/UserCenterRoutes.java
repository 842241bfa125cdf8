/*
 * Stand-in game server (see GameServer): the floating ball's user center. Customer-service
 * contacts (do=kf), gift bags per account (do=gamecode, do=get_gamecode), the notice count
 * (do=get_gg), and the plain pages the SDK's web views open (agreement, customer service,
 * red-packet activity, account cancel, message detail) with the gift image.
 */
package com.fendatro.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.fendatro.standin.GameServer.esc;
import static com.fendatro.standin.GameServer.fail;
import static com.fendatro.standin.GameServer.json;
import static com.fendatro.standin.GameServer.ok;
import static com.fendatro.standin.GameServer.page;

public final class UserCenterRoutes {

    /** One gift bag of the catalogue, with the codes the accounts have claimed. */
    public static final class Gift {
        public final int hd;
        public final String name;
        public final String content;
        public final String usage;
        public final String eDate;
        /** Bags left; sent as num and total, 0 reads "已领完". */
        public volatile int left;
        /** Account name -> claimed code. */
        public final Map<String, String> codes = new ConcurrentHashMap<>();

        public Gift(int hd, String name, String content, String usage, String eDate, int left) {
            this.hd = hd;
            this.name = name;
            this.content = content;
            this.usage = usage;
            this.eDate = eDate;
            this.left = left;
        }
    }

    private static volatile UserCenterRoutes current;

    private final GameServer server;
    /** What do=kf gives: kft, kfq, kfq_url, pyq_url, contactURL; "" or "0" hides an entry. A test may change them. */
    public final Map<String, String> kf = new ConcurrentHashMap<>();
    /** The gift catalogue in list order; a test may add or change bags. */
    public final List<Gift> gifts = new CopyOnWriteArrayList<>();
    /** Unread notices do=get_gg reports. */
    public volatile int notices = 0;

    private UserCenterRoutes(GameServer server) {
        this.server = server;
        String b = server.url();
        kf.put("kft", "4000000000");
        kf.put("kfq", "10000");
        kf.put("kfq_url", "mqqwpa://im/chat?chat_type=wpa&uin=10000");
        kf.put("pyq_url", "0");
        kf.put("contactURL", b + "/kf.html");
        gifts.add(new Gift(101, "新手礼包", "金币x100", "在游戏内 设置-兑换码 中输入", "2030-12-31", 99));
        gifts.add(new Gift(102, "每日礼包", "体力x50", "在游戏内 设置-兑换码 中输入", "2030-12-31", 20));
        gifts.add(new Gift(103, "限量礼包", "钻石x10", "在游戏内 设置-兑换码 中输入", "2030-12-31", 0));
    }

    /** The state of the routes registered by the last GameServer.reset(). */
    public static UserCenterRoutes current() {
        return current;
    }

    static void register(final GameServer server) {
        final UserCenterRoutes r = new UserCenterRoutes(server);
        current = r;
        server.route("kf", req -> ok("info", json(
                "kft", r.kf.get("kft"), "kfq", r.kf.get("kfq"), "kfq_url", r.kf.get("kfq_url"),
                "pyq_url", r.kf.get("pyq_url"), "contactURL", r.kf.get("contactURL"))));
        server.route("gamecode", req -> {
            GameServer.Account a = server.user(req);
            if (a == null) return fail("请先登录");
            return ok("data", r.giftList(a.uname));
        });
        server.route("get_gamecode", req -> {
            GameServer.Account a = server.user(req);
            if (a == null) return fail("请先登录");
            return r.claim(a.uname, req.get("giftbag_id"));
        });
        server.route("get_gg", req -> ok("nums", r.notices));
        server.route("/html/xieyi.html", req -> page("用户协议与隐私政策",
                "<p>欢迎使用本游戏。我们仅为登录、支付与客服收集必要的账号和设备信息，不会向第三方出售。</p>"
                        + "<p>继续使用即表示您同意本协议。</p>"));
        server.route("/kf.html", req -> page("在线客服",
                "<p>您好，请描述您遇到的问题，客服会尽快回复。</p><button class=\"back\">返回</button>"));
        // The red-packet page: opened in WebViewDialog (type 3, no native close) or in
        // CommonWebActivity, which wires class "back" to its own close bridge.
        server.route("/hb.html", req -> page("红包活动",
                "<p>红包活动进行中</p><p>游戏 " + esc(req.get("g")) + "</p>"
                        + "<button class=\"back\" onclick=\"window.h5And.close()\">关闭</button>"));
        server.route("/html/account_cancel.html", req -> page("注销账号",
                "<p>注销后账号数据将无法恢复。</p><button class=\"back\">返回</button>"));
        server.route("/html/msg.html", req -> page("消息详情", "<p>消息 " + esc(req.get("id")) + "</p>"));
        server.route("/img/gift.png", req -> GameServer.png(48, 48, (x, y) -> 0xF5A623));
    }

    /** The catalogue as the account sees it: had=1 and its code on the bags it claimed. */
    private List<Map<String, Object>> giftList(String uname) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Gift g : gifts) {
            String code = g.codes.get(uname);
            list.add(json("hd", g.hd, "name", g.name, "content", g.content, "usage", g.usage,
                    "num", g.left, "total", g.left, "e_date", g.eDate, "had", code == null ? 0 : 1,
                    "img", server.url() + "/img/gift.png", "code", code == null ? "" : code));
        }
        return list;
    }

    private synchronized Map<String, Object> claim(String uname, String id) {
        for (Gift g : gifts) {
            if (String.valueOf(g.hd).equals(id)) {
                if (g.codes.containsKey(uname)) return fail("已领取");
                if (g.left <= 0) return fail("已领完");
                String code = "GIFT-" + g.hd + "-" + GameServer.md5(uname + ":" + g.hd).substring(0, 8).toUpperCase();
                g.codes.put(uname, code);
                g.left--;
                return ok("info", json("code", code));
            }
        }
        return fail("礼包不存在");
    }
}
