/*
 * Stand-in game server (see GameServer): payments. The pay platform per channel (do=pay), the pay
 * op per wallet (do=wx_switch / ali_switch / hb_switch), orders (URL_PAY op=<pay op>) and their
 * state (op=Payquery), the pay dialog's notice line (do=pmd), the web pay page and the QR image.
 * No payment service stands behind it, so an order stays unpaid unless a test marks it paid.
 */
package com.fendatro.standin;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static com.fendatro.standin.GameServer.esc;
import static com.fendatro.standin.GameServer.fail;
import static com.fendatro.standin.GameServer.json;
import static com.fendatro.standin.GameServer.ok;
import static com.fendatro.standin.GameServer.page;

public final class PayRoutes {

    /** One order, keyed by the game's order id (param oi). */
    public static final class Order {
        public final String oi;
        public final String uid;
        public final String uname;
        public volatile int money;
        public volatile String op;
        public volatile String serverId;
        public final long now;
        public final String tokenId;
        public volatile boolean paid;

        Order(String oi, String uid, String uname, long now, String tokenId) {
            this.oi = oi;
            this.uid = uid;
            this.uname = uname;
            this.now = now;
            this.tokenId = tokenId;
        }
    }

    /** The ops whose order is paid in the Alipay app: mll is an Alipay order string, not a page. */
    private static final String[] ALIPAY_APP_OPS = {"AliAppOfficial", "hb_app"};

    private static volatile PayRoutes current;

    private final GameServer server;
    /** Channels (param platform of do=pay) that pay in the SDK's own dialog (platform "1"); others get "0", the channel's billing. */
    public final Set<String> dialogChannels = ConcurrentHashMap.newKeySet();
    /** Per switch action (wx_switch, ali_switch, hb_switch): {pay_do, pay_do_code}. A test may change them with setSwitch. */
    public final Map<String, String[]> switches = new ConcurrentHashMap<>();
    /** The notice line do=pmd gives; "" hides it. */
    public volatile String notice = "充值遇到问题请联系客服";
    /** Orders by the game's order id. */
    public final Map<String, Order> orders = new ConcurrentHashMap<>();

    private PayRoutes(GameServer server) {
        this.server = server;
        dialogChannels.add("1");
        setSwitch("wx_switch", "w_htm", "w_htm");
        setSwitch("ali_switch", "AliAppOfficial", "w_ym");
        setSwitch("hb_switch", "hb_h5", "hb_h5");
    }

    /** The routes of the running server (since its last reset). */
    public static PayRoutes current() {
        return current;
    }

    static void register(final GameServer server) {
        final PayRoutes r = new PayRoutes(server);
        current = r;
        server.route("pay", r::payType);
        for (String action : new String[]{"wx_switch", "ali_switch", "hb_switch"}) {
            final String a = action;
            server.route(a, req -> r.payDo(a));
        }
        // op=<pay op> and op=Payquery on URL_PAY: any op reaches the path's route.
        server.route("/sdk/pay", r::payOrQuery);
        server.route("pmd", req -> ok("info", json("title", r.notice)));
        server.route("/pay/page", r::payPage);
        server.route("/pay/return", req -> page("支付", "<p>返回游戏中……</p>"));
        server.route("/sdk/qrcode", req -> qrPng(req.get("data")));
    }

    /** Sets what a switch action (wx_switch, ali_switch, hb_switch) answers. */
    public void setSwitch(String action, String payDo, String payDoCode) {
        switches.put(action, new String[]{payDo, payDoCode});
    }

    /** Marks the order paid, as the payment service's notice would; false if there is no such order. */
    public boolean markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) return false;
        o.paid = true;
        return true;
    }

    /** The order with this game order id, or null. */
    public Order order(String orderId) {
        return orderId == null ? null : orders.get(orderId);
    }

    /** The orders of one account. */
    public List<Order> ordersOf(String uname) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.uname.equals(uname)) list.add(o);
        }
        return list;
    }

    private Object payType(GameServer.Req req) {
        GameServer.Account a = server.user(req);
        if (a == null) return fail("请先登录");
        return ok("info", json("platform", dialogChannels.contains(req.get("platform")) ? "1" : "0"));
    }

    private Object payDo(String action) {
        String[] ops = switches.get(action);
        return ok("info", json("pay_do", ops[0], "pay_do_code", ops[1]));
    }

    private Object payOrQuery(GameServer.Req req) throws Exception {
        String op = req.get("op");
        if (op.equals("Payquery")) {
            Order o = orders.get(req.get("oi"));
            if (o == null) return fail("订单不存在");
            return ok("info", json("success", o.paid ? "1" : "0"));
        }
        GameServer.Account a = server.user(req);
        if (a == null) return fail("请先登录");
        String oi = req.get("oi");
        if (oi.isEmpty()) return fail("订单号为空");
        int money;
        try {
            money = Integer.parseInt(req.get("oiM"));
        } catch (NumberFormatException e) {
            return fail("金额错误");
        }
        if (money <= 0) return fail("金额错误");
        Order o = orders.get(oi);
        if (o != null && !o.uname.equals(a.uname)) return fail("订单号已被使用");
        if (o == null) {
            long now = System.currentTimeMillis() / 1000;
            o = new Order(oi, a.uid, a.uname, now, GameServer.md5("token" + oi + now));
            orders.put(oi, o);
        }
        o.money = money;
        o.op = op;
        o.serverId = req.get("server_id");

        String b = server.url();
        String eoi = URLEncoder.encode(oi, "UTF-8");
        String mll = b + "/pay/page?oi=" + eoi;
        for (String appOp : ALIPAY_APP_OPS) {
            if (appOp.equals(op)) {
                mll = "app_id=standin&out_trade_no=" + oi + "&total_amount=" + money
                        + "&subject=" + oi + "&sign_type=RSA2&sign=standin";
            }
        }
        return ok("info", json("mll", mll, "now", o.now, "sU", b + "/pay/return?oi=" + eoi,
                "oi", oi, "token_id", o.tokenId,
                "appletAppId", "wx_standin_app", "appletId", "gh_standin_pay", "appletTokenId", o.tokenId));
    }

    private Object payPage(GameServer.Req req) {
        Order o = orders.get(req.get("oi"));
        if (o == null) return page("支付", "<p>订单不存在。</p>");
        String state = o.paid ? "已支付" : "未支付";
        String back = server.url() + "/pay/return?oi=" + o.oi;
        return page("支付", "<p>这是替身支付页面（stand-in），不会真正收款。</p>"
                + "<p>订单 " + esc(o.oi) + "，金额 " + o.money + " 元，" + state + "。</p>"
                + "<p><a href=\"" + esc(back) + "\">返回游戏</a></p>");
    }

    /**
     * A QR-like picture of the data (not a readable QR code): 21x21 black/white modules taken from
     * the data's MD5, 4 px each.
     */
    static byte[] qrPng(String data) throws Exception {
        final int modules = 21;
        final int scale = 4;
        final String hash = GameServer.md5(data) + GameServer.md5(data + "#");
        return GameServer.png(modules * scale, modules * scale, (x, y) -> {
            int bit = (y / scale) * modules + x / scale;
            int nibble = Character.digit(hash.charAt((bit / 4) % hash.length()), 16);
            return ((nibble >> (bit % 4)) & 1) == 1 ? 0x000000 : 0xFFFFFF;
        });
    }
}
