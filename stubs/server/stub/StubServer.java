// Stand-in HTTPS server for the tests and the start command: it plays the shop API (m.shop.example),
// the maintenance file host (download.example) and the SDK API server (api.zalvitra.example) on
// 127.0.0.1:443. It is NOT any of the real servers: it answers only the calls the app's code makes,
// computed from data a test or run hands it through the methods below; with no data given a path answers 404.
package stub;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;

/**
 * Process-wide stand-in server. Get it with {@link #get()}, feed it data, {@link #reset()} it between tests.
 * Every request is recorded (when it arrives, before any delay) and can be read or awaited by path.
 */
public final class StubServer {
    public static final String SHOP = "m.shop.example";
    public static final String DOWNLOAD = "download.example";
    public static final String API = "api.zalvitra.example";
    public static final String PM_PATH = "/BOOKCLUB/PM/PM_BOOKSTORE_REAL.JSON";
    private static final String JSON = "application/json; charset=utf-8";
    private static final byte[] NONE = new byte[0];

    /** One received request; {@code query} is the raw query string or null, {@code body} the UTF-8 text ("" if none). */
    public record Recorded(String method, String host, String path, String query, String body) {
        /** The body parsed as a JSON object, or null when it is empty or not an object. */
        public JsonObject json() {
            try {
                return JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) { // empty, not JSON, or not an object
                return null;
            }
        }
    }

    /** What the server keeps of a user's member calls: the last actionCd and the last memberData sent (JSON text). */
    public record MemberAction(String actionCd, String memberData) {}

    private record Reply(int status, String type, byte[] body) {}

    private static StubServer instance;
    private final Gson gson = new Gson();

    // All state below is guarded by "this".
    private final List<Recorded> recorded = new ArrayList<>();
    private JsonArray introList = new JsonArray(), versions = new JsonArray();
    private boolean introListSet, introEmptyReply;
    private final Map<String, byte[]> images = new HashMap<>();
    private JsonObject maintenance, agreeds, goods;
    private int userCount;
    private final Map<String, String> deviceUsers = new HashMap<>(), cookieUsers = new HashMap<>(), eventCampaigns = new HashMap<>();
    private final Map<String, MemberAction> members = new HashMap<>();
    private final Map<String, JsonObject> campaigns = new HashMap<>();
    private final Map<String, Integer> statuses = new HashMap<>();
    private final Set<String> dropped = new HashSet<>();
    private long delayMs;

    private StubServer() {
        String store = System.getProperty("stub.keystore");
        if (store == null) throw new IllegalStateException("system property stub.keystore (PKCS12 key store) is not set");
        char[] pass = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(store)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newFixedThreadPool(8, r -> daemon(new Thread(r, "stub-server"))));
            server.createContext("/", this::handle);
            // The dispatcher thread inherits daemon status from the thread that starts it.
            Thread starter = daemon(new Thread(server::start));
            starter.start();
            starter.join();
        } catch (Exception e) {
            throw new IllegalStateException("stub server could not start on 127.0.0.1:443 with " + store, e);
        }
    }

    /** The one server of this process, started (daemon threads) on first call. */
    public static synchronized StubServer get() {
        if (instance == null) instance = new StubServer();
        return instance;
    }

    /** Forgets all data, records, kept ids, forced statuses, dropped paths and the delay. */
    public synchronized void reset() {
        recorded.clear(); images.clear(); deviceUsers.clear(); cookieUsers.clear(); members.clear(); campaigns.clear();
        eventCampaigns.clear(); statuses.clear(); dropped.clear();
        introList = new JsonArray(); versions = new JsonArray();
        introListSet = introEmptyReply = false; maintenance = agreeds = goods = null; userCount = 0; delayMs = 0;
    }

    // ---- data a test or run gives ----

    /** The URL the intro list gives for an image: https://m.shop.example/app/images/{name}. */
    public static String imageUrl(String name) { return "https://" + SHOP + "/app/images/" + name; }

    /** Adds an image to /app/intro's appItrList (shown from {@code from} to {@code to}) and serves its bytes at {@link #imageUrl}. */
    public synchronized void addIntroImage(String name, byte[] bytes, LocalDateTime from, LocalDateTime to) {
        introList.add(obj("appItrStDt", fmt("yyyyMMdd", from), "appItrStHh", fmt("HH", from), "appItrStMi", fmt("mm", from),
                "appItrEdDt", fmt("yyyyMMdd", to), "appItrEdHh", fmt("HH", to), "appItrEdMi", fmt("mm", to),
                "cmmFleAttPath", imageUrl(name)));
        images.put(name, bytes.clone());
        introListSet = true;
    }

    /** Makes /app/intro answer an empty list: {"appItrList":[]} (unless images are added). */
    public synchronized void setIntroEmptyList() { introListSet = true; }

    /** Makes /app/intro answer 200 with an empty body. */
    public synchronized void setIntroEmptyReply() { introEmptyReply = true; }

    /** Adds an entry to /app/version's appVersionList (the query is recorded but not used to filter). */
    public synchronized void addVersion(String appVersion, String appVerUpdMethod) {
        versions.add(obj("appVersion", appVersion, "appVerUpdMethod", appVerUpdMethod));
    }

    /** Sets the maintenance file (dates as yyyy-MM-dd, times as HH:mm, as PMInfo parses them). */
    public synchronized void setMaintenance(boolean activity, LocalDateTime from, LocalDateTime to, String title, String message) {
        maintenance = obj("fromDate", fmt("yyyy-MM-dd", from), "startTime", fmt("HH:mm", from),
                "endDate", fmt("yyyy-MM-dd", to), "endTime", fmt("HH:mm", to), "title", title, "message", message);
        maintenance.addProperty("activity", activity);
    }

    /** Makes the maintenance file request fail at the transport level (connection closed, no response). */
    public void failMaintenance() { dropConnection(PM_PATH); }

    /**
     * Sets up a popup campaign: /api/campaign answers it for body campaignKey == {@code campaignKey}, and
     * /api/event answers it for each given body actionCd. {@code inAppMessage} is a JSON string, a JsonElement,
     * or any object Gson serializes (e.g. an InAppMessage or a Map).
     */
    public synchronized void addCampaign(String campaignKey, String msgType, Object inAppMessage, String... actionCds) {
        JsonObject c = obj("campaignKey", campaignKey, "msgType", msgType);
        c.add("inAppMessage", tree(inAppMessage));
        campaigns.put(campaignKey, c);
        for (String a : actionCds) eventCampaigns.put(a, campaignKey);
    }

    /** Sets /api/agreeds's reply {"agreeds": agreeds} (JSON string, JsonElement or any Gson-serializable object). */
    public synchronized void setAgreeds(Object agreeds) { this.agreeds = tree(agreeds).getAsJsonObject(); }

    /** Sets /api/recommend/goods's reply {"status":status,"recommendCampaignMsg":[{"algorithmCd":..,"goodsList":goods}]}. */
    public synchronized void setRecommendGoods(int status, String algorithmCd, List<?> goodsList) {
        JsonObject msg = obj("algorithmCd", algorithmCd);
        msg.add("goodsList", tree(goodsList));
        goods = new JsonObject();
        goods.addProperty("status", status);
        goods.add("recommendCampaignMsg", new JsonArray());
        goods.getAsJsonArray("recommendCampaignMsg").add(msg);
    }

    /** Makes every request to {@code path} (any host) answer {@code status} with an empty body. */
    public synchronized void setStatus(String path, int status) { statuses.put(path, status); }

    /** Makes every request to {@code path} (any host) end with the connection closed and no response. */
    public synchronized void dropConnection(String path) { dropped.add(path); }

    /** Delays every reply by {@code ms} milliseconds (0 = none). */
    public synchronized void setDelay(long ms) { delayMs = ms; }

    // ---- what the server got and kept ----

    /** All requests received so far, oldest first. */
    public synchronized List<Recorded> requests() { return new ArrayList<>(recorded); }

    /** Requests received so far whose path (without query) equals {@code path}, oldest first. */
    public synchronized List<Recorded> requests(String path) {
        List<Recorded> out = new ArrayList<>();
        for (Recorded r : recorded) if (r.path().equals(path)) out.add(r);
        return out;
    }

    /** Waits for the first request to {@code path}; throws AssertionError after {@code timeoutMs}. */
    public Recorded await(String path, long timeoutMs) { return await(path, 1, timeoutMs); }

    /** Waits for the n-th (1-based) request to {@code path}; throws AssertionError after {@code timeoutMs}. */
    public synchronized Recorded await(String path, int n, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        try {
            for (List<Recorded> got = requests(path); ; got = requests(path)) {
                if (got.size() >= n) return got.get(n - 1);
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) break;
                wait(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        throw new AssertionError("no request #" + n + " to " + path + " within " + timeoutMs + " ms; got "
                + recorded.stream().map(r -> r.method() + " " + r.host() + r.path()).toList());
    }

    /** The user id /api/user/id assigned to this appData.deviceId, or null. */
    public synchronized String userIdOf(String deviceId) { return deviceUsers.get(deviceId); }

    /** The user id /api/user/webcookie mapped this webCookieId to, or null. */
    public synchronized String cookieUser(String webCookieId) { return cookieUsers.get(webCookieId); }

    /** What /api/member/action kept for this userId, or null. */
    public synchronized MemberAction memberAction(String userId) { return members.get(userId); }

    // ---- serving ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Recorded req = new Recorded(ex.getRequestMethod(), host, path, ex.getRequestURI().getRawQuery(), body);
            long delay;
            synchronized (this) {
                recorded.add(req);
                notifyAll();
                delay = delayMs;
            }
            if (delay > 0) Thread.sleep(delay);
            Reply reply;
            synchronized (this) {
                if (dropped.contains(path)) return; // closing without headers drops the connection
                Integer status = statuses.get(path);
                reply = status != null ? new Reply(status, null, NONE) : route(req);
            }
            if (reply == null) reply = new Reply(404, null, NONE);
            if (reply.type() != null) ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            if (reply.body().length > 0) ex.getResponseBody().write(reply.body());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            ex.close();
        }
    }

    private Reply route(Recorded req) {
        boolean get = req.method().equals("GET");
        String path = req.path();
        switch (req.host()) {
            case SHOP:
                if (get && path.equals("/app/intro")) {
                    if (introEmptyReply) return new Reply(200, JSON, NONE);
                    return introListSet ? json("appItrList", introList) : null;
                }
                if (get && path.startsWith("/app/images/")) {
                    byte[] b = images.get(path.substring("/app/images/".length()));
                    String type = URLConnection.guessContentTypeFromName(path);
                    return b == null ? null : new Reply(200, type != null ? type : "application/octet-stream", b);
                }
                if (get && path.equals("/app/version") && !versions.isEmpty()) return json("appVersionList", versions);
                return null;
            case DOWNLOAD:
                return get && path.equals(PM_PATH) && maintenance != null ? reply(maintenance) : null;
            case API:
                return req.method().equals("POST") ? api(path, req.json() != null ? req.json() : new JsonObject()) : null;
            default:
                return null;
        }
    }

    private Reply api(String path, JsonObject in) {
        switch (path) {
            case "/api/user/id": {
                JsonElement app = in.get("appData");
                String device = app != null && app.isJsonObject() ? str(app.getAsJsonObject(), "deviceId") : null;
                String id = device == null ? newUserId() : deviceUsers.computeIfAbsent(device, d -> newUserId());
                return reply(obj("userId", id));
            }
            case "/api/user/webcookie": {
                String cookie = str(in, "webCookieId"), sent = str(in, "userId");
                if (cookie == null) return reply(obj("resultCode", "fail"));
                return reply(obj("resultCode", "success",
                        "userId", cookieUsers.computeIfAbsent(cookie, c -> sent != null ? sent : newUserId())));
            }
            case "/api/member/action": {
                String user = str(in, "userId");
                JsonElement md = in.get("memberData");
                MemberAction prev = members.get(user);
                String data = md != null && !md.isJsonNull() ? md.toString() : prev != null ? prev.memberData() : null;
                members.put(user, new MemberAction(str(in, "actionCd"), data));
                return reply(obj("resultCode", "success"));
            }
            case "/api/event":
                return campaignReply(eventCampaigns.get(str(in, "actionCd")));
            case "/api/campaign":
                return campaignReply(str(in, "campaignKey"));
            case "/api/report/shown":
            case "/api/report/click":
                return new Reply(200, null, NONE);
            case "/api/agreeds":
                return agreeds == null ? null : json("agreeds", agreeds);
            case "/api/recommend/goods":
                return goods == null ? null : reply(goods);
            default:
                return null;
        }
    }

    private Reply campaignReply(String campaignKey) {
        JsonObject msg = new JsonObject(), c = campaignKey == null ? null : campaigns.get(campaignKey);
        if (c != null) msg.add("popupLayerCampaign", new JsonArray());
        if (c != null) msg.getAsJsonArray("popupLayerCampaign").add(c);
        return json("campaignMsg", msg);
    }

    private static Thread daemon(Thread t) {
        t.setDaemon(true);
        return t;
    }

    private String newUserId() {
        return "stub-user-" + (++userCount);
    }

    private static String fmt(String pattern, LocalDateTime t) {
        return DateTimeFormatter.ofPattern(pattern).format(t);
    }

    private static JsonObject obj(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1]);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private JsonElement tree(Object o) {
        if (o instanceof JsonElement e) return e;
        if (o instanceof String s) return JsonParser.parseString(s);
        return gson.toJsonTree(o);
    }

    private Reply json(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return reply(o);
    }

    private Reply reply(JsonObject o) {
        return new Reply(200, JSON, gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }
}
