// Stands in for the SDK's server (sign-in, SMS codes, real-name, billing, logs, config). A plain
// in-memory stand-in: real bookkeeping of accounts, codes and orders, no canned answers.
package sdkserver;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SdkServer {
    public static class Account {
        public String userId, name, password, phone = "", realName, idNumber;
        public int idAuth;
    }

    public static class Order {
        public String orderId;
        public Map<String, String> params;
        public boolean paid;
    }

    /** Returned as data by /sdk/conf.php; tests may change entries. */
    public final Map<String, Object> config = new ConcurrentHashMap<>();
    /** Accounts by name. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** Every request received: its params plus "path". */
    public final List<Map<String, String>> calls = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;
    private int nextUserId = 10001, nextOrder = 1;
    private boolean payAnswer;
    private int aliveRet;
    private String aliveMsg = "";
    private String expiredMsg;

    public static SdkServer start() throws IOException {
        SdkServer s = new SdkServer();
        s.config.put("id_auth", "0");
        s.config.put("pay_id_auth", "0");
        s.config.put("recommend_game", "1");
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.executor = Executors.newFixedThreadPool(4);
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The "SMS": the last code sent to this phone for this purpose, or null. */
    public String code(String phone, String type) {
        return codes.get(phone + "|" + type);
    }

    /** What billing answers for orders opened from now on (unpaid by default). */
    public synchronized void setPayAnswer(boolean paid) {
        payAnswer = paid;
    }

    public synchronized void markPaid(String orderId) {
        orders.get(orderId).paid = true;
    }

    /** ret and msg of /log/alive.php (0 by default; -4001 or -4002 for the tips). */
    public synchronized void setAliveAnswer(int ret, String msg) {
        aliveRet = ret;
        aliveMsg = msg;
    }

    /** Ends every session: user calls answer code 1005 and refreshToken code 1006 with this message, until the next sign-in. */
    public synchronized void expireSessions(String message) {
        expiredMsg = message;
    }

    /** Served at /files/&lt;name&gt;. */
    public void putFile(String name, byte[] data) {
        files.put(name, data);
    }

    /** The account with this name, else the one bound to this phone. */
    public Account account(String nameOrPhone) {
        Account a = accounts.get(nameOrPhone);
        return a != null ? a : accounts.values().stream().filter(b -> nameOrPhone.equals(b.phone)).findFirst().orElse(null);
    }

    public Account user(String userId) {
        return accounts.values().stream().filter(a -> a.userId.equals(userId)).findFirst().orElse(null);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                sendFile(ex, files.get(path.substring(7)));
                return;
            }
            Map<String, String> p = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            Map<String, String> call = new LinkedHashMap<>(p);
            call.put("path", path);
            calls.add(call);
            Object reply;
            synchronized (this) {
                reply = answer(ex, path, p);
            }
            byte[] body = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(reply == null ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    private Object answer(HttpExchange ex, String path, Map<String, String> p) {
        String name = p.get("name"), phone = p.get("phone"), type = p.get("type");
        if (expiredMsg != null && (path.startsWith("/user/update") || path.startsWith("/user/id_auth") || path.startsWith("/pay/"))) {
            return map("code", 1005, "message", expiredMsg);
        }
        switch (path) {
            case "/sdk/conf.php":
                return reply(0, "ok", new LinkedHashMap<>(config));
            case "/user/send_code.php": {
                String c = String.format("%06d", random.nextInt(1000000));
                codes.put(phone + "|" + type, c);
                return reply(0, "ok", null);
            }
            case "/user/register.php": {
                if (accounts.containsKey(name)) {
                    return reply(1, "账号已存在", null);
                }
                boolean byPhone = p.containsKey("code");
                if (byPhone && !useCode(name, "register", p.get("code"))) {
                    return reply(1, "验证码错误", null);
                }
                Account a = new Account();
                a.userId = "" + nextUserId++;
                a.name = name;
                a.password = p.get("password");
                if (byPhone) {
                    a.phone = name;
                }
                accounts.put(name, a);
                return reply(0, "ok", map("user_id", a.userId));
            }
            case "/user/login.php": {
                Account a = account(name);
                if (a == null || !a.password.equals(p.get("password"))) {
                    return reply(1, "账号或密码错误", null);
                }
                expiredMsg = null;
                return reply(0, "ok", map("user_id", a.userId, "user_name", a.name, "session_id", token(),
                        "is_idauth", a.idAuth, "is_bindphone", a.phone.isEmpty() ? 0 : 1, "user_phone", a.phone));
            }
            case "/user/update.php":
                return update(p, name, phone, type);
            case "/user/id_auth_v2.php": {
                Account a = user(p.get("user_id"));
                if (a == null) {
                    return reply(1, "用户不存在", null);
                }
                a.idAuth = 1;
                a.realName = p.get("real_name");
                a.idNumber = p.get("id_number");
                return reply(0, "ok", null);
            }
            case "/user/user_collection.php":
            case "/log/event.php":
                return reply(0, "ok", null);
            case "/log/alive.php":
                return reply(aliveRet, aliveMsg, null);
            case "/pay/checkindulge.php": {
                Account a = user(p.get("user_id"));
                if ("1".equals("" + config.get("pay_id_auth")) && (a == null || a.idAuth != 1)) {
                    return reply(-4001, "根据防沉迷规定，未实名认证的用户不能充值，请先完成实名认证", null);
                }
                return reply(0, "ok", null);
            }
            case "/pay/open.php": {
                Order o = new Order();
                o.orderId = "SO" + System.currentTimeMillis() + nextOrder++;
                o.params = p;
                o.paid = payAnswer;
                orders.put(o.orderId, o);
                return reply(0, "ok", map("order_id", o.orderId, "paid", o.paid ? 1 : 0, "pay_type", "stand-in"));
            }
            case "/pay/commonapi/check.php": {
                Order o = orders.get("" + p.get("game_order_id"));
                if (o == null) {
                    return reply(2, "订单不存在", null);
                }
                return o.paid ? reply(0, "ok", null) : reply(1, "订单未支付", null);
            }
            case "/api/user/refreshToken":
                if (expiredMsg != null) {
                    return map("code", 1006, "message", expiredMsg);
                }
                ex.getResponseHeaders().set("Authorization", token());
                return map("code", 0);
            default:
                return null;
        }
    }

    private Object update(Map<String, String> p, String name, String phone, String type) {
        String to = phone != null ? phone : name;
        Account a = "reset_passwd".equals(type) ? account(to) : accounts.get(name);
        if (a == null) {
            return reply(1, "账号不存在", null);
        }
        if ("unbind_phone".equals(type) && !a.phone.equals(to)) {
            return reply(1, "该手机号未绑定此账号", null);
        }
        if ("bind_phone".equals(type) && account(to) != null) {
            return reply(1, "该手机号已被绑定", null);
        }
        if (!useCode(to, type, p.get("code"))) {
            return reply(1, "验证码错误", null);
        }
        if ("reset_passwd".equals(type)) {
            a.password = p.get("password");
            return reply(0, "ok", null);
        }
        a.phone = "bind_phone".equals(type) ? to : "";
        return reply(0, "ok", map("data", a.phone));
    }

    private boolean useCode(String phone, String type, String code) {
        return code != null && codes.remove(phone + "|" + type, code);
    }

    private String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Map<String, Object> reply(int ret, String msg, Object data) {
        return map("ret", ret, "msg", msg, "data", data == null ? new LinkedHashMap<>() : data);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static void parse(String s, Map<String, String> out) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            out.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Serves bytes, honouring a "Range: bytes=N-" request with 206. */
    private static void sendFile(HttpExchange ex, byte[] data) throws IOException {
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), data.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int len = data.length - from;
        ex.sendResponseHeaders(from > 0 ? 206 : 200, len == 0 ? -1 : len);
        ex.getResponseBody().write(data, from, len);
    }
}
