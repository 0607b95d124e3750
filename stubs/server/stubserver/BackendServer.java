/*
 * Stand-in for the app's backend HTTP server, which can't be had here. It runs on this machine,
 * keeps everything in memory and does the real work of every action the app calls: accounts and
 * SMS codes (kept in an outbox, nothing is sent), profiles, role applications, orders, gifts and
 * wallets, reviews, posts, replies and praise, reports, societies, matches and enrolment, red
 * packets, recommendations, uploads and the pages the app opens. What an operator would enter
 * (cities, stores, games, prices, gifts, report reasons, matches, merchants' red packets, app
 * version, seeded accounts) comes from backend-data.json beside it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BackendServer {

    /** Every account's password on the chat server. */
    public static final String XMPP_PASSWORD = "123456";

    static final String[] ACCOUNT_KEYS = {"id", "name", "nickName", "realName", "cardNo", "mobileNo",
            "photo", "sex", "age", "job", "city", "constellation", "hobby", "signature", "height", "games",
            "store", "stores", "status", "manito", "birthday", "star", "distance",
            "photo1", "photo2", "photo3", "photo4", "photo5", "photo6",
            "photo1w", "photo2w", "photo3w", "photo4w", "photo5w", "photo6w",
            "photo1h", "photo2h", "photo3h", "photo4h", "photo5h", "photo6h",
            "alipay", "alipayName", "hourPrice", "dayPrice", "weekPrice", "monthPrice", "wallet", "money",
            "society", "societyWallet", "totalWallet", "societyName", "latitude", "longitude", "orderCount"};
    /** What a user may set on his own profile (register, update, apply). */
    static final Set<String> PROFILE_KEYS = new HashSet<>();
    static {
        Collections.addAll(PROFILE_KEYS, ACCOUNT_KEYS);
        for (String k : new String[]{"id", "name", "status", "manito", "star", "distance", "wallet", "money",
                "societyWallet", "totalWallet", "orderCount", "society", "societyName"}) {
            PROFILE_KEYS.remove(k);
        }
    }

    interface Action {
        JSONObject run(Form form) throws Exception;
    }

    /** A url-encoded form; keys may repeat. */
    static class Form {
        final Map<String, List<String>> values = new LinkedHashMap<>();

        String get(String key) {
            List<String> v = values.get(key);
            return v == null ? "" : v.get(0);
        }

        List<String> all(String key) {
            List<String> v = values.get(key);
            return v == null ? new ArrayList<String>() : v;
        }

        int number(String key, int fallback) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    private final HttpServer http;
    private final String base;
    private final JSONObject data;
    private final Map<String, Action> actions = new HashMap<>();
    private final Random random = new Random();

    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Long> updated = new HashMap<>();
    /** Every SMS the server would have sent: "mobile code". */
    public final List<String> smsOutbox = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<String> verifiedMobiles = new HashSet<>();
    private final List<JSONObject> posts = new ArrayList<>();
    private final Set<String> praises = new HashSet<>();
    private final List<JSONObject> replies = new ArrayList<>();
    private final List<JSONObject> reviews = new ArrayList<>();
    private final List<JSONObject> informs = new ArrayList<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<JSONObject> gratuities = new ArrayList<>();
    private final List<JSONObject> enrolments = new ArrayList<>();
    private final Map<String, JSONObject> issuedPackets = new HashMap<>();
    private final List<JSONObject> claims = new ArrayList<>();
    private final Map<String, Integer> packetsLeft = new HashMap<>();
    private final List<JSONObject> deposits = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextAccountId = 1;

    public static BackendServer start(int port) throws IOException, JSONException {
        return new BackendServer(port);
    }

    private BackendServer(int port) throws IOException, JSONException {
        data = readData();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        JSONArray seeded = data.optJSONArray("accounts");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject a = seeded.getJSONObject(i);
            JSONObject account = newAccount(a.getString("name"), a.optString("password", XMPP_PASSWORD));
            for (String key : ACCOUNT_KEYS) {
                if (a.has(key) && !key.equals("id")) {
                    account.put(key, isImageKey(key) ? absolute(a.getString(key)) : a.getString(key));
                }
            }
            recomputeTotal(account);
        }
        JSONArray packets = data.getJSONArray("redPackets");
        for (int i = 0; i < packets.length(); i++) {
            packetsLeft.put(packets.getJSONObject(i).getString("redId"), packets.getJSONObject(i).getInt("count"));
        }
        registerActions();
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Base URL, ending with '/'. */
    public String url() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    private static JSONObject readData() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("backend-data.json")) {
            return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    // ------------------------------------------------------------------ what the tests and the XMPP stand-in see

    /** True when an account with this name (an 11-digit mobile) exists. */
    public synchronized boolean hasAccount(String name) {
        return byName(name) != null;
    }

    /** A copy of the account with this name, or null. */
    public synchronized JSONObject account(String name) throws JSONException {
        JSONObject a = byName(name);
        return a == null ? null : new JSONObject(a.toString());
    }

    /** The last SMS code sent to this mobile, or null. */
    public String lastSmsCode(String mobile) {
        synchronized (smsOutbox) {
            for (int i = smsOutbox.size() - 1; i >= 0; i--) {
                String[] sms = smsOutbox.get(i).split(" ");
                if (sms[0].equals(mobile)) {
                    return sms[1];
                }
            }
        }
        return null;
    }

    /** The operator's approval of a role application: the account becomes a companion. */
    public synchronized void approve(String name) throws JSONException {
        JSONObject a = byName(name);
        a.put("status", "2").put("manito", "1");
    }

    private volatile boolean reachable = true;

    /** While unreachable (the phone offline), every action fails as a dropped connection would. */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    /** The operator publishes a new app version. */
    public synchronized void publishVersion(String ver, String path, String explain) throws JSONException {
        data.getJSONObject("appVersion").put("ver", ver).put("path", path).put("explain", explain);
    }

    /** The operator sets another welcome image. */
    public synchronized void publishWelcome(String path) throws JSONException {
        data.put("welcome", path);
    }

    /** The payment provider's notice that a recharge was paid. */
    public synchronized void recharge(String serverid, String amount) throws JSONException {
        JSONObject a = accounts.get(serverid);
        credit(a, amount);
    }

    public synchronized List<JSONObject> orders() {
        return new ArrayList<>(orders);
    }

    public synchronized List<JSONObject> informs() {
        return new ArrayList<>(informs);
    }

    public synchronized List<JSONObject> deposits() {
        return new ArrayList<>(deposits);
    }

    public synchronized List<JSONObject> enrolments() {
        return new ArrayList<>(enrolments);
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if (!reachable) {
                exchange.close();
            } else if (path.endsWith(".action")) {
                Form form = new Form();
                parseForm(exchange.getRequestURI().getRawQuery(), form);
                byte[] body = readAll(exchange.getRequestBody());
                String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                JSONObject result;
                String name = path.substring(0, path.length() - ".action".length());
                if (type.startsWith("multipart/form-data")) {
                    result = upload(form, type, body);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), form);
                    Action action = actions.get(name);
                    if (action == null) {
                        send(exchange, 404, "text/plain", "no such action".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    synchronized (this) {
                        result = action.run(form);
                    }
                }
                send(exchange, 200, "application/json;charset=UTF-8", result.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("upload/") && uploads.containsKey(path)) {
                send(exchange, 200, "image/jpeg", uploads.get(path));
            } else if (path.startsWith("img/")) {
                send(exchange, 200, "image/png", placeholderPng(path));
            } else {
                String page = page(path, exchange.getRequestURI().getRawQuery());
                if (page == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String raw, Form form) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            List<String> values = form.values.get(key);
            if (values == null) {
                form.values.put(key, values = new ArrayList<>());
            }
            values.add(value);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ replies and helpers

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true).put("message", "操作成功");
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message);
    }

    private static JSONObject rows(List<JSONObject> all, Form form) throws JSONException {
        int start = Math.max(0, form.number("rowStart", 0));
        int size = form.number("pageSize", 10);
        JSONArray page = new JSONArray();
        for (int i = start; i < all.size() && i < start + size; i++) {
            page.put(all.get(i));
        }
        return ok().put("rows", page);
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return f;
    }

    private static String now() {
        return format().format(new Date());
    }

    private static long millis(String time) {
        try {
            return format().parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static BigDecimal money(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String text(BigDecimal value) {
        String s = value.stripTrailingZeros().toPlainString();
        return s.equals("0.0") ? "0" : s;
    }

    private static boolean isImageKey(String key) {
        return key.matches("photo[1-6]?|background|welcome|path|goodsPhoto");
    }

    private String absolute(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : base + path;
    }

    private static List<String> names(JSONObject o) {
        List<String> names = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
            names.add(it.next());
        }
        return names;
    }

    private JSONObject copyWithUrls(JSONObject source) throws JSONException {
        JSONObject copy = new JSONObject();
        for (String key : names(source)) {
            Object v = source.get(key);
            copy.put(key, isImageKey(key) && v instanceof String ? absolute((String) v) : v);
        }
        return copy;
    }

    private JSONObject newAccount(String name, String password) throws JSONException {
        JSONObject a = new JSONObject();
        for (String key : ACCOUNT_KEYS) {
            a.put(key, "");
        }
        String id = String.valueOf(nextAccountId++);
        a.put("id", id).put("name", name).put("mobileNo", name).put("sex", "0").put("status", "0")
                .put("manito", "0").put("star", "0").put("wallet", "0").put("money", "0")
                .put("societyWallet", "0").put("totalWallet", "0").put("orderCount", "0");
        accounts.put(id, a);
        passwords.put(name, password);
        updated.put(id, System.nanoTime());
        return a;
    }

    private JSONObject byName(String name) {
        for (JSONObject a : accounts.values()) {
            if (a.optString("name").equals(name)) {
                return a;
            }
        }
        return null;
    }

    /** Adds to the recharged part of the balance. */
    private static void credit(JSONObject a, String amount) throws JSONException {
        a.put("money", text(money(a.getString("money")).add(money(amount))));
        recomputeTotal(a);
    }

    private static void increment(JSONObject o, String key) throws JSONException {
        o.put(key, String.valueOf(Integer.parseInt(o.getString(key)) + 1));
    }

    /** True when the match is played at that store. */
    private static boolean inStores(JSONObject match, String storeId) throws JSONException {
        return Arrays.asList(match.getString("stores").split(",")).contains(storeId);
    }

    private static void recomputeTotal(JSONObject a) throws JSONException {
        a.put("totalWallet", text(money(a.getString("money")).add(money(a.getString("wallet")))
                .add(money(a.getString("societyWallet")))));
    }

    /** Takes the amount from money, then earnings, then the society share; false when too little. */
    private static boolean spend(JSONObject a, BigDecimal amount) throws JSONException {
        if (money(a.getString("totalWallet")).compareTo(amount) < 0) {
            return false;
        }
        BigDecimal left = amount;
        for (String key : new String[]{"money", "wallet", "societyWallet"}) {
            BigDecimal has = money(a.getString(key));
            BigDecimal take = has.min(left);
            a.put(key, text(has.subtract(take)));
            left = left.subtract(take);
        }
        recomputeTotal(a);
        return true;
    }

    private static void earn(JSONObject a, BigDecimal amount) throws JSONException {
        a.put("wallet", text(money(a.getString("wallet")).add(amount)));
        recomputeTotal(a);
    }

    private void setProfile(JSONObject account, Form form, Set<String> keys) throws JSONException {
        for (String key : keys) {
            if (form.values.containsKey("account." + key)) {
                String value = form.get("account." + key);
                account.put(key, isImageKey(key) ? absolute(value) : value);
            }
        }
        updated.put(account.getString("id"), System.nanoTime());
    }

    private JSONObject findIn(String arrayName, String key, String value) throws JSONException {
        for (JSONObject o : list(data.getJSONArray(arrayName))) {
            if (o.optString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ actions

    private void registerActions() {
        actions.put("Login_login", f -> {
            JSONObject a = byName(f.get("account.name"));
            if (a == null || !passwords.get(a.getString("name")).equals(f.get("account.password"))) {
                return fail("用户名或密码错误");
            }
            return copyInto(ok(), a);
        });
        actions.put("Login_authCode", f -> {
            String mobile = f.get("mobile");
            if (!mobile.matches("1\\d{10}")) {
                return fail("手机号格式不正确");
            }
            String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
            smsCodes.put(mobile, code);
            verifiedMobiles.remove(mobile);
            smsOutbox.add(mobile + " " + code);
            return ok();
        });
        actions.put("Login_isAccountExist", f -> ok().put("exist", byName(f.get("mobile")) != null ? "1" : "0"));
        actions.put("Login_verifyAuthCode", f -> {
            String code = smsCodes.get(f.get("mobile"));
            if (code == null || !code.equals(f.get("mobileCode"))) {
                return fail("验证码错误");
            }
            smsCodes.remove(f.get("mobile"));
            verifiedMobiles.add(f.get("mobile"));
            return ok();
        });
        actions.put("Login_register", f -> {
            String name = f.get("account.name");
            if (byName(name) != null) {
                return fail("该手机号已注册");
            }
            if (!verifiedMobiles.remove(name)) {
                return fail("请先验证手机号");
            }
            if (f.get("account.password").isEmpty()) {
                return fail("请输入密码");
            }
            JSONObject a = newAccount(name, f.get("account.password"));
            setProfile(a, f, PROFILE_KEYS);
            a.put("mobileNo", name);
            return ok();
        });
        actions.put("Login_resetPassword", f -> {
            JSONObject a = byName(f.get("mobile"));
            if (a == null) {
                return fail("账号不存在");
            }
            if (!verifiedMobiles.remove(f.get("mobile"))) {
                return fail("请先验证手机号");
            }
            passwords.put(a.getString("name"), f.get("newPwd"));
            return ok();
        });
        actions.put("Login_update", f -> {
            JSONObject a = accounts.get(f.get("account.id"));
            if (a == null) {
                return fail("账号不存在");
            }
            Set<String> keys = new HashSet<>(PROFILE_KEYS);
            keys.add("society");
            keys.add("societyName");
            setProfile(a, f, keys);
            return ok();
        });
        actions.put("Account_updatePassword", f -> {
            JSONObject a = accounts.get(f.get("id"));
            if (a == null || !passwords.get(a.getString("name")).equals(f.get("oldPwd"))) {
                return fail("原密码错误").put("code", "131");
            }
            passwords.put(a.getString("name"), f.get("newPwd"));
            return ok();
        });
        actions.put("Account_findAccount", f -> {
            JSONObject a = accounts.get(f.get("id"));
            return a == null ? fail("账号不存在") : copyInto(ok(), a);
        });
        actions.put("Account_findByName", f -> {
            JSONObject a = byName(f.get("name"));
            return a == null ? fail("账号不存在") : copyInto(ok(), a);
        });
        actions.put("Account_applyFor", f -> {
            JSONObject a = accounts.get(f.get("account.id"));
            if (a == null) {
                return fail("账号不存在");
            }
            if (f.get("account.alipay").isEmpty() || f.get("account.alipayName").isEmpty()) {
                return fail("请填写支付宝账号");
            }
            if (f.get("account.hourPrice").isEmpty()) {
                return fail("请选择价格");
            }
            setProfile(a, f, PROFILE_KEYS);
            a.put("status", "1");
            return ok();
        });
        actions.put("Account_saveReviews", f -> {
            JSONObject order = null;
            for (JSONObject o : orders) {
                if (o.getString("id1").equals(f.get("id2")) && o.getString("id2").equals(f.get("id"))
                        && o.getString("time").equals(f.get("time"))) {
                    order = o;
                }
            }
            if (order == null || !order.getString("status").equals("2")) {
                return fail("订单未完成，不能评价");
            }
            if (order.getString("reviewed").equals("1")) {
                return fail("已评价过该订单");
            }
            int star = Math.max(0, Math.min(5, f.number("star", 0)));
            order.put("reviewed", "1");
            reviews.add(0, new JSONObject().put("id1", f.get("id")).put("id2", f.get("id2")).put("time", now())
                    .put("content", f.get("content")).put("star", String.valueOf(star)));
            BigDecimal sum = BigDecimal.ZERO;
            int count = 0;
            for (JSONObject r : reviews) {
                if (r.getString("id1").equals(f.get("id"))) {
                    sum = sum.add(money(r.getString("star")));
                    count++;
                }
            }
            accounts.get(f.get("id")).put("star", text(sum.divide(BigDecimal.valueOf(count), 1, BigDecimal.ROUND_HALF_UP)));
            return ok();
        });
        actions.put("Account_findReviewsByStart", f -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject r : reviews) {
                if (r.getString("id1").equals(f.get("id"))) {
                    JSONObject reviewer = accounts.get(r.getString("id2"));
                    found.add(new JSONObject(r.toString()).put("nickName", reviewer.getString("nickName"))
                            .put("photo", reviewer.getString("photo1")));
                }
            }
            return rows(found, f);
        });
        actions.put("Account_saveInform", f -> {
            JSONObject type = findIn("informTypes", "value", f.get("type"));
            if (!accounts.containsKey(f.get("id1")) || !accounts.containsKey(f.get("id2")) || type == null) {
                return fail("举报信息不完整");
            }
            if (f.get("content").trim().isEmpty()) {
                return fail("请填写举报内容");
            }
            informs.add(0, new JSONObject().put("id1", f.get("id1")).put("id2", f.get("id2")).put("time", now())
                    .put("content", f.get("content")).put("type", f.get("type")).put("typeName", type.getString("name")));
            return ok();
        });
        actions.put("Account_findInformByStart", f -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject i : informs) {
                if ((i.getString("id1").equals(f.get("id")) || i.getString("id2").equals(f.get("id")))
                        && (f.get("type").isEmpty() || i.getString("type").equals(f.get("type")))) {
                    JSONObject one = accounts.get(i.getString("id1"));
                    JSONObject two = accounts.get(i.getString("id2"));
                    found.add(new JSONObject(i.toString()).put("name1", one.getString("name"))
                            .put("nickName1", one.getString("nickName")).put("name2", two.getString("name"))
                            .put("nickName2", two.getString("nickName")));
                }
            }
            return rows(found, f);
        });
        actions.put("Account_findSocietyByStart", f -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject s : list(data.getJSONArray("societies"))) {
                if (f.get("founder").isEmpty() || s.getString("founder").equals(f.get("founder"))) {
                    found.add(s);
                }
            }
            return rows(found, f);
        });
        actions.put("Account_findSocietyMemberByStart", f -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject a : accounts.values()) {
                if (!f.get("name").isEmpty() && a.getString("society").equals(f.get("name"))) {
                    found.add(a);
                }
            }
            return rows(found, f);
        });
        actions.put("Account_updateLongAndLat", f -> {
            JSONObject a = accounts.get(f.get("id"));
            if (a == null) {
                return fail("账号不存在");
            }
            a.put("longitude", f.get("longitude")).put("latitude", f.get("latitude"));
            return ok();
        });
        actions.put("Account_saveDeposits", f -> {
            JSONObject a = accounts.get(f.get("id"));
            BigDecimal amount = money(f.get("money"));
            if (a == null || !a.getString("manito").equals("1")) {
                return fail("只有通过认证的用户才能提现");
            }
            BigDecimal available = money(a.getString("wallet")).add(money(a.getString("societyWallet")));
            if (amount.signum() <= 0 || amount.compareTo(available) > 0) {
                return fail("可提现余额不足");
            }
            BigDecimal fromWallet = money(a.getString("wallet")).min(amount);
            a.put("wallet", text(money(a.getString("wallet")).subtract(fromWallet)));
            a.put("societyWallet", text(money(a.getString("societyWallet")).subtract(amount.subtract(fromWallet))));
            recomputeTotal(a);
            deposits.add(new JSONObject().put("id", f.get("id")).put("money", text(amount))
                    .put("alipay", f.get("alipay")).put("alipayName", f.get("alipayName")).put("time", now()));
            return ok();
        });
        registerGeneralActions();
        registerPostActions();
        registerListActions();
        registerGiftActions();
        registerMatchActions();
        registerOrderActions();
    }

    private JSONObject copyInto(JSONObject reply, JSONObject account) throws JSONException {
        for (String key : ACCOUNT_KEYS) {
            reply.put(key, account.getString(key));
        }
        return reply;
    }

    private void registerGeneralActions() {
        actions.put("General_findStoreByStart", f -> {
            JSONObject match = f.get("matchId").isEmpty() ? null : findIn("matches", "matchId", f.get("matchId"));
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject s : list(data.getJSONArray("stores"))) {
                boolean inMatch = match == null || inStores(match, s.getString("id"));
                if (inMatch && (f.get("cityCode").isEmpty() || s.getString("city").equals(f.get("cityCode")))) {
                    found.add(s);
                }
            }
            return rows(found, f);
        });
        actions.put("General_findGamesByStart", f -> rows(list(data.getJSONArray("games")), f));
        actions.put("General_findPriceByStart", f -> ok().put("rows", data.getJSONArray("prices")));
        actions.put("General_findCityByStart", f -> {
            JSONObject match = f.get("matchId").isEmpty() ? null : findIn("matches", "matchId", f.get("matchId"));
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject c : list(data.getJSONArray("cities"))) {
                boolean inMatch = match == null;
                for (JSONObject s : list(data.getJSONArray("stores"))) {
                    inMatch = inMatch || s.getString("city").equals(c.getString("code"))
                            && inStores(match, s.getString("id"));
                }
                if (inMatch) {
                    found.add(c);
                }
            }
            return rows(found, f);
        });
        actions.put("General_findAppVer", f -> {
            JSONObject v = copyWithUrls(data.getJSONObject("appVersion"));
            return ok().put("time", v.getString("time")).put("ver", v.getString("ver"))
                    .put("path", v.getString("path")).put("explain", v.getString("explain"));
        });
        actions.put("General_findWelcome", f -> ok().put("welcome", absolute(data.getString("welcome"))));
        actions.put("General_findInformType", f -> rows(list(data.getJSONArray("informTypes")), f));
    }

    private JSONObject post(String owner, String time) throws JSONException {
        for (JSONObject p : posts) {
            if (p.getString("extId").equals(owner) && p.getString("time").equals(time)) {
                return p;
            }
        }
        return null;
    }

    private void registerPostActions() {
        actions.put("Account_saveDynamic", f -> {
            if (!accounts.containsKey(f.get("id"))) {
                return fail("账号不存在");
            }
            if (f.get("photo1").isEmpty()) {
                return fail("请选择图片");
            }
            long at = System.currentTimeMillis();
            while (post(f.get("id"), format().format(new Date(at))) != null) {
                at += 1000;
            }
            posts.add(0, new JSONObject().put("extId", f.get("id")).put("time", format().format(new Date(at)))
                    .put("content", f.get("content")).put("photo1", absolute(f.get("photo1")))
                    .put("photo1w", f.get("photo1w")).put("photo1h", f.get("photo1h"))
                    .put("praise", "0").put("reviews", "0").put("gratuity", "0"));
            return ok();
        });
        actions.put("Account_findDynamic", f -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject p : posts) {
                if (p.getString("extId").equals(f.get("id"))) {
                    found.add(p);
                }
            }
            return rows(found, f);
        });
        actions.put("Account_saveDynamicReviews", f -> {
            JSONObject p = post(f.get("id"), f.get("time"));
            if (p == null || !accounts.containsKey(f.get("id2"))) {
                return fail("动态不存在");
            }
            if (f.get("content").trim().isEmpty()) {
                return fail("请输入回复内容");
            }
            replies.add(0, new JSONObject().put("id1", f.get("id")).put("time", f.get("time")).put("id2", f.get("id2"))
                    .put("time2", now()).put("content", f.get("content")));
            increment(p, "reviews");
            return ok();
        });
        actions.put("Account_findDynamicReviews", f -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject r : replies) {
                if (r.getString("id1").equals(f.get("id")) && r.getString("time").equals(f.get("time"))) {
                    JSONObject replier = accounts.get(r.getString("id2"));
                    found.add(new JSONObject(r.toString()).put("nickName", replier.getString("nickName"))
                            .put("photo", replier.getString("photo1")));
                }
            }
            return rows(found, f);
        });
        actions.put("Account_praise", f -> {
            JSONObject p = post(f.get("id"), f.get("time"));
            if (p == null || !accounts.containsKey(f.get("userID"))) {
                return fail("动态不存在");
            }
            if (!praises.add(f.get("id") + "|" + f.get("time") + "|" + f.get("userID"))) {
                return fail("已经赞过了").put("code", "122");
            }
            increment(p, "praise");
            return ok();
        });
    }

    /** Approved companions of one sex, searched, filtered and sorted as the list screens ask. */
    private List<JSONObject> companions(Form f, boolean male) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        String name = f.get("name");
        for (JSONObject a : accounts.values()) {
            boolean match = a.getString("sex").equals("1") == male
                    && (f.get("manito").isEmpty() || a.getString("manito").equals(f.get("manito")));
            if (f.get("type").equals("1")) {
                match &= a.getString("nickName").contains(name) || a.getString("name").contains(name);
            } else if (f.get("type").equals("2")) {
                match &= a.getString("city").equals(name);
            }
            if (match) {
                found.add(a);
            }
        }
        if (f.get("orderType").equals("1")) {
            Collections.sort(found, (x, y) -> money(y.optString("star")).compareTo(money(x.optString("star"))));
        } else if (f.get("orderType").equals("2")) {
            Collections.sort(found, (x, y) -> Long.compare(updated.get(y.optString("id")), updated.get(x.optString("id"))));
        }
        return found;
    }

    private void registerListActions() {
        actions.put("Account_findManito", f -> rows(companions(f, true), f));
        actions.put("Account_findGoddess", f -> rows(companions(f, false), f));
        actions.put("Hotlist_impRecommends", f -> rows(recommends(true), f));
        actions.put("Hotlist_genRecommends", f -> rows(recommends(false), f));
    }

    /**
     * The carousel (special): open matches, then the three best-rated companions. The grid: every
     * approved companion, newest first, after the matches.
     */
    private List<JSONObject> recommends(boolean special) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject m : list(data.getJSONArray("matches"))) {
            if (!special || m.getString("status").equals("0")) {
                found.add(new JSONObject().put("type", "1").put("id", m.getString("matchId")).put("name", m.getString("name"))
                        .put("time", m.getString("time")).put("venue", m.getString("venue"))
                        .put("startTime", m.getString("startTime")).put("endTime", m.getString("endTime"))
                        .put("content", m.getString("content")).put("photo1", absolute(m.getString("photo")))
                        .put("photo1w", m.getString("width")).put("photo1h", m.getString("height"))
                        .put("photo2", absolute(m.getString("background"))).put("photo2w", m.getString("backWidth"))
                        .put("photo2h", m.getString("backHeight")).put("flag", "0")
                        .put("status", m.getString("status")).put("apply", m.getString("apply")));
            }
        }
        List<JSONObject> people = new ArrayList<>();
        for (JSONObject a : accounts.values()) {
            if (a.getString("manito").equals("1")) {
                people.add(copyInto(new JSONObject().put("type", "2"), a));
            }
        }
        Comparator<JSONObject> order = special
                ? (x, y) -> money(y.optString("star")).compareTo(money(x.optString("star")))
                : (x, y) -> Long.compare(updated.get(y.optString("id")), updated.get(x.optString("id")));
        Collections.sort(people, order);
        found.addAll(special ? people.subList(0, Math.min(3, people.size())) : people);
        return found;
    }

    private void registerGiftActions() {
        actions.put("Account_gratuity", f -> {
            JSONObject to = accounts.get(f.get("id"));
            JSONObject from = accounts.get(f.get("userId"));
            JSONObject gift = findIn("gifts", "goodsId", f.get("goodId"));
            if (to == null || from == null || gift == null) {
                return fail("礼物或用户不存在");
            }
            if (to == from) {
                return fail("不能给自己打赏");
            }
            BigDecimal price = money(gift.getString("price"));
            if (!spend(from, price)) {
                return fail("余额不足，请充值");
            }
            earn(to, price);
            gratuities.add(0, new JSONObject().put("id1", f.get("id")).put("id2", f.get("userId")).put("time", now())
                    .put("count", "1").put("goodsId", gift.getString("goodsId")).put("goodsName", gift.getString("name"))
                    .put("goodsPhoto", absolute(gift.getString("photo"))).put("goodsPrice", gift.getString("price")));
            JSONObject p = post(f.get("id"), f.get("time"));
            if (p != null) {
                increment(p, "gratuity");
            }
            return ok();
        });
        actions.put("Account_findGratuityByStart", f -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject g : list(data.getJSONArray("gifts"))) {
                if (f.get("type").isEmpty() || g.getString("type").equals(f.get("type"))) {
                    JSONObject type = findIn("giftTypes", "itmeId", g.getString("type"));
                    found.add(copyWithUrls(g).put("typeName", type == null ? "" : type.getString("name")));
                }
            }
            return rows(found, f);
        });
        actions.put("Account_findGraRecordByStart", f -> {
            String id = f.get("id");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject g : gratuities) {
                boolean received = g.getString("id1").equals(id);
                boolean sent = g.getString("id2").equals(id);
                // type 1: received only, 2: sent only, anything else: both
                if ((received && !f.get("type").equals("2")) || (sent && !f.get("type").equals("1"))) {
                    JSONObject other = accounts.get(g.getString(sent ? "id1" : "id2"));
                    found.add(new JSONObject(g.toString()).put("nickName", other.getString("nickName")));
                }
            }
            return rows(found, f);
        });
        actions.put("Account_findGratuityTypeByStart", f -> rows(list(data.getJSONArray("giftTypes")), f));
    }

    private boolean enrolled(String matchId, String name) throws JSONException {
        for (JSONObject e : enrolments) {
            if (e.getString("matchId").equals(matchId) && e.getJSONArray("mobiles").toString().contains("\"" + name + "\"")) {
                return true;
            }
        }
        return false;
    }

    private JSONObject matchRow(JSONObject m, String name) throws JSONException {
        JSONObject row = copyWithUrls(m);
        row.remove("stores");
        return row.put("flag", !name.isEmpty() && enrolled(m.getString("matchId"), name) ? "1" : "0");
    }

    private List<JSONObject> matches(Form f) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject m : list(data.getJSONArray("matches"))) {
            if (f.get("status").isEmpty() || m.getString("status").equals(f.get("status"))) {
                found.add(matchRow(m, f.get("name")));
            }
        }
        return found;
    }

    private void registerMatchActions() {
        actions.put("Match_findByStatus", f -> rows(matches(f), f));
        actions.put("Match_findByAccount", f -> rows(matches(f), f));
        actions.put("Match_findById", f -> {
            JSONObject m = findIn("matches", "matchId", f.get("id"));
            if (m == null) {
                return fail("比赛不存在");
            }
            JSONObject reply = ok();
            JSONObject row = matchRow(m, "");
            for (String key : names(row)) {
                reply.put(key, row.get(key));
            }
            return reply;
        });
        actions.put("Match_saveMatchDetail", f -> {
            JSONObject m = findIn("matches", "matchId", f.get("matchId"));
            if (m == null || !m.getString("status").equals("0")) {
                return fail("该比赛不在报名期");
            }
            List<String> mobiles = f.all("mobileNo");
            boolean team = m.getString("apply").equals("1");
            if (team ? mobiles.size() < 5 || f.get("teamName").trim().isEmpty() : mobiles.size() != 1) {
                return fail(team ? "请填写队名和至少5名队员" : "个人赛只能一人报名");
            }
            JSONObject store = findIn("stores", "id", f.get("storeId"));
            if (store == null || !store.getString("city").equals(f.get("region"))
                    || !inStores(m, f.get("storeId"))) {
                return fail("请选择比赛城市和门店");
            }
            JSONArray members = new JSONArray();
            for (int i = 0; i < mobiles.size(); i++) {
                if (enrolled(m.getString("matchId"), mobiles.get(i)) || members.toString().contains("\"" + mobiles.get(i) + "\"")) {
                    return fail(mobiles.get(i) + " 已报名");
                }
                members.put(mobiles.get(i));
            }
            enrolments.add(new JSONObject().put("matchId", f.get("matchId")).put("mobiles", members)
                    .put("names", new JSONArray(f.all("name"))).put("cardNos", new JSONArray(f.all("cardNo")))
                    .put("region", f.get("region")).put("storeId", f.get("storeId")).put("teamName", f.get("teamName")));
            return ok();
        });
        actions.put("Merchant_getRedPacketSequence", f -> {
            JSONObject user = accounts.get(f.get("id"));
            double lat = Double.parseDouble(f.get("lat").isEmpty() ? "0" : f.get("lat"));
            double lng = Double.parseDouble(f.get("lng").isEmpty() ? "0" : f.get("lng"));
            if (user == null || (lat == 0 && lng == 0)) {
                return fail("无法获取位置");
            }
            for (JSONObject p : list(data.getJSONArray("redPackets"))) {
                boolean valid = millis(p.getString("eTime")) > System.currentTimeMillis();
                if (valid && packetsLeft.get(p.getString("redId")) > 0
                        && distanceKm(lat, lng, p.getDouble("lat"), p.getDouble("lng")) <= p.getDouble("radiusKm")) {
                    packetsLeft.put(p.getString("redId"), packetsLeft.get(p.getString("redId")) - 1);
                    String serial = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                    JSONObject packet = copyWithUrls(p).put("serialNumber", serial);
                    issuedPackets.put(serial, new JSONObject().put("user", f.get("id")).put("redId", p.getString("redId")));
                    JSONObject reply = ok();
                    for (String key : new String[]{"merchantId", "redId", "serialNumber", "name", "slogan", "content",
                            "time", "sTime", "eTime", "photo"}) {
                        reply.put(key, packet.getString(key));
                    }
                    return reply;
                }
            }
            return ok().put("message", "没有抽中红包");
        });
        actions.put("Merchant_backRedRecord", f -> {
            JSONObject issued = issuedPackets.get(f.get("serialNumber"));
            if (issued == null || !issued.getString("user").equals(f.get("id")) || !issued.getString("redId").equals(f.get("redId"))) {
                return fail("红包不存在");
            }
            for (JSONObject c : claims) {
                if (c.getString("serialNumber").equals(f.get("serialNumber"))) {
                    return fail("红包已领取");
                }
            }
            claims.add(0, new JSONObject().put("id", f.get("id")).put("redId", f.get("redId"))
                    .put("serialNumber", f.get("serialNumber")).put("getTime", now()).put("status", "0"));
            return ok();
        });
        actions.put("Merchant_findAppUserRedRecord", f -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject c : claims) {
                if (c.getString("id").equals(f.get("id"))) {
                    JSONObject p = copyWithUrls(findIn("redPackets", "redId", c.getString("redId")));
                    boolean expired = millis(p.getString("eTime")) < System.currentTimeMillis();
                    JSONObject row = new JSONObject();
                    for (String key : new String[]{"merchantId", "redId", "name", "slogan", "content", "sTime", "eTime", "photo", "time"}) {
                        row.put(key, p.getString(key));
                    }
                    found.add(row.put("serialNumber", c.getString("serialNumber")).put("getTime", c.getString("getTime"))
                            .put("status", c.getString("status").equals("0") && expired ? "2" : c.getString("status")));
                }
            }
            return ok().put("rows", new JSONArray(found));
        });
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JSONObject order(String id1, String id2, String time) throws JSONException {
        for (JSONObject o : orders) {
            if (o.getString("id1").equals(id1) && o.getString("id2").equals(id2) && o.getString("time").equals(time)) {
                return o;
            }
        }
        return null;
    }

    private void registerOrderActions() {
        actions.put("Account_saveOrder", f -> {
            JSONObject booker = accounts.get(f.get("id"));
            JSONObject companion = accounts.get(f.get("id2"));
            if (booker == null || companion == null || !companion.getString("manito").equals("1") || booker == companion) {
                return fail("不能预约该用户");
            }
            String[] priceKeys = {"hourPrice", "dayPrice", "weekPrice", "monthPrice"};
            int type = f.number("type", 0);
            int duration = f.number("duration", 0);
            long start = millis(f.get("time"));
            if (type < 1 || type > 4 || companion.getString(priceKeys[type - 1]).isEmpty()) {
                return fail("请选择计价方式");
            }
            if (duration < 1 || duration > 99) {
                return fail("时长须在1到99之间");
            }
            if (start < System.currentTimeMillis() || order(f.get("id"), f.get("id2"), f.get("time")) != null) {
                return fail("请选择正确的开始时间");
            }
            JSONObject game = findIn("games", "gameId", f.get("gameId"));
            JSONObject store = findIn("stores", "id", f.get("store"));
            if (game == null || store == null) {
                return fail("请选择游戏和门店");
            }
            BigDecimal price = money(companion.getString(priceKeys[type - 1]));
            BigDecimal cost = price.multiply(BigDecimal.valueOf(duration));
            if (!spend(booker, cost)) {
                return fail("余额不足，请充值");
            }
            orders.add(0, new JSONObject().put("id1", f.get("id")).put("id2", f.get("id2")).put("time", f.get("time"))
                    .put("sTime", f.get("time")).put("type", String.valueOf(type)).put("duration", String.valueOf(duration))
                    .put("price", text(price)).put("cost", text(cost)).put("game", game.getString("gameId"))
                    .put("gameName", game.getString("name")).put("store", store.getString("id"))
                    .put("storeName", store.getString("name")).put("status", "0").put("payStatus", "0").put("reviewed", "0"));
            return ok();
        });
        actions.put("Account_updateStatus", f -> {
            JSONObject o = order(f.get("id"), f.get("id2"), f.get("time"));
            if (o == null) {
                return fail("订单不存在");
            }
            String from = o.getString("status");
            String to = f.get("status");
            long untilStart = millis(o.getString("time")) - System.currentTimeMillis();
            boolean allowed = (to.equals("1") && from.equals("0"))
                    || (to.equals("3") && (from.equals("0") || (from.equals("1") && untilStart > 2 * 3600000L)))
                    || (to.equals("2") && from.equals("1") && untilStart <= 2 * 3600000L);
            if (!allowed) {
                return fail("当前订单状态不能进行该操作");
            }
            o.put("status", to);
            if (to.equals("3")) {
                JSONObject booker = accounts.get(o.getString("id1"));
                credit(booker, o.getString("cost"));
            } else if (to.equals("2")) {
                JSONObject companion = accounts.get(o.getString("id2"));
                earn(companion, money(o.getString("cost")));
                increment(companion, "orderCount");
                o.put("payStatus", "1");
            }
            return ok();
        });
        actions.put("Account_findOrdersByStart", f -> {
            long from = f.get("sDate").isEmpty() ? Long.MIN_VALUE : millis(f.get("sDate"));
            long to = f.get("eDate").isEmpty() ? Long.MAX_VALUE : millis(f.get("eDate"));
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject o : orders) {
                long start = millis(o.getString("time"));
                if ((o.getString("id1").equals(f.get("id")) || o.getString("id2").equals(f.get("id"))) && start >= from && start <= to) {
                    JSONObject row = new JSONObject(o.toString());
                    for (int i = 1; i <= 2; i++) {
                        JSONObject party = accounts.get(o.getString("id" + i));
                        row.put("name" + i, party.getString("name")).put("nickName" + i, party.getString("nickName"))
                                .put("photo" + i, party.getString("photo1"));
                    }
                    found.add(row);
                }
            }
            return rows(found, f);
        });
        actions.put("Alipay_tradeNotify", f -> {
            if (!accounts.containsKey(f.get("id")) || money(f.get("money")).signum() <= 0) {
                return fail("支付信息不完整");
            }
            recharge(f.get("id"), f.get("money"));
            return ok();
        });
    }

    // ------------------------------------------------------------------ uploads, images and pages

    private synchronized JSONObject upload(Form form, String contentType, byte[] body) throws JSONException {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] part = multipartPart(body, boundary.getBytes(StandardCharsets.ISO_8859_1), "upload");
        if (part == null || part.length == 0 || byName(form.get("mobile")) == null && !verifiedMobiles.contains(form.get("mobile"))) {
            return fail("上传失败");
        }
        String path = "upload/" + UUID.randomUUID() + ".jpg";
        uploads.put(path, part);
        return ok().put("path", base + path);
    }

    /** The content of the part with the given name, or null. */
    static byte[] multipartPart(byte[] body, byte[] boundary, String name) {
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            int next = indexOf(body, boundary, at + boundary.length);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, at, headersEnd - at, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"" + name + "\"")) {
                byte[] content = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                return content;
            }
            at = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A plain 240x320 placeholder in a colour taken from its name. */
    public static byte[] placeholderPng(String name) throws IOException {
        int w = 240, h = 320, rgb = name.hashCode() & 0x7f7f7f | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            packed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 1, (byte) (h - 256), 8, 2, 0, 0, 0});
        chunk(png, "IDAT", packed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (content.length >> 24), (byte) (content.length >> 16), (byte) (content.length >> 8), (byte) content.length});
        out.write(typeBytes);
        out.write(content);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(content);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    private synchronized String page(String path, String query) throws JSONException, IOException {
        JSONObject pages = data.getJSONObject("pages");
        if (pages.has(path)) {
            return html(pages.getJSONArray(path).getString(0), pages.getJSONArray(path).getString(1));
        }
        if (path.equals("jsp/app/mySociety.jsp")) {
            Form form = new Form();
            parseForm(query, form);
            JSONObject me = byName(form.get("name"));
            String key = me == null ? "" : me.getString("society").isEmpty() ? me.getString("name") : me.getString("society");
            for (JSONObject s : list(data.getJSONArray("societies"))) {
                if (s.getString("founder").equals(key)) {
                    StringBuilder members = new StringBuilder();
                    for (JSONObject a : accounts.values()) {
                        if (a.getString("society").equals(key)) {
                            members.append("<li>").append(a.getString("nickName")).append("</li>");
                        }
                    }
                    return html(s.getString("name"), "<p>创建于 " + s.getString("time") + "，公会资金 " + s.getString("wallet")
                            + "</p><ul>" + members + "</ul>");
                }
            }
            return html("我的公会", "<p>你还没有加入公会</p>");
        }
        return null;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }
}
