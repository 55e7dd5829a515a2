/*
 * Stand-in for the SDK's server: the sign-in and billing backend (user center, third-party login,
 * orders, real-name check, version and online settings, notices, pingbacks and the web pages the
 * SDK opens), which is not rebuilt here, plus the receiver of the UDP heartbeat. JDK and org.json, loopback.
 *
 *   in-process: StandInServer s = StandInServer.start(httpPort, udpPort); s.addApp(id, key); ... s.stop();
 *
 * Every request carries one parameter `a` (form body or query): Base64 of AES/ECB/PKCS5 (protocol key)
 * over {"sign":md5(data + appKey),"data":data}, data being the URL-encoded parameter JSON. Answers
 * are {"ret":0,"data":...}, or {"ret":<0,"data":{"msg":...}}. Only known apps are served: the example
 * game's, and those added with addApp.
 */
package com.galvolin.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves a loopback HTTP API and HTML pages that answer sign-in, billing and settings requests,
 * and collects UDP heartbeat datagrams on a daemon thread, all from in-memory state. handle merges
 * query and body form fields, unpacks and checks the `a` parameter through decode, records the
 * decoded parameters per path, then routes HTML paths to page and the rest to api, all while
 * holding the instance lock that the test hooks also take. Accounts, orders, codes and challenges
 * live only in this object's maps and lists, so they are lost when stop closes both sockets. Tests
 * create it with start, change settings or read what was received through the hooks, and call stop
 * last.
 */
public class StandInServer {

    static final byte[] PROTOCOL_KEY = "Gv3kP9qL2xT7mR4w".getBytes(StandardCharsets.US_ASCII);

    static class Account {
        String userId, username, mobile, password, nickname, token, idNumber, tpKey;
        boolean guest, captcha;
    }

    static class Order {
        String orderId, userId, amount, productId, productName, productDescription;
        boolean paid;
    }

    private final HttpServer http;
    private final DatagramSocket udp;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> appKeys = new HashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();        // mobile -> SMS code
    private final Map<String, String> captchas = new HashMap<>();     // udid -> challenge
    private final Map<String, String> authCodes = new HashMap<>();    // web-login authcode -> tp uid
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Map<String, Object>> badges = new ArrayList<>();
    private final List<Map<String, Object>> notices = new ArrayList<>();
    private final List<String> reportedEvents = new ArrayList<>();
    private final List<String> heartbeats = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private int serial = 1000;

    // Settings a test may change.
    private boolean privacyEnabled, heartbeatEnabled, identityClosed, needsGuestBind = true;
    private String privacyUrl;
    private int heartbeatTime = 60;
    private String deviceOpenStatus = "1";
    private String paytype = "1";
    private Map<String, Object> newVersion;

    private StandInServer(int httpPort, int udpPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::handle);
        udp = new DatagramSocket(new InetSocketAddress(loopback, udpPort));
        appKeys.put("1001", "galvolinkey"); // the example game's app (example/assets/galvolin_config.xml)
    }

    public static StandInServer start(int httpPort, int udpPort) throws IOException {
        StandInServer s = new StandInServer(httpPort, udpPort);
        s.http.start();
        Thread receiver = new Thread(s::receiveHeartbeats, "heartbeat-receiver");
        receiver.setDaemon(true);
        receiver.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        udp.close();
    }

    // ---- test hooks ----

    public synchronized void addApp(String appId, String appKey) { appKeys.put(appId, appKey); }

    /** An account that can log in by user name or mobile; returns its user id. */
    public synchronized String addAccount(String username, String mobile, String password) {
        Account a = newAccount(username, mobile, password);
        return a.userId;
    }

    public synchronized void markGuest(String userId, boolean guest) { byId(userId).guest = guest; }
    public synchronized void requireCaptcha(String userId, boolean on) { byId(userId).captcha = on; }
    public synchronized void setIdentityClosed(boolean closed) { identityClosed = closed; }
    public synchronized void setNeedsGuestBind(boolean needs) { needsGuestBind = needs; }
    public synchronized void setDeviceOpenStatus(String status) { deviceOpenStatus = status; }
    /** Online settings the version check carries; a null url means this server's privacy page. */
    public synchronized void setPrivacy(boolean enabled, String url) { privacyEnabled = enabled; privacyUrl = url; }
    public synchronized void setHeartbeat(boolean enabled, int seconds) { heartbeatEnabled = enabled; heartbeatTime = seconds; }
    /** paytype inside create_order's ggtype ("2" hands the order to the SDK's own pay page; null sends no extra_data). */
    public synchronized void setPaytype(String type) { paytype = type; }

    /** Offers a version: apps sending a lower app_versioncode get it as new. */
    public synchronized void offerVersion(int code, String name, String downloadUrl, long size, String description) {
        newVersion = new LinkedHashMap<>();
        newVersion.put("version_code", code);
        newVersion.put("version_name", name);
        newVersion.put("download_url", downloadUrl);
        newVersion.put("size", size);
        newVersion.put("description", description);
    }

    public synchronized void addBadge(String msgId, long expireAtSeconds) {
        badges.add(obj("msg_id", msgId, "msg_expire_at", expireAtSeconds));
    }

    public synchronized void addNotice(int action, int id, String subject, String content, boolean report, boolean cancelable) {
        Map<String, Object> n = obj("id", id, "subject", subject, "content", content, "url", "",
                "report", report, "cancelable", cancelable, "action", "", "btn_name", "OK");
        n.put("for_action", action);
        notices.add(n);
    }

    public synchronized void markPaid(String orderId) { orders.get(orderId).paid = true; }
    public synchronized String lastOrderId() { String last = null; for (String id : orders.keySet()) last = id; return last; }
    public synchronized String getCode(String mobile) { return codes.get(mobile); }
    /** The challenge the captcha page shows to this device (issued now if none is pending). */
    public synchronized String captchaFor(String udid) { return captchas.computeIfAbsent(udid, k -> digits(4)); }
    /** An authcode the QQ/Weibo page would hand to the SDK for this third-party user. */
    public synchronized String issueAuthCode(String tpUid) { String c = hex(8); authCodes.put(c, tpUid); return c; }
    public synchronized List<String> getReportedEvents() { return new ArrayList<>(reportedEvents); }
    /** The decoded parameters of every call on a path, oldest first (pingbacks included). */
    public synchronized List<Map<String, String>> received(String path) { return new ArrayList<>(received.getOrDefault(path, List.of())); }
    public synchronized Map<String, String> lastParams(String path) { List<Map<String, String>> l = received(path); return l.isEmpty() ? null : l.get(l.size() - 1); }
    public List<String> getHeartbeats() { synchronized (heartbeats) { return new ArrayList<>(heartbeats); } }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
        form.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        String answer;
        int status = 200;
        String type = "application/json";
        synchronized (this) {
            Map<String, String> p = new HashMap<>();
            String error = form.containsKey("a") ? decode(form.get("a"), p) : null;
            System.out.println("[stand-in] " + path + " " + p + (error == null ? "" : " -> " + error));
            if (p.size() > 0) received.computeIfAbsent(path, k -> new ArrayList<>()).add(p);
            if (isPage(path)) {
                type = "text/html; charset=utf-8";
                answer = error == null ? page(path, p, form, base) : null;
                if (answer == null) { status = 404; answer = html("Not found", ""); }
            } else if (error != null) {
                answer = error;
            } else if (!form.containsKey("a")) {
                answer = fail(-100, "missing parameter a");
            } else if (path.startsWith("/api/pingback/") && !path.equals("/api/pingback/deviceopen")) {
                answer = ok(obj());
            } else {
                try {
                    answer = api(path, p, base);
                } catch (JSONException e) {
                    answer = fail(-100, "unreadable request: " + e);
                }
                if (answer == null) { status = 404; answer = fail(-404, "no such path " + path); }
            }
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** Fills p from the `a` value; returns an error answer when it cannot be read or trusted. */
    private String decode(String a, Map<String, String> p) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PROTOCOL_KEY, "AES"));
            JSONObject outer = new JSONObject(new String(c.doFinal(Base64.getMimeDecoder().decode(a)), StandardCharsets.UTF_8));
            String data = outer.getString("data");
            JSONObject params = new JSONObject(URLDecoder.decode(data, "UTF-8"));
            for (Iterator<String> k = params.keys(); k.hasNext(); ) {
                String name = k.next();
                p.put(name, params.isNull(name) ? null : params.get(name).toString());
            }
            String key = appKeys.get(p.get("app_id"));
            if (key == null) return fail(-101, "invalid app");
            if (!md5(data + key).equalsIgnoreCase(outer.optString("sign"))) return fail(-102, "bad sign");
            return null;
        } catch (Exception e) {
            return fail(-100, "unreadable request: " + e);
        }
    }

    private String api(String path, Map<String, String> p, String base) throws JSONException {
        switch (path) {
            case "/api/pingback/deviceopen":
                return ok(obj("deviceOpenStatus", deviceOpenStatus));
            case "/api/sdk/version": {
                Map<String, Object> d = obj("new_version", 0, "privacy_close", privacyEnabled ? "0" : "1",
                        "privacy_url", privacyUrl != null ? privacyUrl : base + "/privacy/privacy",
                        "close_heartbeat", heartbeatEnabled ? "0" : "1", "heartbeat_time", heartbeatTime);
                if (newVersion != null && (Integer) newVersion.get("version_code") > toInt(p.get("app_versioncode"))) {
                    d.putAll(newVersion);
                    d.put("new_version", 1);
                }
                return ok(d);
            }
            case "/api/usercenter/login": {
                Account a = find(p.get("username"), p.get("mobile"));
                if (a == null) return fail(-103, "account not found");
                if (!md5(a.password).equalsIgnoreCase(String.valueOf(p.get("password")))) return fail(-104, "wrong user name or password");
                return loginAnswer(a, null);
            }
            case "/api/usercenter/logintp": {
                String tpName = p.get("tp_name"), token = p.get("access_token");
                if (tpName == null || token == null || token.isEmpty()) return fail(-110, "missing token");
                JSONObject extra = new JSONObject(p.get("extra_data") == null ? "{}" : p.get("extra_data"));
                String tpUid;
                if (tpName.equals("gavegame")) {
                    tpUid = authCodes.remove(token);
                    if (tpUid == null || !tpUid.equals(extra.opt("tp_uid"))) return fail(-106, "authorization failed");
                } else if (tpName.equals("uc_v2")) {
                    // The channel SDK's token: uc.<accountId: 12 hex>.<session: 32 hex>.
                    if (!token.matches("uc\\.[0-9a-f]{12}\\.[0-9a-f]{32}")) return fail(-106, "invalid channel token");
                    tpUid = token.split("\\.")[1];
                } else {
                    tpUid = tpName + md5(token).substring(0, 10);
                }
                Account a = null;
                for (Account x : accounts) if ((tpName + ":" + tpUid).equals(x.tpKey)) a = x;
                if (a == null) {
                    a = newAccount(null, null, null);
                    a.tpKey = tpName + ":" + tpUid;
                    a.nickname = tpUid;
                }
                return loginAnswer(a, obj("tp_name", tpName, "tp_uid", tpUid));
            }
            case "/api/usercenter/logout": {
                Account a = session(p);
                if (a == null) return fail(-106, "login expired");
                a.token = null;
                return ok(obj());
            }
            case "/api/usercenter/send_code": {
                String mobile = p.get("mobile");
                if (!isMobile(mobile)) return fail(-110, "invalid mobile number");
                codes.put(mobile, digits(6));
                System.out.println("[stand-in] SMS code for " + mobile + ": " + codes.get(mobile));
                return ok(obj());
            }
            case "/api/usercenter/check_mobile": {
                String mobile = p.get("mobile");
                if (!isMobile(mobile)) return fail(-110, "invalid mobile number");
                if (find(null, mobile) != null) return ok(obj("exists", 1));
                codes.computeIfAbsent(mobile, k -> digits(6));
                return ok(obj("exists", 0, "verify_code", codes.get(mobile),
                        "hidden_mobile", mobile.substring(0, 3) + "****" + mobile.substring(7)));
            }
            case "/api/usercenter/phone_register": {
                String mobile = p.get("mobile");
                if (!checkCode(mobile, p.get("code"))) return fail(-105, "wrong verification code");
                Account a = find(null, mobile);
                if (a == null) a = newAccount(null, mobile, p.get("password") != null ? p.get("password") : hex(4));
                else if (p.get("password") != null) a.password = p.get("password");
                return ok(obj("user_id", a.userId, "nickname", a.nickname, "login_name", mobile, "login_password", a.password));
            }
            case "/api/usercenter/reset_password": {
                String mobile = p.get("mobile");
                if (!checkCode(mobile, p.get("code"))) return fail(-105, "wrong verification code");
                Account a = find(null, mobile);
                if (a == null) return fail(-103, "account not found");
                if (p.get("password") == null || p.get("password").isEmpty()) return fail(-110, "missing password");
                a.password = p.get("password");
                return ok(obj("username", a.username != null ? a.username : mobile));
            }
            case "/api/usercenter/bindphone": {
                Account a = session(p);
                if (a == null) return fail(-106, "login expired");
                String mobile = p.get("mobile");
                if (find(null, mobile) != null) return fail(-108, "mobile already bound");
                if (!checkCode(mobile, p.get("code"))) return fail(-105, "wrong verification code");
                a.mobile = mobile;
                a.guest = false;
                return ok(obj());
            }
            case "/api/usercenter/user_type": {
                Account a = session(p);
                if (a == null) return fail(-106, "login expired");
                return ok(obj("needs_guest_bind", needsGuestBind ? 1 : 0, "user_is_guest", a.guest ? 1 : 0));
            }
            case "/api/usercenter/badge":
                return ok(new ArrayList<>(badges));
            case "/api/usercenter/events": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> n : notices) {
                    if (String.valueOf(n.get("for_action")).equals(p.get("action"))) list.add(n);
                }
                return ok(list);
            }
            case "/api/usercenter/event_report":
                reportedEvents.add(p.get("event_id"));
                return ok(obj("event_id", p.get("event_id")));
            case "/api/adult/check": {
                if (identityClosed) return fail(-214, "identity check closed");
                Account a = session(p);
                String id = p.get("id_number") != null ? p.get("id_number") : a != null ? a.idNumber : null;
                if (id == null || id.isEmpty()) return fail(-212, "identity needed");
                Integer age = age(id);
                if (age == null) return fail(-213, "invalid id number");
                if (a != null) a.idNumber = id;
                return ok(obj("age", age, "adult", age >= 18 ? 1 : 0));
            }
            case "/api/adult/captcha_check": {
                String expected = captchas.get(p.get("udid"));
                if (expected == null || !expected.equals(p.get("captcha"))) return fail(-109, "wrong captcha");
                captchas.remove(p.get("udid"));
                return ok(obj());
            }
            case "/api/pay/create_order": {
                Account a = session(p);
                if (a == null) return fail(-106, "login expired");
                Order o = new Order();
                o.orderId = "GV" + (++serial);
                o.userId = a.userId;
                o.amount = p.get("amount");
                o.productId = p.get("product_id");
                o.productName = p.get("product_name");
                o.productDescription = p.get("product_description");
                orders.put(o.orderId, o);
                if (paytype == null) return ok(obj("sevenga_order_id", o.orderId));
                String notify = base + "/api/pay/notify/" + p.get("payment_type");
                String ggtype = Base64.getEncoder().encodeToString(json(obj("paytype", paytype)).getBytes(StandardCharsets.UTF_8));
                return ok(obj("sevenga_order_id", o.orderId, "extra_data", obj("notify_uri", notify, "cpOrderId", o.orderId,
                        "md5sign", md5(o.orderId + o.amount + notify + "stand-in"), "ggtype", ggtype)));
            }
            case "/api/pay/check_order": {
                Order o = orders.get(p.get("order_id"));
                if (o == null) return fail(-107, "order not found");
                return ok(obj("order_id", o.orderId, "status", o.paid ? "100" : "0", "amount", o.amount,
                        "product_id", o.productId, "product_name", o.productName, "product_description", o.productDescription));
            }
            default:
                return null;
        }
    }

    // ---- pages ----

    private static boolean isPage(String path) {
        return path.startsWith("/privacy/") || path.startsWith("/mobile/") || path.startsWith("/api/tpuser/")
                || path.equals("/api/adult/captcha") || path.equals("/api/help/contect");
    }

    private String page(String path, Map<String, String> p, Map<String, String> form, String base) {
        switch (path) {
            case "/privacy/game_help":
            case "/api/help/contect":
                return html("Help", "<p>Customer service for app " + esc(p.get("app_id")) + ".</p>");
            case "/privacy/game_policy":
                return html("User agreement", "<p>Terms of use for app " + esc(p.get("app_id")) + ".</p>");
            case "/privacy/privacy":
                return html("Privacy", "<p>Privacy policy.</p>");
            case "/mobile/usercenter":
                return html("User center", "<button onclick=\"js2java.onlineService()\">Service</button>"
                        + "<button onclick=\"js2java.close_window()\">Close</button>");
            case "/mobile/pay/select": {
                Order o = orders.get(p.get("order_id"));
                if (o == null || !o.userId.equals(p.get("user_id"))) return null;
                String result = json(obj("ret", o.paid ? 0 : 1, "orderId", o.orderId));
                return html("Pay", "<p>" + esc(o.productName) + " " + esc(o.amount) + "</p>"
                        + "<button onclick='js2java.payResult(" + esc(JSONObject.quote(result)) + ")'>Done</button>"
                        + "<button onclick=\"js2java.closeDialog()\">Cancel</button>");
            }
            case "/api/tpuser/qqlogin":
            case "/api/tpuser/weibologin":
                return html(path.contains("qq") ? "QQ login" : "Weibo login", "<form method='post' action='/api/tpuser/authorize'>"
                        + "<input name='username'><input name='password' type='password'><button>Login</button></form>");
            case "/api/tpuser/authorize": {
                String user = form.get("username");
                if (user == null || user.isEmpty()) return null;
                String result = json(obj("ret", 0, "authmsg", "ok", "username", user, "authcode", issueAuthCode(user)));
                return html("Login", "<script>js2java.payResult(" + JSONObject.quote(result) + ")</script>");
            }
            case "/api/adult/captcha":
                if (p.get("udid") == null) return null;
                String challenge = captchaFor(p.get("udid"));
                return html("Verification", "<p>Code: " + challenge + "</p><button onclick=\"js2java.captcha('" + challenge
                        + "')\">Verify</button><button onclick=\"js2java.refresh()\">Refresh</button>");
            default:
                return null;
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    // ---- accounts, codes, identity ----

    private Account newAccount(String username, String mobile, String password) {
        Account a = new Account();
        a.userId = String.valueOf(++serial);
        a.username = username;
        a.mobile = mobile;
        a.password = password;
        a.nickname = username != null ? username : mobile != null ? mobile.substring(0, 3) + "****" + mobile.substring(7) : null;
        accounts.add(a);
        return a;
    }

    private Account byId(String userId) {
        for (Account a : accounts) if (a.userId.equals(userId)) return a;
        throw new IllegalArgumentException("no account " + userId);
    }

    /** "0" stands for an absent name or mobile, as the password login sends it. */
    private Account find(String username, String mobile) {
        for (Account a : accounts) {
            if (username != null && !username.equals("0") && username.equals(a.username)) return a;
            if (mobile != null && !mobile.equals("0") && mobile.equals(a.mobile)) return a;
        }
        return null;
    }

    private Account session(Map<String, String> p) {
        for (Account a : accounts) {
            if (a.userId.equals(p.get("user_id")) && a.token != null && a.token.equals(p.get("login_token"))) return a;
        }
        return null;
    }

    private String loginAnswer(Account a, Map<String, Object> extra) {
        a.token = hex(16);
        Map<String, Object> d = obj("user_id", a.userId, "display_name", a.nickname, "login_token", a.token,
                "captcha", a.captcha ? "1" : "0");
        if (extra != null) d.put("extra_data", extra);
        return ok(d);
    }

    private boolean checkCode(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(codes.get(mobile))) return false;
        codes.remove(mobile);
        return true;
    }

    private static boolean isMobile(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    /** Age from an 18-digit id number (birth date yyyyMMdd at characters 7-14), null if it is none. */
    static Integer age(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) return null;
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            if (birth.isAfter(LocalDate.now())) return null;
            return Period.between(birth, LocalDate.now()).getYears();
        } catch (Exception e) {
            return null;
        }
    }

    // ---- UDP heartbeat ----

    private void receiveHeartbeats() {
        byte[] buf = new byte[2048];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                udp.receive(packet);
                String beat = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                System.out.println("[stand-in] heartbeat " + beat);
                heartbeats.add(beat);
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    // ---- helpers ----

    private static String ok(Object data) { return json(obj("ret", 0, "data", data)); }
    private static String fail(int code, String msg) { return json(obj("ret", code, "data", obj("msg", msg))); }
    private static String json(Map<String, Object> m) { return new JSONObject(m).toString(); }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static int toInt(String s) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; }
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, b));
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            m.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
