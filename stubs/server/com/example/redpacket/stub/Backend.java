/*
 * Stand-in for the app's HTTP JSON backend (the real server can't be had): a small working replacement on the
 * JDK's com.sun.net.httpserver, bound to 127.0.0.1 on a free port, all state in memory. It answers the endpoints
 * of utils/Constants.java that the app calls, with HTTP 200 and {status, message, show_data}, and serves uploaded
 * files back under Constants.HTTP's path. SMS codes go to an outbox (printed, and read by tests) instead of a phone.
 * start() sets the settings redpacket.url and redpacket.http, from which Constants takes its addresses.
 */
package com.example.redpacket.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Backend {

    private static final String API = "/hdtx/system/index.php/";
    private static final String FILES = "/hdtx";
    private static Backend instance;

    /** What an endpoint does with a request: returns the JSON answer. */
    interface Route {
        JSONObject answer(Request r) throws Exception;
    }

    /** A request's form fields; uploaded files are stored and stand here by their served path. */
    static class Request {
        final Map<String, String> params = new HashMap<>();
        /** The user of the session the request's cookie names (0: none); a login sets signIn to start one. */
        int user, signIn;

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        int i(String name) {
            return Integer.parseInt(p(name));
        }
    }

    static class Account {
        int identity;
        String userName, password, nickName, userUrl = "";
        String userAdress;
        int isMerchant = 1;
        String wxId;
        double totalamount;
        /** Income log, oldest first: {what, money, date}. */
        final java.util.List<String[]> log = new java.util.ArrayList<>();
    }

    /** Adds a line {what, money in yuan, today's date} to an income log. */
    static void log(java.util.List<String[]> log, String what, long cents) {
        log.add(new String[]{what, String.format("%.2f", cents / 100.0), new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())});
    }

    private final HttpServer server;
    final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** Login sessions: the user of each session cookie. */
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Random random = new Random();
    /** The last SMS code sent to each phone: what the user would read on the phone. */
    public final Map<String, String> outbox = new HashMap<>();
    final Map<String, Account> accounts = new HashMap<>();
    private int nextId = 1;
    final Help help;
    /** Merchant applications (and their back office), merchants' settings and devices, profile settings. */
    public Merchants merchants;
    Cards cards;
    Recharge recharge;
    /** Merchants' recharges and the red packets they send. */
    public MerchantSends sends;
    /** Merchants' shops and their sub-accounts. */
    public Shops shops;
    /** Income figures and logs, payout accounts, withdrawals. */
    public Income income;
    /** Finding and opening red packets; where shops stand (back office). */
    public Grab grab;
    /** Events (and their back office), event packets, merchants' rankings. */
    public Events events;
    /** An outage, set by a test: while true the server closes every connection unanswered, as a server that is down. */
    public volatile boolean down;

    public static synchronized Backend start() throws IOException {
        if (instance == null) {
            instance = new Backend();
            String base = "http://127.0.0.1:" + instance.server.getAddress().getPort();
            System.setProperty("redpacket.url", base + API);
            System.setProperty("redpacket.http", base + FILES);
        }
        return instance;
    }

    private Backend() throws IOException {
        // This listens on loopback only, on a port the system picks. Only this machine can reach
        // it, unlike a deployed server that the app on a phone calls.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        accountRoutes();
        Wechat.routes(this);
        help = new Help(this);
        merchants = new Merchants(this, routes);
        Cards.routes(this);
        Recharge.routes(this);
        grab = new Grab(this);
        sends = new MerchantSends(this);
        shops = new Shops(this, routes);
        income = new Income(this);
        events = new Events(this, routes);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (down) {
            ex.close();
            return;
        }
        byte[] out;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            if (path.startsWith(API)) {
                String name = path.substring(API.length()).replace("/alt/json", "");
                Route route = routes.get(name);
                JSONObject answer;
                try {
                    Request r = parse(ex);
                    answer = route == null ? fail(404, "no such endpoint: " + name) : route.answer(r);
                    if (r.signIn != 0) {
                        String session = java.util.UUID.randomUUID().toString();
                        sessions.put(session, r.signIn);
                        ex.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
                    }
                } catch (Exception e) {
                    answer = fail(400, "请求有误");
                }
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            } else if (files.containsKey(path.substring(FILES.length()))) {
                out = files.get(path.substring(FILES.length()));
                type = "image/jpeg";
            } else {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Request parse(HttpExchange ex) throws IOException {
        Request r = new Request();
        for (String cookie : String.valueOf(ex.getRequestHeaders().getFirst("Cookie")).split(";\\s*")) {
            if (cookie.startsWith("session=")) {
                r.user = sessions.getOrDefault(cookie.substring(8), 0);
            }
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (head < 0 || name < 0 || name > head) {
                    continue;
                }
                String key = part.substring(name + 6, part.indexOf('"', name + 6));
                String value = part.substring(head + 4, part.length() - 2);
                if (part.substring(0, head).contains("filename=\"")) {
                    String served = "/upload/" + (files.size() + 1) + ".jpg";
                    files.put(served, value.getBytes(StandardCharsets.ISO_8859_1));
                    r.params.put(key, served);
                } else {
                    r.params.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    r.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    static JSONObject ok(String message, Object data) throws Exception {
        JSONObject o = new JSONObject().put("status", 200).put("message", message);
        return data == null ? o : o.put("show_data", data);
    }

    static JSONObject fail(int status, String message) {
        try {
            return new JSONObject().put("status", status).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends a new code to the phone's outbox. */
    String sendCode(String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        outbox.put(phone, code);
        System.out.println("[stub SMS] " + phone + " 验证码: " + code);
        return code;
    }

    /** True and the code used up when it is the one last sent to this phone. */
    boolean useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(outbox.get(phone))) {
            return false;
        }
        outbox.remove(phone);
        return true;
    }

    Account newAccount(String phone, String password) {
        Account a = new Account();
        a.identity = nextId++;
        a.userName = phone;
        a.password = password;
        a.nickName = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        accounts.put(phone, a);
        return a;
    }

    Account account(int identity) {
        for (Account a : accounts.values()) {
            if (a.identity == identity) {
                return a;
            }
        }
        return null;
    }

    static JSONObject userJson(Account a) throws Exception {
        return new JSONObject().put("identity", a.identity).put("userName", a.userName).put("nickName", a.nickName)
                .put("totalamount", String.format("%.2f", a.totalamount)).put("userUrl", a.userUrl)
                .put("isMerchant", a.isMerchant);
    }

    private void accountRoutes() {
        routes.put("System/AppUser/Verifi", r -> {//获取验证码
            if (r.p("userName").isEmpty()) {
                return fail(400, "请输入手机号");
            }
            sendCode(r.p("userName"));
            return ok("验证码已发送", null);
        });
        routes.put("System/AppUser/launch", r -> {//注册
            String phone = r.p("userName");
            if (phone.isEmpty() || r.p("password").isEmpty()) {
                return fail(400, "输入不能为空");
            }
            if (accounts.containsKey(phone)) {
                return fail(401, "该手机号已注册");
            }
            if (!useCode(phone, r.p("verificationCode"))) {
                return fail(402, "验证码错误");
            }
            newAccount(phone, r.p("password"));
            return ok("注册成功", null);
        });
        routes.put("System/AppUser/login", r -> {//登录
            Account a = accounts.get(r.p("userName"));
            if (a == null) {
                return fail(403, "该手机号未注册");
            }
            if (!a.password.equals(r.p("password"))) {
                return fail(404, "密码错误");
            }
            r.signIn = a.identity;
            return ok("登录成功", userJson(a));
        });
        routes.put("System/AppUser/getpaswd", r -> {//忘记密码：发送验证码
            if (!accounts.containsKey(r.p("userName"))) {
                return fail(403, "该手机号未注册");
            }
            sendCode(r.p("userName"));
            return ok("验证码已发送", null);
        });
        routes.put("System/AppUser/forget", r -> {//忘记密码：重设
            Account a = accounts.get(r.p("userName"));
            if (a == null) {
                return fail(403, "该手机号未注册");
            }
            if (r.p("password").isEmpty()) {
                return fail(400, "输入不能为空");
            }
            if (!useCode(a.userName, r.p("verificationCode"))) {
                return fail(402, "验证码错误");
            }
            a.password = r.p("password");
            return ok("密码已重设，请登录", null);
        });
        routes.put("System/AppUser/updatepwd", r -> {//修改密码
            Account a = accounts.get(r.p("userName"));
            if (a == null) {
                return fail(403, "该手机号未注册");
            }
            if (r.p("password").isEmpty()) {
                return fail(400, "输入不能为空");
            }
            a.password = r.p("password");
            return ok("密码修改成功，请重新登录", null);
        });
    }

    /** The password the server holds for a phone, or null: what a test checks after a change. */
    public synchronized String password(String phone) {
        Account a = accounts.get(phone);
        return a == null ? null : a.password;
    }

    /** The feedback the users sent, "identity: text". */
    public synchronized java.util.List<String> feedback() {
        return new java.util.ArrayList<>(help.feedback);
    }

    public synchronized String code(String phone) {
        return outbox.get(phone);
    }

    /** The balance the server holds for a phone. */
    public synchronized double balance(String phone) {
        return accounts.get(phone).totalamount;
    }

    /** The devices bound to a user's card: their serial numbers. */
    public synchronized java.util.List<String> cardDevices(int identity) throws Exception {
        java.util.List<String> list = new java.util.ArrayList<>();
        for (JSONObject d : cards.devices) {
            if (d.getString("Useridentity").equals(String.valueOf(identity))) {
                list.add(d.getString("equipmentSerialNumber"));
            }
        }
        return list;
    }

    /** The latest recharge order a user made (what the user would pay at the cashier). */
    public synchronized String lastOrder(int identity) {
        return recharge.last(identity);
    }
}
