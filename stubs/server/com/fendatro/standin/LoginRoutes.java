/*
 * Stand-in game server (see GameServer): login and registration. Accounts and sessions live in
 * GameServer; this keeps the SMS codes (printed to stdout as the SMS the player would get), the
 * phone-login code sessions, the human-verification tickets the verify page issues, the QQ/WeChat
 * sign-ins, the anti-addiction refusals and the after-login config (red-packet activity).
 */
package com.fendatro.standin;

import com.fendatro.standin.GameServer.Account;
import com.fendatro.standin.GameServer.Req;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.fendatro.standin.GameServer.fail;
import static com.fendatro.standin.GameServer.json;
import static com.fendatro.standin.GameServer.md5;
import static com.fendatro.standin.GameServer.ok;

public final class LoginRoutes {

    /** The salt of the third-login sign: md5(md5(openId + loginType) + salt), as LoginControl signs. */
    static final String LOGIN_SIGN_SALT = "YOUR_LOGIN_SIGN_SALT";
    /** The char pool of the local tap check (local_check_key); the client needs at least 6. */
    static final String LOCAL_CHECK_KEY = "天地玄黄宇宙洪荒日月盈昃辰宿列张";
    private static final String PASSWORD_CHARS = "abcdefghjkmnpqrstuvwxyz23456789";
    private static final String LOGO_PATH = "/sdk/hb_logo/";

    private static volatile LoginRoutes current;

    private final GameServer server;
    private final SecureRandom random = new SecureRandom();
    /** The last SMS code sent to each phone (one use). */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Phone login: the sessionid of get_login_phone_code -> the phone it was sent to. */
    private final Map<String, String> phoneSessions = new ConcurrentHashMap<>();
    /** Tickets the verify page handed out: csession_id -> {sig, token} (one use). */
    private final Map<String, String[]> tickets = new ConcurrentHashMap<>();
    /** QQ / WeChat sign-ins: "<loginType>:<openId>" -> account name. */
    private final Map<String, String> thirdAccounts = new ConcurrentHashMap<>();
    /** Accounts whose logins are refused with anti-addiction data: name -> the notice. */
    private final Map<String, String> minorNotices = new ConcurrentHashMap<>();

    /** loginInitConfig: the red-packet activity (with its four logos) on or off. */
    public volatile boolean redPacketOn = false;
    /** loginInitConfig: 1 puts the red point on the float ball. */
    public volatile int redTip = 0;
    /** loginInitConfig: the test devices (internal_imeis). */
    public final List<String> internalImeis = new CopyOnWriteArrayList<>();

    private LoginRoutes(GameServer server) {
        this.server = server;
    }

    /** The routes of the running server (new after each GameServer.reset()). */
    public static LoginRoutes get() {
        return current;
    }

    /** The last SMS code sent to the phone and not used yet, or null. */
    public String codeFor(String phone) {
        return codes.get(phone);
    }

    /**
     * Makes do=update ask for human verification before "login" or "reg" (scene): type 1 = the
     * web page (login/reg then need a ticket the page issued), 2 = the local tap check, 0 = none.
     */
    public void requireVerification(String scene, int type) {
        server.updateInfo.put("check_" + scene + "_virtual", type == 0 ? 0 : 1);
        if (type != 0) {
            server.updateInfo.put("virtual_check_type", type);
        }
        server.updateInfo.put("check_" + scene + "_virtual_url", type == 1 ? server.url() + "/sdk/verify?scene=" + scene : "");
        if (type == 2) {
            server.updateInfo.put("local_check_key", LOCAL_CHECK_KEY);
        }
    }

    /** A new verification ticket, as the verify page hands it to the AndExt bridge. */
    public Map<String, String> issueTicket() {
        String csessionId = md5("c" + System.nanoTime() + random.nextInt());
        String sig = md5("s" + System.nanoTime() + random.nextInt());
        String token = md5("t" + System.nanoTime() + random.nextInt());
        tickets.put(csessionId, new String[]{sig, token});
        Map<String, String> t = new LinkedHashMap<>();
        t.put("csession_id", csessionId);
        t.put("sig", sig);
        t.put("token", token);
        return t;
    }

    /** Refuses the account's logins from now on with anti-addiction data and this notice as msg. */
    public void refuseAsMinor(String uname, String notice) {
        minorNotices.put(uname, notice);
    }

    static void register(final GameServer server) {
        final LoginRoutes r = new LoginRoutes(server);
        current = r;

        // The accounts registered from this device (param uuid), newest first: the client reverses
        // the list and fills in its last entry.
        server.route("getuuid", req -> {
            List<Map<String, Object>> lists = new ArrayList<>();
            String uuid = req.get("uuid");
            for (Account a : r.accountsByUid()) {
                if (!uuid.isEmpty() && uuid.equals(a.uuid)) {
                    lists.add(0, json("u", a.uname, "p", md5(a.pwd), "is_yyb", 0));
                }
            }
            return ok("lists", lists);
        });

        server.route("get_reg_user", req -> ok("info", json("uname", r.freeName("wz"), "pwd", r.randomPassword())));

        server.route("reg", req -> {
            String uname = req.get("uname");
            String pwd = req.get("pwd");
            if (uname.isEmpty() || pwd.isEmpty()) return fail("请输入账号和密码");
            if (!uname.matches("[A-Za-z0-9_]{4,20}")) return fail("账号须为4-20位字母、数字或下划线");
            if (pwd.length() < 6 || pwd.length() > 20) return fail("密码须为6-20位");
            if (!r.ticketOk("reg", req)) return fail("请先完成人机验证");
            synchronized (r) {
                if (server.accounts.containsKey(uname)) return fail("账号已存在");
                Account a = server.register(uname, pwd, req.get("uuid"));
                return ok("msg", "注册成功", "sessionid", server.openSession(a));
            }
        });

        // type 1: pwd is the password; type 2: pwd is its md5. The login right after reg carries
        // the reg session (phpsessid) and needs no verification ticket.
        server.route("login", req -> {
            String uname = req.get("uname");
            String pwd = req.get("pwd");
            if (uname.isEmpty() || pwd.isEmpty()) return fail("请输入账号和密码");
            Account own = server.user(req);
            boolean verified = (own != null && own.uname.equals(uname)) || r.ticketOk("login", req);
            if (!verified) return fail("请先完成人机验证");
            Account a = server.accounts.get(uname);
            boolean match = a != null && ("2".equals(req.get("type")) ? md5(a.pwd).equals(pwd) : a.pwd.equals(pwd));
            if (!match) return fail("账号或密码错误");
            return r.loginAnswer(a);
        });

        server.route("loginInitConfig", req -> {
            boolean on = r.redPacketOn;
            String logos = server.url() + LOGO_PATH;
            Map<String, Object> activity = json(
                    "status", on ? "1" : "0", "sdk_show_type", "1", "type", on ? "21" : "0",
                    "url", on ? server.url() + "/hb.html?g=__GAME_ID__&t=__TOKEN__" : "",
                    "logo_name", "红包",
                    "logo_url_big", on ? logos + "big.png" : "", "logo_url_big_red", on ? logos + "big_red.png" : "",
                    "logo_url_small", on ? logos + "small.png" : "", "logo_url_small_red", on ? logos + "small_red.png" : "");
            return ok("data", json("activity_status", on ? 1 : 0, "red_tip", r.redTip,
                    "internal_imeis", new ArrayList<>(r.internalImeis), "activity_data", activity));
        });
        // The red-packet logos: solid placeholders (orange / red, big / small).
        server.route(LOGO_PATH + "big.png", req -> GameServer.png(96, 96, (x, y) -> 0xFF9800));
        server.route(LOGO_PATH + "big_red.png", req -> GameServer.png(96, 96, (x, y) -> 0xE53935));
        server.route(LOGO_PATH + "small.png", req -> GameServer.png(48, 48, (x, y) -> 0xFFB74D));
        server.route(LOGO_PATH + "small_red.png", req -> GameServer.png(48, 48, (x, y) -> 0xB71C1C));

        // Phone login: the answer's sessionid names the code; check_login_phone_code sends it back.
        server.route("get_login_phone_code", req -> {
            String phone = req.get("phone");
            String bad = badPhone(phone);
            if (bad != null) return fail(bad);
            r.sendCode(phone);
            String sid = md5("sms" + phone + System.nanoTime() + r.random.nextInt());
            r.phoneSessions.put(sid, phone);
            return ok("msg", "发送成功", "sessionid", sid);
        });

        server.route("check_login_phone_code", req -> {
            String phone = r.phoneSessions.get(req.get("phpsessid"));
            if (phone == null) return fail("请先获取验证码");
            if (!r.useCode(phone, req.get("code"))) return fail("验证码错误");
            r.phoneSessions.remove(req.get("phpsessid"));
            Account a;
            synchronized (r) {
                a = r.accountOfPhone(phone);
                if (a == null) {
                    a = server.register(server.accounts.containsKey(phone) ? r.freeName("m") : phone, r.randomPassword(), req.get("uuid"));
                    a.phone = phone;
                }
            }
            return r.loginAnswer(a);
        });

        server.route("unlogin", req -> {
            server.sessions.remove(req.get("phpsessid"));
            return ok();
        });

        // QQ / WeChat login (no do): the account of the open id, made on its first sign-in.
        server.route("/sdk/third_login", req -> {
            String openId = req.get("openId");
            String type = req.get("loginType");
            if (openId.isEmpty() || !(type.equals("qq") || type.equals("wechat"))) return fail("参数错误");
            if (!md5(md5(openId + type) + LOGIN_SIGN_SALT).equals(req.get("loginSign"))) return fail("签名错误");
            Account a;
            synchronized (r) {
                String uname = r.thirdAccounts.get(type + ":" + openId);
                a = uname == null ? null : server.accounts.get(uname);
                if (a == null) {
                    a = server.register(r.freeName(type.equals("qq") ? "qq" : "wx"), r.randomPassword(), req.get("uuid"));
                    r.thirdAccounts.put(type + ":" + openId, a.uname);
                }
            }
            return r.loginAnswer(a);
        });

        // The web human verification: its button hands a ticket this server issued to AndExt.
        server.route("/sdk/verify", req -> {
            Map<String, String> t = r.issueTicket();
            String ticket = "{\"csession_id\":\"" + t.get("csession_id") + "\",\"sig\":\"" + t.get("sig")
                    + "\",\"token\":\"" + t.get("token") + "\"}";
            return "<html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>人机验证</title></head>"
                    + "<body style=\"text-align:center;font-family:sans-serif;color:#333\">"
                    + "<h3>人机验证</h3><p>请点击下方按钮完成验证</p>"
                    + "<script>function verify(){window.AndExt.checkVerifyResult('" + ticket + "');}</script>"
                    + "<button style=\"font-size:18px;padding:10px 24px\" onclick=\"verify()\">点击完成验证</button>"
                    + "</body></html>";
        });

        // Bind phone (BindingPhoneDialog): for the account of the session.
        server.route("get_bind_phone_code", req -> {
            Account a = server.user(req);
            if (a == null) return fail("请先登录");
            String phone = req.get("phone");
            String bad = badPhone(phone);
            if (bad != null) return fail(bad);
            Account holder = r.accountOfPhone(phone);
            if (holder != null && holder != a) return fail("该手机号已绑定其他账号");
            r.sendCode(phone);
            return ok("msg", "发送成功");
        });

        server.route("bind_phone", req -> {
            Account a = server.user(req);
            if (a == null) return fail("请先登录");
            String phone = req.get("phone");
            String bad = badPhone(phone);
            if (bad != null) return fail(bad);
            if (!r.useCode(phone, req.get("code"))) return fail("验证码错误");
            synchronized (r) {
                Account holder = r.accountOfPhone(phone);
                if (holder != null && holder != a) return fail("该手机号已绑定其他账号");
                a.phone = phone;
            }
            return ok("msg", "绑定成功");
        });

        // Forgot password (ForgetPsdDialog): a code to the phone bound to the account, then the new password.
        server.route("get_forget_phone_code", req -> {
            Object bad = r.checkForget(req);
            if (bad != null) return bad;
            r.sendCode(req.get("phone"));
            return ok("msg", "发送成功");
        });

        server.route("forget_pwd", req -> {
            Object bad = r.checkForget(req);
            if (bad != null) return bad;
            String pwd = req.get("pwd");
            if (pwd.isEmpty()) return fail("请输入新密码");
            if (pwd.length() < 6 || pwd.length() > 20) return fail("密码须为6-20位");
            if (!r.useCode(req.get("phone"), req.get("code"))) return fail("验证码错误");
            server.accounts.get(req.get("uname")).pwd = pwd;
            return ok("msg", "密码修改成功");
        });
    }

    /** A new session for the account, or the anti-addiction refusal when it is marked so. */
    private Map<String, Object> loginAnswer(Account a) {
        String notice = minorNotices.get(a.uname);
        if (notice != null) {
            return json("ret", 0, "msg", notice, "info", json("ys_wz_0001", json("login", "1")));
        }
        String sid = server.openSession(a);
        return ok("msg", "登录成功", "sessionid", sid,
                "info", json("uid", a.uid, "uname", a.uname, "p", md5(a.pwd), "token", sid));
    }

    /** Whether the request may go on: no ticket needed for the scene, or it carries one this server issued. */
    private boolean ticketOk(String scene, Req req) {
        boolean needed = "1".equals(String.valueOf(server.updateInfo.get("check_" + scene + "_virtual")))
                && "1".equals(String.valueOf(server.updateInfo.get("virtual_check_type")));
        if (!needed) return true;
        String[] t = tickets.get(req.get("auth_csession_id"));
        if (t == null || !t[0].equals(req.get("auth_sig")) || !t[1].equals(req.get("auth_token"))) return false;
        tickets.remove(req.get("auth_csession_id"));
        return true;
    }

    /** The forgot-password checks: account, and the phone bound to it; null when they pass. */
    private Object checkForget(Req req) {
        String uname = req.get("uname");
        if (uname.isEmpty()) return fail("请输入账号");
        Account a = server.accounts.get(uname);
        if (a == null) return fail("账号不存在");
        String phone = req.get("phone");
        if (phone.isEmpty()) return fail("请输入手机号");
        if (!phone.equals(a.phone)) return fail("该账号未绑定此手机号");
        return null;
    }

    private static String badPhone(String phone) {
        if (phone.isEmpty()) return "请输入手机号";
        if (!phone.matches("1\\d{10}")) return "手机号格式不正确";
        return null;
    }

    /** Sends (prints) a new 6-digit code to the phone. */
    private void sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[SMS " + phone + "] 您的验证码是 " + code);
    }

    /** Whether code is the phone's code; a right code is used up. */
    private boolean useCode(String phone, String code) {
        String sent = codes.get(phone);
        if (sent == null || !sent.equals(code)) return false;
        codes.remove(phone);
        return true;
    }

    private Account accountOfPhone(String phone) {
        for (Account a : server.accounts.values()) {
            if (phone.equals(a.phone)) return a;
        }
        return null;
    }

    private List<Account> accountsByUid() {
        List<Account> list = new ArrayList<>(server.accounts.values());
        list.sort(Comparator.comparingInt(a -> Integer.parseInt(a.uid)));
        return list;
    }

    /** prefix + 6 digits, not yet taken. */
    private String freeName(String prefix) {
        String name;
        do {
            name = prefix + (100000 + random.nextInt(900000));
        } while (server.accounts.containsKey(name));
        return name;
    }

    private String randomPassword() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
        }
        return sb.toString();
    }
}
