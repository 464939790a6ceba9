// Stand-in for the app's backend (not the real service): a small HTTP server on the JDK's HttpServer, state in memory, seeded from stubs/server/data.json.
package cn.alvirex.fenqi.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The backend's stand-in: answers every path HttpApi uses with the envelope ParseTool reads
 * ({"status", "data", "status_text"}, success 200, errors CodeError's codes). SMS codes are "sent"
 * by printing them with the prefix "[stub SMS]". Money is never taken: a charge fails with 1003
 * unless test code sets {@link #chargesSucceed}.
 * Standalone: java -Dport=8080 -Ddata=stubs/server/data.json cn.alvirex.fenqi.stub.StubServer
 */
public class StubServer {

    /** Whether a charge (an order's payment, a trade's fast pay) goes through. Only tests set it. */
    public static volatile boolean chargesSucceed = false;

    public static final int SMS_REGISTER = 0, SMS_FIND_PASSWORD = 1, SMS_MODIFY_PHONE = 2, SMS_RESEND = 3,
            SMS_CARRIER = 4, SMS_SERVICE_PASSWORD = 5, SMS_FAST_PAY = 6;

    static final Gson GSON = new Gson();

    interface Handler {
        Object handle(Req r) throws IOException;
    }

    /** An error answer: the envelope carries status and text. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String text) {
            super(text);
            this.status = status;
        }
    }

    static class Html {
        final String text;

        Html(String text) {
            this.text = text;
        }
    }

    /** One request: its parameters (query, form or multipart; uploaded files as their paths) and the numeric path segment. */
    class Req {
        String method, path, base;
        int id;
        final Map<String, String> params = new HashMap<>();

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        int i(String key) {
            try {
                return Integer.parseInt(p(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** The user whose token the request carries; 521 without a valid one. */
        JsonObject user() {
            Integer uid = tokens.get(p("token"));
            if (uid == null) {
                throw new Fail(521, "登录已失效，请重新登录");
            }
            return userByUid(uid);
        }
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    final Random random = new Random();

    // ---- state: public so that tests can read it; reset() reloads the seed ----
    /** data.json without its users: catalog, options, version, notice, ... */
    public JsonObject data;
    public final List<JsonObject> users = new ArrayList<>();
    /** token -> uid */
    public final Map<String, Integer> tokens = new HashMap<>();
    /** phone + "/" + SMS type -> the code last sent and not yet used */
    public final Map<String, String> sms = new HashMap<>();
    /** image code id (vcode) -> the code drawn in its picture */
    public final Map<String, String> imageCodes = new HashMap<>();
    /** push device token -> uid (0 when registered without an account) */
    public final Map<String, Integer> pushTokens = new HashMap<>();
    public final Map<Integer, JsonObject> trades = new HashMap<>();
    /** card bindings made on the bank-binding page, by id */
    public final Map<Integer, JsonObject> bindings = new HashMap<>();
    /** customer-service conversations by client id */
    public final Map<String, JsonArray> chats = new HashMap<>();
    public final Set<String> usedRedeemCodes = new HashSet<>();
    public final File uploadDir;
    final Map<String, Integer> lastSmsType = new HashMap<>();
    final Map<String, Integer> loginFailures = new HashMap<>();
    final Map<String, Integer> verifiedPhones = new HashMap<>();
    private int nextId;

    private StubServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        uploadDir = Files.createTempDirectory("fenqi-stub-uploads").toFile();
        new Accounts(this);
        new Shop(this);
        new Credit(this);
        route("GET about/update", r -> {
            JsonObject v = data.getAsJsonObject("version");
            int code = r.i("version_code");
            return obj("newer", num(v, "newest_version") > code, "download_url", str(v, "download_url"),
                    "newest_version", num(v, "newest_version"), "force_update", code < num(v, "min_version"), "summary", str(v, "summary"));
        });
        route("GET about/notice", r -> {
            JsonObject n = data.getAsJsonObject("notice");
            return obj("exist", n.get("exist").getAsBoolean(), "notice", str(n, "notice"), "expires_at", n.get("expires_at").getAsLong());
        });
        route("GET service/messages", r -> chat(r.p("client_id")));
        route("POST service/messages", r -> {
            if (r.p("client_id").isEmpty() || r.p("content").isEmpty()) {
                throw new Fail(1001, "client_id 和 content 不能为空");
            }
            JsonArray list = chat(r.p("client_id"));
            JsonObject m = obj("id", list.size() + 1, "from", "agent".equals(r.p("from")) ? "agent" : "client",
                    "content", r.p("content"), "created_at", System.currentTimeMillis());
            list.add(m);
            return m;
        });
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newSingleThreadExecutor());
        http.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port), seeded from -Ddata (default stubs/server/data.json). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        StubServer s = start(Integer.getInteger("port", 8080));
        System.out.println("Backend stand-in listening on " + s.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Reloads the seed: every user, order, code and token made since is gone. */
    public synchronized void reset() {
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(new File(System.getProperty("data",
                    "stubs/server/data.json")).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        users.clear();
        for (JsonElement u : data.remove("users").getAsJsonArray()) {
            users.add(u.getAsJsonObject());
        }
        for (Map<?, ?> m : new Map<?, ?>[]{tokens, sms, imageCodes, pushTokens, trades, bindings, chats, lastSmsType, loginFailures, verifiedPhones}) {
            m.clear();
        }
        usedRedeemCodes.clear();
        nextId = 1000;
        JsonObject notice = data.getAsJsonObject("notice");
        notice.addProperty("expires_at", System.currentTimeMillis() + num(notice, "valid_hours") * 3600000L);
        for (JsonElement p : data.getAsJsonArray("products")) {
            p.getAsJsonObject().add("hospital", hospital(num(p.getAsJsonObject(), "hospital_id")));
        }
        for (JsonObject u : users) {
            Credit.seed(this, u);
        }
    }

    // ---- public helpers for tests ----

    /** The last SMS code sent to the phone for that type (SMS_* constants) and not yet used, or null. */
    public synchronized String lastSms(String phone, int type) {
        return sms.get(phone + "/" + type);
    }

    public synchronized JsonObject user(String phone) {
        for (JsonObject u : users) {
            if (str(u, "mobile_number").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    // ---- plumbing ----

    void route(String key, Handler h) {
        routes.put(key, h);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            synchronized (this) {
                Req r = new Req();
                r.method = ex.getRequestMethod();
                r.path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
                String host = ex.getRequestHeaders().getFirst("Host");
                r.base = host == null ? baseUrl() : "http://" + host + "/";
                parseForm(ex.getRequestURI().getRawQuery(), r.params);
                byte[] body = readAll(ex.getRequestBody());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/form-data")) {
                    parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), r.params);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), r.params);
                }
                Object out = dispatch(r);
                if (out instanceof byte[]) {
                    String mime = URLConnection.guessContentTypeFromName(r.path.startsWith("images/") ? ".png" : r.path);
                    reply(ex, mime == null ? "application/octet-stream" : mime, (byte[]) out);
                } else if (out instanceof Html) {
                    reply(ex, "text/html; charset=utf-8", ((Html) out).text.replace("{base}", r.base).getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, "application/json; charset=utf-8", envelope(200, out, "ok", r.base));
                }
            }
        } catch (Fail f) {
            reply(ex, "application/json; charset=utf-8", envelope(f.status, null, f.getMessage(), ""));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, "application/json; charset=utf-8", envelope(1001, null, String.valueOf(e), ""));
        }
    }

    private Object dispatch(Req r) throws IOException {
        if (r.path.startsWith("images/")) {
            return png(placeholder(r.path));
        }
        if (r.path.startsWith("verify/image/")) {
            String code = imageCodes.get(r.path.substring(13).replace(".png", ""));
            if (code == null) {
                throw new Fail(404, "no such image code");
            }
            return png(codeImage(code));
        }
        if (r.path.startsWith("uploads/")) {
            File f = new File(uploadDir, new File(r.path.substring(8)).getName());
            if (!f.isFile()) {
                throw new Fail(404, "no such file");
            }
            return Files.readAllBytes(f.toPath());
        }
        StringBuilder key = new StringBuilder(r.method).append(' ');
        String[] parts = r.path.split("/");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].matches("\\d+") && i > 0) {
                r.id = Integer.parseInt(parts[i]);
                parts[i] = "{id}";
            }
            key.append(i > 0 ? "/" : "").append(parts[i]);
        }
        Handler h = routes.get(key.toString());
        JsonObject about = data.getAsJsonObject("about");
        if (h == null && r.path.startsWith("about/") && about.has(r.path.substring(6))) {
            return new Html(html("关于", "<p>" + esc(str(about, r.path.substring(6))) + "</p>"));
        }
        if (h == null) {
            throw new Fail(404, "no such path: " + r.method + " " + r.path);
        }
        return h.handle(r);
    }

    private static byte[] envelope(int status, Object data, String text, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.add("data", data == null ? new JsonObject() : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        o.addProperty("status_text", text);
        return GSON.toJson(o).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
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

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Text parts become parameters; each file part is saved under uploadDir and its parameter is "uploads/<saved name>". */
    private void parseMultipart(byte[] body, String boundary, Map<String, String> into) throws IOException {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            byte[] content = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            Matcher n = name.matcher(head), f = file.matcher(head);
            if (!n.find()) {
                continue;
            }
            if (f.find()) {
                String saved = nextId() + "_" + new File(f.group(1)).getName().replaceAll("[^\\w.-]", "_");
                Files.write(new File(uploadDir, saved).toPath(), content);
                into.put(n.group(1), content.length > 0 ? "uploads/" + saved : "");
            } else {
                into.put(n.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A plain solid picture (its colour from the path) for the catalog's image urls. */
    private static BufferedImage placeholder(String path) {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.35f, 0.9f));
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        return img;
    }

    private BufferedImage codeImage(String code) {
        BufferedImage img = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 48);
        g.setColor(Color.LIGHT_GRAY);
        for (int i = 0; i < 6; i++) {
            g.drawLine(random.nextInt(120), random.nextInt(48), random.nextInt(120), random.nextInt(48));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
        g.setColor(new Color(0x33, 0x33, 0x99));
        for (int i = 0; i < code.length(); i++) {
            g.drawString(code.substring(i, i + 1), 10 + i * 26, 36 + random.nextInt(6) - 3);
        }
        g.dispose();
        return img;
    }

    // ---- codes ----

    /** "Sends" a 6-digit code: the SMS gateway's stand-in is this log line. */
    String sendSms(String phone, int type) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        sms.put(phone + "/" + type, code);
        lastSmsType.put(phone, type);
        System.out.println("[stub SMS] to " + phone + " (type " + type + "): 您的验证码是 " + code);
        return code;
    }

    /** 512 unless the code is the one last sent to the phone for the type. */
    void checkSms(String phone, int type, String code) {
        if (code.isEmpty() || !code.equals(sms.get(phone + "/" + type))) {
            throw new Fail(512, "短信验证码错误");
        }
    }

    JsonObject newImageCode(Req r) {
        String vcode = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
        }
        imageCodes.put(vcode, code.toString());
        return obj("url", r.base + "verify/image/" + vcode + ".png", "vcode", vcode);
    }

    /** Checks a typed image code against its picture's code; each picture is good for one check. */
    boolean imageCodeOk(String code, String vcode) {
        String expected = imageCodes.remove(vcode);
        return expected != null && expected.equalsIgnoreCase(code);
    }

    // ---- money ----

    /** The charge step of every payment: fails with FAST_PAY_FAIL unless a test switched charges on. */
    void charge(String money) {
        if (!chargesSucceed) {
            throw new Fail(1003, "支付失败：扣款未成功（" + money + "元）");
        }
    }

    JsonObject newTrade(JsonObject user, String kind, int relateId, String money, int tradingType) {
        JsonObject t = obj("id", nextId(), "trading_type", tradingType, "money", money, "relate_id", relateId, "trading_status", 0,
                "cporderid", String.format(Locale.US, "FQ%d%04d", System.currentTimeMillis(), random.nextInt(10000)),
                "pay_channel_type", 0, "uid", num(user, "uid"), "kind", kind);
        trades.put(num(t, "id"), t);
        return t;
    }

    /** TradeModel: the trade with the user's card protocols to pay it with. */
    JsonObject tradeView(JsonObject t) {
        JsonObject v = t.deepCopy();
        v.add("card_protocols", userByUid(num(t, "uid")).getAsJsonArray("protocols").deepCopy());
        return v;
    }

    /** Marks a paid trade and what it paid for. */
    void settle(JsonObject t) {
        JsonObject u = userByUid(num(t, "uid"));
        int relate = num(t, "relate_id");
        t.addProperty("trading_status", 1);
        switch (str(t, "kind")) {
            case "order":
                JsonObject o = find(u.getAsJsonArray("orders"), relate);
                o.addProperty("order_status", 1);
                o.addProperty("reservation_code", String.format(Locale.US, "%08d", random.nextInt(100000000)));
                break;
            case "bill":
                find(u.getAsJsonArray("bills"), relate).addProperty("repayed_at", System.currentTimeMillis());
                break;
            default:
                find(u.getAsJsonArray("installments"), relate).addProperty("downpayment_status", 1);
        }
    }

    // ---- lookups ----

    int nextId() {
        return nextId++;
    }

    JsonObject userByUid(int uid) {
        for (JsonObject u : users) {
            if (num(u, "uid") == uid) {
                return u;
            }
        }
        throw new Fail(521, "用户不存在");
    }

    JsonObject hospital(int id) {
        JsonObject h = find(data.getAsJsonArray("hospitals"), id);
        return h == null ? null : obj("id", id, "name", str(h, "name"), "address", str(h, "address"));
    }

    JsonObject bank(int id) {
        return find(data.getAsJsonArray("banks"), id);
    }

    /** Province, city and county of a county id, or null. */
    JsonObject region(int countyId) {
        for (JsonElement p : data.getAsJsonArray("provinces")) {
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("cities")) {
                JsonObject county = find(c.getAsJsonObject().getAsJsonArray("counties"), countyId);
                if (county != null) {
                    JsonObject po = p.getAsJsonObject(), co = c.getAsJsonObject();
                    return obj("province_id", "" + num(po, "id"), "province_name", str(po, "name"),
                            "city_id", "" + num(co, "id"), "city_name", str(co, "name"),
                            "district_id", "" + countyId, "district_name", str(county, "name"),
                            "provinceAndMore", str(po, "name") + " " + str(co, "name") + " " + str(county, "name"));
                }
            }
        }
        return null;
    }

    private JsonArray chat(String clientId) {
        return chats.computeIfAbsent(clientId, k -> new JsonArray());
    }

    // ---- JSON helpers ----

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[i], (Boolean) v);
            } else if (v != null) {
                o.addProperty((String) kv[i], v.toString());
            }
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static long time(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static JsonObject find(JsonArray list, int id) {
        if (list != null) {
            for (JsonElement e : list) {
                if (num(e.getAsJsonObject(), "id") == id) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** One page (1-based, size items) of a list, wrapped as {page, total_page, <key>: [...]}. */
    static JsonObject page(List<JsonObject> all, int page, int size, String key) {
        int total = Math.max(1, (all.size() + size - 1) / size);
        page = Math.max(1, page);
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            items.add(all.get(i));
        }
        return obj("page", page, "total_page", total, key, items);
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static double amount(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static ZonedDateTime date(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault());
    }

    static boolean validPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
