package com.norvarel.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.onestep.auth.OneStepAuthClient;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's servers, on this machine (the app's setting server_url): the upgrade,
 * app-state and game-data servers, the account server (passport/), the tracker's collectors
 * (tracker/), the web cache's configuration and package servers (webcache/), and the files,
 * images, uploads and pages the game's page asks for. It keeps what it is sent, for the tests
 * and for the start to show.
 */
public class StubServer {
    public static final int PORT = 18765;
    public static final String BASE = "http://localhost:" + PORT + "/";
    static final String APP_ID = "words_android";
    static final String APP_KEY = "words_key";
    static final String SECRET = "words_secret";
    /** The account server's answer when an SMS code needs the picture code first. */
    static final int NEED_IMAGE_CAPTCHA = 30010;

    private static StubServer instance;
    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Random random = new Random();

    /** Every request: "METHOD path". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The JSON batches each tracker collector got, by path. */
    public final Map<String, List<JsonArray>> trackerBatches = new ConcurrentHashMap<>();
    /** The headers of each tracker collector's last batch, by path. */
    public final Map<String, Headers> trackerHeaders = new ConcurrentHashMap<>();
    /** The bodies of the contacts and image uploads, by path. */
    public final Map<String, String> uploads = new ConcurrentHashMap<>();
    private final AtomicInteger uploadCount = new AtomicInteger();
    /** The SMS code last sent to each phone. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    final Map<String, Integer> smsCount = new ConcurrentHashMap<>();
    final Map<Integer, String> imageCodes = new ConcurrentHashMap<>();
    /** The users, by token. */
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** Files served at files/range/<name> (with ranges) and files/plain/<name> (without). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Offline packages of the web cache: their zips, by name, and the list the server gives. */
    public final Map<String, byte[]> packages = new ConcurrentHashMap<>();
    public final List<JsonObject> packageList = new CopyOnWriteArrayList<>();

    /** Switches for errors: game data answers this code (0 answers the data). */
    public volatile int gameDataCode = 0;
    /** Auto-login is refused. */
    public volatile boolean autoLoginRefused = false;
    /** The tracker collectors answer 500. */
    public volatile boolean trackerDown = false;
    /** The newest version code; above the app's, an upgrade is offered. */
    public volatile int latestVersionCode = 1;
    /** How long each chunk of a served file takes, to give a download time to be paused. */
    public volatile int fileChunkDelayMs = 0;
    /** A served file's download (not its HEAD) answers this code (0 serves it). */
    public volatile int fileGetCode = 0;

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    /** The server of this JVM, started on first use. */
    public static synchronized StubServer get() throws IOException {
        if (instance == null) {
            instance = new StubServer();
        }
        return instance;
    }

    /**
     * Forgets what it was sent and sets its switches back. The web cache's packages stay: the app
     * asks for them as it starts, before a test's own set-up runs.
     */
    public void reset() {
        requests.clear();
        trackerBatches.clear();
        trackerHeaders.clear();
        uploads.clear();
        smsCodes.clear();
        smsCount.clear();
        imageCodes.clear();
        users.clear();
        passwords.clear();
        files.clear();
        uploadCount.set(0);
        gameDataCode = 0;
        autoLoginRefused = false;
        trackerDown = false;
        latestVersionCode = 1;
        fileChunkDelayMs = 0;
        fileGetCode = 0;
    }

    public int count(String request) {
        int n = 0;
        for (String r : requests) {
            if (r.equals(request)) {
                n++;
            }
        }
        return n;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        requests.add(method + " " + path);
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("/passport/")) {
                account(ex, path.substring("/passport/".length()), new String(body, StandardCharsets.UTF_8));
            } else if (path.equals("/game/data")) {
                gameData(ex, json(body));
            } else if (path.equals("/app/state")) {
                send(ex, 200, ok(obj("status", "normal")));
            } else if (path.equals("/app/upgrade")) {
                upgrade(ex, json(body));
            } else if (path.startsWith("/tracker/")) {
                trackerHeaders.put(path, ex.getRequestHeaders());
                trackerBatches.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>())
                        .add(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray());
                if (trackerDown) {
                    trackerBatches.get(path).remove(trackerBatches.get(path).size() - 1);
                    send(ex, 500, "down");
                } else {
                    send(ex, 200, "{\"code\":0}");
                }
            } else if (path.startsWith("/webcache/")) {
                webCache(ex, path.substring("/webcache".length()), body);
            } else if (path.startsWith("/files/")) {
                file(ex, path);
            } else if (path.startsWith("/img/")) {
                sendBytes(ex, 200, "image/png", png(path.substring("/img/".length()), 120, 80));
            } else if (path.startsWith("/upload/") || path.startsWith("/contacts/")) {
                uploads.put(path, method.equals("POST") ? new String(body, StandardCharsets.ISO_8859_1) : "");
                // Each upload is kept as a file of its own, served at the URL it answers.
                String name = "uploaded-" + uploadCount.incrementAndGet();
                files.put(name, body);
                send(ex, 200, ok(obj("url", BASE + "files/plain/" + name)));
            } else if (path.startsWith("/game/")) {
                sendBytes(ex, 200, "text/html; charset=utf-8", page().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e));
        }
    }

    // ---- game, state and upgrade ----

    private void gameData(HttpExchange ex, JsonObject req) throws IOException {
        String token = req.has("token") && !req.get("token").isJsonNull() ? req.get("token").getAsString() : "";
        if (gameDataCode != 0) {
            send(ex, 200, error(gameDataCode, "game data refused"));
        } else if (!users.containsKey(token)) {
            send(ex, 200, error(10001, "token expired"));
        } else {
            JsonObject data = new JsonObject();
            data.add("user", obj("member_id", users.get(token).get("member_id").getAsString()));
            data.add("game", obj("url", BASE + "game/index.html"));
            send(ex, 200, ok(data));
        }
    }

    private void upgrade(HttpExchange ex, JsonObject req) throws IOException {
        int current = Integer.parseInt(req.get("version_code").getAsString());
        JsonObject data = new JsonObject();
        data.addProperty("has_update", latestVersionCode > current);
        data.addProperty("version_name", "1." + latestVersionCode);
        data.addProperty("url", BASE + "files/plain/words.apk");
        data.addProperty("desc", "A newer version of the game");
        send(ex, 200, ok(data));
    }

    // ---- the account server ----

    /** The request's parameters, checked: the body decrypts with the secret and its sign holds. */
    JsonObject readAccountRequest(String body) throws Exception {
        JsonObject outer = JsonParser.parseString(body).getAsJsonObject();
        byte[] key = MessageDigest.getInstance("MD5").digest(SECRET.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        String plain = new String(cipher.doFinal(Base64.getDecoder().decode(outer.get("qdata").getAsString())), StandardCharsets.UTF_8);
        JsonObject params = JsonParser.parseString(plain).getAsJsonObject();
        JsonObject pub = params.remove("public_params").getAsJsonObject();
        TreeMap<String, String> sorted = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, com.google.gson.JsonElement> e : params.entrySet()) {
            sorted.put(e.getKey(), e.getValue().isJsonNull() ? "null" : e.getValue().getAsString());
        }
        StringBuilder sign = new StringBuilder();
        for (String v : sorted.values()) {
            sign.append(v).append('#');
        }
        sign.append(APP_ID).append('#').append(APP_KEY).append('#').append(pub.get("time").getAsString());
        if (!md5(sign.toString()).equals(pub.get("sign").getAsString()) || !APP_ID.equals(outer.get("app_id").getAsString())) {
            throw new SecurityException("bad sign");
        }
        return params;
    }

    private void account(HttpExchange ex, String api, String body) throws Exception {
        JsonObject p;
        try {
            p = readAccountRequest(body);
        } catch (Exception e) {
            send(ex, 200, error(40001, "bad request: " + e.getMessage()));
            return;
        }
        switch (api) {
            case "account/qtt/login":
                send(ex, 200, autoLoginRefused ? error(20001, "auto-login refused") : ok(newUser(null)));
                break;
            case "account/guest/login":
                send(ex, 200, ok(newUser(null)));
                break;
            case "captcha/sms":
                smsCaptcha(ex, p);
                break;
            case "captcha/image":
                imageCaptcha(ex);
                break;
            case "account/phone/loginbycaptcha": {
                String error = checkSms(p, "phone");
                send(ex, 200, error != null ? error(20002, error) : ok(userOf(str(p, "phone"))));
                break;
            }
            case "account/phone/loginbypass": {
                String phone = str(p, "phone");
                boolean right = passwords.containsKey(phone) && passwords.get(phone).equals(str(p, "password"));
                send(ex, 200, right ? ok(userOf(phone)) : error(20004, "wrong phone number or password"));
                break;
            }
            case "account/phone/updatepassword": {
                String error = checkSms(p, "phone");
                if (error == null) {
                    passwords.put(str(p, "phone"), str(p, "password"));
                }
                send(ex, 200, error != null ? error(20002, error) : ok(null));
                break;
            }
            case "account/phone/bind":
            case "account/phone/change": {
                JsonObject user = users.get(str(p, "token"));
                String error = user == null ? "not logged in" : checkSms(p, "phone");
                if (error == null) {
                    user.addProperty("telephone", str(p, "phone"));
                    user.addProperty("is_bind_tel", 1);
                }
                send(ex, 200, error != null ? error(20002, error) : ok(null));
                break;
            }
            case "account/weixin/login":
            case "account/weixin/codeInfo": {
                JsonObject user = newUser(null);
                JsonObject wx = new JsonObject();
                wx.addProperty("member_id", user.get("member_id").getAsString());
                wx.addProperty("token", user.get("token").getAsString());
                JsonObject info = obj("OpenID", "openid-" + str(p, "code"));
                info.addProperty("Nickname", "WeChat user");
                wx.add("user_info", info);
                send(ex, 200, ok(wx));
                break;
            }
            case "account/weixin/bind": {
                JsonObject user = users.get(str(p, "token"));
                if (user != null) {
                    user.addProperty("is_bind_wx", 1);
                }
                send(ex, 200, user == null ? error(20005, "not logged in") : ok(null));
                break;
            }
            case "userfields/info": {
                JsonObject user = users.get(str(p, "token"));
                send(ex, 200, user == null ? error(10001, "token expired") : ok(user));
                break;
            }
            case "account/logout":
                users.remove(str(p, "token"));
                send(ex, 200, ok(null));
                break;
            case "account/phone/oneStepLogin": {
                // The carrier's gateway tells the number its token proves.
                String phone = OneStepAuthClient.phoneOf(str(p, "geyan_token"));
                send(ex, 200, phone == null ? error(20006, "the carrier token is not valid") : ok(userOf(phone)));
                break;
            }
            default:
                send(ex, 404, error(404, "no such api"));
        }
    }

    private void smsCaptcha(HttpExchange ex, JsonObject p) throws IOException {
        String phone = str(p, "telephone");
        if (!phone.matches("1[0-9]{10}")) {
            send(ex, 200, error(20007, "not a phone number"));
            return;
        }
        int n = smsCount.merge(phone, 1, Integer::sum);
        if (n > 3) {
            String expected = imageCodes.get(p.get("image_captcha_id").getAsInt());
            if (expected == null || !expected.equalsIgnoreCase(str(p, "image_captcha"))) {
                send(ex, 200, error(NEED_IMAGE_CAPTCHA, "enter the code in the picture"));
                return;
            }
        }
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        System.out.println("[stand-in server] SMS code for " + phone + ": " + code);
        send(ex, 200, ok(obj("captcha_id", String.valueOf(100 + n))));
    }

    private void imageCaptcha(HttpExchange ex) throws IOException {
        int id = 1000 + imageCodes.size();
        String code = Integer.toString(1000 + random.nextInt(9000));
        imageCodes.put(id, code);
        JsonObject data = obj("captcha_id", String.valueOf(id));
        data.addProperty("image", Base64.getEncoder().encodeToString(png(code, 100, 40)));
        send(ex, 200, ok(data));
    }

    /** Null when the SMS code is the one sent to the phone, else the error. */
    private String checkSms(JsonObject p, String phoneKey) {
        String code = str(p, "captcha");
        if (code.isEmpty()) {
            return "enter the SMS code";
        }
        return code.equals(smsCodes.get(str(p, phoneKey))) ? null : "wrong SMS code";
    }

    private JsonObject userOf(String phone) {
        for (JsonObject user : users.values()) {
            if (user.has("telephone") && phone.equals(user.get("telephone").getAsString())) {
                return user;
            }
        }
        return newUser(phone);
    }

    private JsonObject newUser(String phone) {
        JsonObject user = new JsonObject();
        String token = "token-" + Long.toHexString(random.nextLong());
        user.addProperty("member_id", String.valueOf(10000 + users.size()));
        user.addProperty("token", token);
        user.addProperty("nickname", phone == null ? "Player" : "Player " + phone.substring(7));
        if (phone != null) {
            user.addProperty("telephone", phone);
            user.addProperty("is_bind_tel", 1);
        }
        users.put(token, user);
        return user;
    }

    // ---- the web cache ----

    /** Adds an offline package of the files under "<host><path>", with its md5 or a wrong one. */
    public JsonObject addPackage(long id, String host, String path, Map<String, String> content, boolean rightMd5) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> e : content.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        String name = "pkg" + id + ".zip";
        packages.put(name, bytes.toByteArray());
        JsonObject entry = new JsonObject();
        entry.addProperty("package_id", id);
        entry.addProperty("prefix", host);
        entry.addProperty("suffix", path);
        entry.addProperty("version", 1);
        entry.addProperty("state", "online");
        entry.addProperty("type", 0);
        entry.addProperty("persisted", true);
        entry.addProperty("offline_enabled", true);
        entry.addProperty("file_name", name);
        entry.addProperty("url", BASE + "webcache/pkg/" + name);
        entry.addProperty("md5", rightMd5 ? md5(bytes.toByteArray()) : md5("wrong"));
        entry.addProperty("state_change", true);
        packageList.add(entry);
        return entry;
    }

    private void webCache(HttpExchange ex, String path, byte[] body) throws Exception {
        if (path.startsWith("/strategy/")) {
            JsonObject list = new JsonObject();
            list.add("entries", gson.toJsonTree(packageList));
            send(ex, 200, list.toString());
        } else if (path.startsWith("/api/v1/app/offline/geth5pkg")) {
            JsonArray asked = json(body).getAsJsonArray("packages");
            JsonArray updates = new JsonArray();
            for (com.google.gson.JsonElement spec : asked) {
                long id = spec.getAsJsonObject().get("package_id").getAsLong();
                for (JsonObject entry : packageList) {
                    if (entry.get("package_id").getAsLong() == id) {
                        updates.add(entry);
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("updates", updates);
            send(ex, 200, answer.toString());
        } else if (path.startsWith("/pkg/") && packages.containsKey(path.substring(5))) {
            sendBytes(ex, 200, "application/zip", packages.get(path.substring(5)));
        } else {
            send(ex, 404, "not found");
        }
    }

    // ---- files ----

    private void file(HttpExchange ex, String path) throws IOException, InterruptedException {
        boolean ranges = path.startsWith("/files/range/");
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] data = files.get(name);
        if (data == null || !(ranges || path.startsWith("/files/plain/"))) {
            send(ex, 404, "not found");
            return;
        }
        int from = 0;
        int to = data.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        int status = 200;
        if (ranges) {
            ex.getResponseHeaders().add("Accept-Ranges", "bytes");
            if (range != null && range.startsWith("bytes=")) {
                String[] r = range.substring(6).split("-", -1);
                from = Integer.parseInt(r[0]);
                to = r.length > 1 && !r[1].isEmpty() ? Math.min(to, Integer.parseInt(r[1])) : to;
                status = 206;
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            }
        }
        ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
        int length = to - from + 1;
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().add("Content-Length", String.valueOf(ranges ? length : data.length));
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        if (fileGetCode != 0) {
            send(ex, fileGetCode, "server error");
            return;
        }
        // Without ranges the length is not told: the file comes as one stream.
        ex.sendResponseHeaders(status, ranges ? length : 0);
        try (OutputStream out = ex.getResponseBody()) {
            for (int i = from; i <= to; i += 16 * 1024) {
                out.write(data, i, Math.min(16 * 1024, to - i + 1));
                out.flush();
                if (fileChunkDelayMs > 0) {
                    Thread.sleep(fileChunkDelayMs);
                }
            }
        } catch (IOException ignored) {
            // the client paused or went away
        }
    }

    // ---- the game's page ----

    private static String page() {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Words</title></head><body>"
                + "<h1>Words</h1><p id=\"state\">Loading the game…</p><script>"
                + "window._dsf = {}; var cbs = 0;"
                + "function call(method, data, cb) { var name = 'dscb' + (cbs++); window[name] = cb;"
                + " return _dsbridge.call(method, JSON.stringify({data: data, _dscbstub: name})); }"
                + "window._handleMessageFromNative = function (info) { var f = window._dsf[info.method];"
                + " if (f) f.apply(null, JSON.parse(info.data)); };"
                + "window._dsf.handleDownloadStatus = function (id, state) {"
                + " document.getElementById('state').textContent = 'download ' + state; };"
                + "call('_dsb.dsinit', null);"
                + "call('getSystemInfo', null, function (r) {"
                + " document.getElementById('state').textContent = 'Ready on ' + r.data.model; });"
                + "</script></body></html>";
    }

    // ---- helpers ----

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A picture showing the text. */
    static byte[] png(String text, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE8F5E9));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0x1B5E20));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, height / 2));
        g.drawString(text, 8, height * 2 / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String str(JsonObject p, String key) {
        return p.has(key) && !p.get(key).isJsonNull() ? p.get(key).getAsString() : "";
    }

    private static JsonObject json(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8);
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static String ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("message", "");
        if (data != null) {
            o.add("data", data);
        }
        return o.toString();
    }

    private static String error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o.toString();
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        sendBytes(ex, status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
