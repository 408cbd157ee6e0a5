/*
 * STAND-IN, not product code. One in-memory HTTP server on 127.0.0.1 (a free port) that replaces every outside
 * server the SDK talks to: the game's account, pay and customer-service back end (both SdkConfig classes, PayDialog's
 * pay page, payurls and existOrder, CryptoUtil's city lookup), the platform's login server (UrlConfig), the crash
 * collector (NetworkUtil, SdkInfo) and the push status report (helpers.k). It keeps what it is sent and answers from
 * that. Like any billing stand-in every order stays unpaid ("0") unless a test calls markPaid.
 * Use: StandInServer s = StandInServer.start(); s.pointSettingsHere(); ... s.stop();
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

public class StandInServer implements HttpHandler {

    /** An account of the game's back end: a guest (mode "0") or a phone / e-mail account (mode "1"). */
    private static class Account {
        String name, password, openId, mode, device, certName, cert, platformUid, platformPwd;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byName = new HashMap<>(), byDevice = new HashMap<>(),
            byOpenId = new HashMap<>(), byToken = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JSONObject> faqs = new LinkedHashMap<>(), issues = new LinkedHashMap<>(),
            messages = new LinkedHashMap<>(), orders = new LinkedHashMap<>();
    private final Map<String, byte[]> pictures = new LinkedHashMap<>();
    private final List<String> crashReports = new ArrayList<>(), cacheUploads = new ArrayList<>(),
            accessTokens = new ArrayList<>(), requests = new ArrayList<>();
    private final List<Map<String, String>> pushReports = new ArrayList<>();
    private int nextId = 1, nextUid = 10001;
    private boolean realNameRule = true;
    /** The game's name as this back end knows it (FAQ, question and message rows). */
    private final String appName = "示例游戏";

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this);
        addFaq("1", "如何绑定手机号？", "游客账号在“完善账号”中绑定手机号或邮箱。");
        addFaq("2", "充值未到账怎么办？", "请在“联系客服”中提交订单号，客服会尽快处理。");
        addFaq("3", "忘记密码怎么办？", "在账号登录页点击“找回密码”，用验证码设置新密码。");
        addFaq("4", "为什么要实名认证？", "按规定，账号需完成实名认证后才能充值。");
        addMessage("1", "欢迎来到" + appName, "祝您游戏愉快。");
        addMessage("2", "账号安全提醒", "请勿将验证码告诉他人。");
        addMessage("3", "关注公众号", "关注公众号领取礼包。");
    }

    public static StandInServer start() {
        try {
            StandInServer s = new StandInServer();
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points every URL setting of the SDK at this server (see StandInSettings for the paths). */
    public void pointSettingsHere() {
        StandInSettings.pointAt(baseUrl());
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- accessors for runs and tests ----

    /** The last verification code sent to an account, as the player reads it in the text message. */
    public synchronized String lastCode(String account) {
        return codes.get(account);
    }

    /** Marks an order paid: only a test's own call does this. Returns false for an unknown order. */
    public synchronized boolean markPaid(String orderId) {
        JSONObject o = orders.get(orderId);
        if (o != null) o.put("paid", "1");
        return o != null;
    }

    /** Orders received: orderid, openId, money (cents, as sent), paid ("0"/"1"). */
    public synchronized List<JSONObject> orders() {
        return new ArrayList<>(orders.values());
    }

    public synchronized List<String> crashReports() {
        return new ArrayList<>(crashReports);
    }

    public synchronized List<String> cacheUploads() {
        return new ArrayList<>(cacheUploads);
    }

    public synchronized List<Map<String, String>> pushReports() {
        return new ArrayList<>(pushReports);
    }

    /** Pictures uploaded with a question (field "pic"), by the URL answered for them. */
    public synchronized Map<String, byte[]> pictures() {
        return new LinkedHashMap<>(pictures);
    }

    /** Platform access tokens issued by the platform login. */
    public synchronized List<String> accessTokens() {
        return new ArrayList<>(accessTokens);
    }

    /** Paths requested, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized boolean hasRealName(String account) {
        Account a = byName.get(account);
        return a != null && a.cert != null;
    }

    /** Whether the real-name rule is on (the "status" answer of the status query). */
    public synchronized void setRealNameRule(boolean on) {
        realNameRule = on;
    }

    private void addFaq(String type, String question, String answer) {
        put(faqs, "type", type, "appName", appName, "questions", question, "answer", answer);
    }

    /** Adds a message of tab type "1", "2" or "3"; from the SDK itself (appId "0"). */
    private void addMessage(String type, String title, String content) {
        put(messages, "type", type, "appId", "0", "title", title, "letTitle", title, "content", content,
                "status", "0", "createTime", now(), "wxNumber", "3".equals(type) ? "xf_game" : "", "wxUrl", "3".equals(type) ? baseUrl() + "/wx.png" : "");
    }

    /** Customer service answers a submitted question. */
    public synchronized void answerIssue(String id, String result) {
        JSONObject q = issues.get(id);
        if (q != null) q.fluentPut("status", "1").fluentPut("result", result).put("finishTime", now());
    }

    // ---- the server ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            String path = ex.getRequestURI().getPath();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] raw = ex.getRequestBody().readAllBytes();
            String body = new String(raw, StandardCharsets.UTF_8), type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                multipart(raw, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p, files);
            } else if (body.trim().startsWith("{")) {
                try {
                    JSON.parseObject(body).forEach((k, v) -> p.put(k, String.valueOf(v)));
                } catch (RuntimeException ignored) {
                    // not JSON: kept as the raw body
                }
            } else {
                form(body, p);
            }
            Object answer;
            synchronized (this) {
                requests.add(path);
                answer = route(path, p, files, body, ex);
            }
            byte[] out;
            if (answer instanceof byte[]) {
                out = (byte[]) answer;
            } else {
                String ct = answer instanceof JSONObject ? "application/json" : answer.toString().startsWith("<") ? "text/html" : "text/plain";
                ex.getResponseHeaders().set("Content-Type", ct + "; charset=UTF-8");
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            ex.sendResponseHeaders(answer == NOT_FOUND ? 404 : 200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static final JSONObject NOT_FOUND = answer("1", "未知请求");

    private Object route(String path, Map<String, String> p, Map<String, byte[]> files, String body, HttpExchange ex) {
        if (path.startsWith("/rs/")) return platformLogin(p);
        if (path.startsWith("/img/")) return pictures.getOrDefault(baseUrl() + path, new byte[0]);
        switch (path) {
            case "/login/device": return deviceLogin(p);
            case "/login/token": return tokenLogin(p);
            case "/login/phone": return passwordLogin(p.get("phone"), p.get("password"));
            case "/login/email": return passwordLogin(p.get("email"), p.get("password"));
            case "/login/code": return codeLogin(p);
            case "/account/check": return checkAccount(p.get("username"));
            case "/account/register": return register(p);
            case "/password/set": return setPassword(account(p), p, true);
            case "/password/recover": return setPassword(p.get("username"), p, false);
            case "/code/send": return sendCode(p.get("username"));
            case "/code/verify": return code(p.get("username"), p.get("verification"))
                    ? answer("0", "验证成功") : answer("1", "验证码错误");
            case "/user/status": return status(p.get("openId"));
            case "/user/realname": return realName(p);
            case "/service/faq": return list("familiarIssue", faqs, "type", p.get("type"));
            case "/service/faqDetail": return detail("familiarIssueParticulars", faqs, p.get("id"));
            case "/service/issues": return list("issueList", issues, "openId", p.get("openId"));
            case "/service/issue": return detail("issueParticulars", issues, p.get("id"));
            case "/service/submit": return submitIssue(p);
            case "/service/upload": return upload(files.get("pic"));
            case "/message/list": return list("messageHurdle", messages, "type", p.get("type"));
            case "/message/detail": return messageDetail(p.get("id"));
            case "/message/read": return readAll(p.get("type"));
            case "/wx.png": return wechatPicture();
            case "/pay/order": return createOrder(p);
            case "/pay/existOrder": {
                JSONObject o = orders.get(p.get("orderId"));
                return o == null ? "" : o.getString("paid");
            }
            case "/paypage/appp/config/payurls": return new JSONObject().fluentPut("weixin", baseUrl() + "/wxpay");
            case "/paypage/appp": return payPage(p);
            case "/wxpay": return "<html><body><a href=\"weixin://wap/pay?orderid=" + p.get("orderid") + "\">微信支付</a></body></html>";
            case "/cpi/crash": return crash(body);
            case "/cpi/upload": {
                if (body.isEmpty()) return new JSONObject().fluentPut("en", 1).fluentPut("em", "内容为空");
                cacheUploads.add(body);
                return new JSONObject().fluentPut("en", 0);
            }
            case "/push/report": {
                p.put("method", ex.getRequestMethod());
                pushReports.add(p);
                return answer("0", "ok");
            }
            // Unlike a real IP-location lookup, this page gives the same location text on every
            // call and only echoes the caller's own address, which is the loopback one here.
            case "/city": return "<html><body>您的位置：[本机] IP：" + ex.getRemoteAddress().getAddress().getHostAddress() + "</body></html>";
            case "/page": return "<html><body>" + appName + "</body></html>";
            default: return NOT_FOUND;
        }
    }

    // ---- accounts ----

    private Object deviceLogin(Map<String, String> p) {
        String uin = p.getOrDefault("deviceUin", ""), key = uin.isEmpty() ? "id:" + p.getOrDefault("deviceId", "") : uin;
        if (key.equals("id:")) return answer("1", "缺少设备信息");
        Account a = byDevice.get(key);
        if (a == null) {
            a = newAccount("游客" + digits(6), "0");
            a.device = key;
            byDevice.put(key, a);
        }
        return user(a, "登录成功");
    }

    private Object tokenLogin(Map<String, String> p) {
        Account a = byToken.get(p.get("token"));
        if (a == null) return answer("1", "登录已失效，请重新登录").fluentPut("mode", "");
        return answer("0", "登录成功").fluentPut("openId", a.openId).fluentPut("token", p.get("token"))
                .fluentPut("nickname", a.name).fluentPut("mode", a.mode);
    }

    private Object passwordLogin(String name, String password) {
        Account a = name == null ? null : byName.get(name);
        if (a == null || a.password == null) return answer("1", "账号不存在");
        if (!a.password.equals(password)) return answer("1", "密码错误");
        return user(a, "登录成功");
    }

    private Object codeLogin(Map<String, String> p) {
        String name = p.get("username");
        if (!code(name, p.get("verification"))) return answer("1", "验证码错误");
        Account a = byName.get(name);
        return a == null ? answer("1", "账号未注册") : user(a, "登录成功");
    }

    private Object checkAccount(String name) {
        if (name == null || name.isEmpty()) return answer("1", "账号不能为空");
        return byName.containsKey(name) ? answer("1", "账号已注册") : answer("0", "账号未注册");
    }

    private Object sendCode(String name) {
        if (name == null || !(name.matches("1\\d{10}") || name.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) {
            return answer("1", "请输入正确的手机号或邮箱");
        }
        // Unlike a real verification service, nothing reaches the phone or mailbox: the six digits
        // are only kept in memory, and a newer code replaces the older one for the same account.
        codes.put(name, digits(6));
        return answer("0", "验证码已发送");
    }

    /** Binds a guest (its deviceUin) to a new phone / e-mail account, or makes a new one. */
    private Object register(Map<String, String> p) {
        String name = account(p), password = p.get("password");
        if (!code(name, p.get("verification"))) return answer("1", "验证码错误");
        if (byName.containsKey(name)) return answer("1", "账号已被绑定");
        if (password == null || password.length() < 6) return answer("1", "密码长度为6~12位");
        Account a = byDevice.remove(p.getOrDefault("deviceUin", ""));
        if (a == null) {
            a = newAccount(name, "1");
        } else {
            byName.remove(a.name);
            a.name = name;
            a.mode = "1";
            byName.put(name, a);
        }
        a.password = password;
        return user(a, "注册成功");
    }

    /** Sets a password after a code: creates the account when create is set (the "注册账号" path). */
    private Object setPassword(String name, Map<String, String> p, boolean create) {
        String password = p.get("password");
        if (!code(name, p.get("verification"))) return answer("1", "验证码错误");
        if (password == null || password.length() < 6) return answer("1", "密码长度为6~12位");
        Account a = byName.get(name);
        if (a == null && !create) return answer("1", "账号未注册");
        if (a == null) a = newAccount(name, "1");
        a.password = password;
        return user(a, "密码设置成功");
    }

    private Object status(String openId) {
        Account a = openId == null ? null : byOpenId.get(openId);
        if (a == null) return answer("1", "用户不存在");
        return answer("0", "查询成功").fluentPut("status", realNameRule ? "1" : "0").fluentPut("mode", a.mode)
                .fluentPut("exist", a.cert != null ? "1" : "0").fluentPut("openId", a.openId).fluentPut("nickname", a.name);
    }

    private Object realName(Map<String, String> p) {
        Account a = byName.get(p.getOrDefault("username", ""));
        String name = p.getOrDefault("name", ""), cert = p.getOrDefault("cert", "");
        if (a == null) return answer("1", "账号不存在");
        if (name.isEmpty() || cert.isEmpty()) return answer("1", "请填写姓名和身份证号");
        a.certName = name;
        a.cert = cert;
        return answer("0", "实名认证成功");
    }

    /** The platform login: checks the XF token and openId, answers uinfo and device as Base64 of gzip of JSON. */
    private Object platformLogin(Map<String, String> p) {
        Account a = byToken.get(p.get("token"));
        if (a == null || !a.openId.equals(p.get("openid"))) {
            return new JSONObject().fluentPut("code", 401).fluentPut("msg", "token或openid无效");
        }
        if (a.platformUid == null) {
            a.platformUid = String.valueOf(nextUid++);
            a.platformPwd = hex(4);
        }
        String access = hex(16);
        accessTokens.add(access);
        JSONObject uinfo = new JSONObject().fluentPut("uid", a.platformUid).fluentPut("uname", "xf" + a.platformUid)
                .fluentPut("vname", a.name).fluentPut("pwd", a.platformPwd);
        JSONObject data = new JSONObject().fluentPut("uinfo", zip(uinfo)).fluentPut("access_token", access)
                .fluentPut("device", zip(new JSONObject().fluentPut("id", a.openId.substring(0, 8))))
                .fluentPut("cch_data", "").fluentPut("dialog", "").fluentPut("app_active", "1");
        return new JSONObject().fluentPut("code", 200).fluentPut("msg", "登录成功").fluentPut("data", data);
    }

    // ---- customer service ----

    private Object submitIssue(Map<String, String> p) {
        String openId = p.getOrDefault("openId", ""), text = p.getOrDefault("describes", "");
        if (!byOpenId.containsKey(openId)) return answer("1", "请先登录");
        if (text.isEmpty()) return answer("1", "详情描述不能为空");
        put(issues, "openId", openId, "appName", appName, "packageName", appName,
                "title", text.length() > 20 ? text.substring(0, 20) : text, "describes", text, "status", "0",
                "createTime", now(), "finishTime", "", "result", "", "img", p.getOrDefault("img", ""),
                "playerName", p.getOrDefault("playerName", ""), "serverName", p.getOrDefault("serverName", ""),
                "phone", p.getOrDefault("phone", ""), "qq", p.getOrDefault("qq", ""), "device", p.getOrDefault("device", ""));
        return answer("0", "提交成功，客服会尽快处理");
    }

    private Object upload(byte[] pic) {
        if (pic == null || pic.length == 0) return answer("1", "没有收到图片");
        String url = baseUrl() + "/img/" + nextId++;
        pictures.put(url, pic);
        return answer("0", url);
    }

    private Object messageDetail(String id) {
        JSONObject m = messages.get(id);
        if (m != null) m.put("status", "1");
        return detail("messageHurdleParticulars", messages, id);
    }

    private Object readAll(String type) {
        messages.values().stream().filter(m -> m.getString("type").equals(type)).forEach(m -> m.put("status", "1"));
        return answer("0", "已读");
    }

    /** The WeChat message's picture: a 30x20 solid green PNG (8-bit RGB, filter 0), built here. */
    private static byte[] wechatPicture() {
        int w = 30, h = 20, row = 1 + 3 * w;
        byte[] raw = new byte[h * row];
        for (int i = 0; i < raw.length; i++) if (i % row % 3 == 2) raw[i] = (byte) 0xa0;
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] z = new byte[raw.length + 64];
        z = Arrays.copyOf(z, d.deflate(z));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", z);
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        png.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        png.writeBytes(t);
        png.writeBytes(data);
        png.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- pay ----

    private Object createOrder(Map<String, String> p) {
        String openId = p.getOrDefault("openId", ""), money = p.getOrDefault("money", "");
        if (!byOpenId.containsKey(openId)) return answer("1", "请先登录");
        if (!money.matches("[1-9]\\d*")) return answer("1", "金额错误");
        String id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + digits(4);
        orders.put(id, new JSONObject().fluentPut("orderid", id).fluentPut("openId", openId)
                .fluentPut("money", money).fluentPut("paid", "0"));
        return answer("0", "下单成功").fluentPut("orderid", id);
    }

    private Object payPage(Map<String, String> p) {
        JSONObject o = orders.get(p.get("orderid"));
        if (o == null) return "<html><body>订单不存在</body></html>";
        return "<html><body><h3>" + p.get("title") + " - " + p.get("desc") + "</h3><p>订单 " + o.getString("orderid")
                + "，金额 " + Integer.parseInt(o.getString("money")) / 100.0 + " 元</p>"
                + "<a href=\"" + baseUrl() + "/wxpay?orderid=" + o.getString("orderid") + "\">微信支付</a> "
                + "<a href=\"xfgamepay://payresult/1\">已完成支付</a> <a href=\"xfgamepay://cancel\">取消</a></body></html>";
    }

    // ---- crash collector ----

    private Object crash(String body) {
        Object report;
        try {
            report = JSON.parse(body);
        } catch (RuntimeException e) {
            report = null;
        }
        if (report == null) return new JSONObject().fluentPut("en", 1).fluentPut("em", "报告格式错误");
        // 崩溃上报是若干项 {type, data}：有一项缺类型或内容就整份拒收
        if (report instanceof List) {
            for (Object item : (List<?>) report) {
                if (!(item instanceof Map) || !((Map<?, ?>) item).containsKey("type") || !((Map<?, ?>) item).containsKey("data")) {
                    return new JSONObject().fluentPut("en", 2).fluentPut("em", "报告项缺少类型或内容");
                }
            }
        }
        crashReports.add(body);
        return new JSONObject().fluentPut("en", 0);
    }

    // ---- helpers ----

    private Account newAccount(String name, String mode) {
        Account a = new Account();
        a.name = name;
        a.mode = mode;
        a.openId = hex(16);
        byName.put(name, a);
        byOpenId.put(a.openId, a);
        return a;
    }

    /** A success answer for an account, with a newly issued token. */
    private JSONObject user(Account a, String msg) {
        String token = hex(16);
        byToken.put(token, a);
        return answer("0", msg).fluentPut("nickname", a.name).fluentPut("openId", a.openId)
                .fluentPut("token", token).fluentPut("mode", a.mode);
    }

    private boolean code(String name, String code) {
        return name != null && code != null && code.equals(codes.get(name));
    }

    private static String account(Map<String, String> p) {
        return p.containsKey("phone") ? p.get("phone") : p.getOrDefault("email", "");
    }

    private static JSONObject answer(String code, String msg) {
        return new JSONObject().fluentPut("errorcode", code).fluentPut("msg", msg);
    }

    private static JSONObject list(String key, Map<String, JSONObject> from, String field, String value) {
        JSONArray rows = new JSONArray();
        from.values().stream().filter(o -> o.getString(field).equals(value)).forEach(rows::add);
        return answer("0", "").fluentPut(key, rows);
    }

    private static JSONObject detail(String key, Map<String, JSONObject> from, String id) {
        JSONObject o = from.get(id);
        JSONArray rows = new JSONArray();
        if (o != null) rows.add(o);
        return answer(o == null ? "1" : "0", o == null ? "不存在" : "").fluentPut(key, rows);
    }

    private String put(Map<String, JSONObject> into, String... kv) {
        String id = String.valueOf(nextId++);
        JSONObject o = new JSONObject().fluentPut("id", id);
        for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
        into.put(id, o);
        return id;
    }

    private String digits(int n) {
        StringBuilder b = new StringBuilder();
        while (b.length() < n) b.append(random.nextInt(10));
        return b.toString();
    }

    private String hex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) b.append(String.format("%02x", random.nextInt(256)));
        return b.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static String zip(JSONObject o) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(o.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: fields go to p, file parts (those with a filename) to files. */
    private static void multipart(byte[] raw, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        String s = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : s.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n"), n = part.indexOf("name=\"");
            if (head < 0 || n < 0 || n > head) continue;
            String name = part.substring(n + 6, part.indexOf('"', n + 6));
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, head).contains("filename=")) {
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
