/*
 * Stand-in for the chef app's backend API (https://api.example, every endpoint of
 * app.network.api.ChefApiService, and the chats of service.ChatSocketManager), for the S3 buckets
 * the app's chat media go to (https://s3-eu-west-1.amazonaws.com, service.S3MediaUploader) and for
 * the Slack incoming webhook on hooks.slack.com that the app posts alerts to. The real servers
 * cannot be had here, so this small in-process HTTPS server takes their place for tests and for a
 * person trying the app: its answers are computed from in-memory state seeded from stubs/api/seed.json.
 *
 * It listens on port 443 of the address the hosts file gives api.example (127.0.0.1) with the key store named by -Dstub.keystore (default target/stub.p12,
 * password -Dstub.keystore.password, default changeit). The app's JVM reaches it through
 * -Djdk.net.hosts.file=stubs/api/hosts and that key store as its trust store.
 *
 * The app's chats (Bearer session; a chat is "order-{orderId}" or "support-{chefPkid}"):
 *   POST /api/v1/chats/orders/{orderId}/join  JoinChatModel {conversationId, messages (newest first)} + version
 *   POST /api/v1/chats/support/join           JoinSupportResponseModel {_id, messages} + version
 *   POST /api/v1/chats/{chatId}/messages      a MessageModel the chef sends; answers it as stored (_id, createdAt)
 *   GET  /api/v1/chats/{chatId}/messages[?before=createdAt]  LoadMoreMessageModel {convId, before, data}: 20 older ones
 *   GET  /api/v1/chats/{chatId}/events?since=version  long poll (up to 20 s): {version, typing, messages from the other party}
 *   GET  /api/v1/... and /api/v3/...: see ChefApiService; GET /api/v3/pushFeedback/{pkid} is the address a
 *   CHECK_PUSH_FEEDBACK push names (feedbackUrl "/api/v3/pushFeedback").
 *   GET  /api/v3/orders?createdAt={"$gte","$lte"}&getPdf=true  the orders export the download manager fetches:
 *   a PDF of the store's orders in that range (id, date, customer, total)
 * S3 (host s3-eu-west-1.amazonaws.com): PUT /{bucket}/{key} (Bearer session) stores the body, GET serves it back.
 *
 * The other parties' side (customer, delivery, SMS gateway, Slack, release manager, support) is under /stub:
 *   POST /stub/orders                 place an order (JSON, see Backend.placeOrder); answers the OrderModel
 *   POST /stub/orders/{id}/{event}    outForDelivery | delivered | cancelled | expired (optional JSON body)
 *   POST /stub/version                {"vercode": 94, "vercodeOptional": 0}
 *   GET  /stub/otp[?mobile=...]       the last code texted to that number (or all of them)
 *   GET  /stub/slack                  what was posted to the webhook
 *   GET  /stub/events[?orderId=...]   the recordStatus events the app sent
 *   GET  /stub/chats/{key}            a chat's messages, oldest first; key: an order id, "support" (the first
 *                                     chef's support chat), "support-{pkid}" or a chat id
 *   POST /stub/chats/{key}/messages   {"body": "...", "media": "0"} from the customer (order chat) or support;
 *                                     an open chat screen receives it through its poll
 *   POST /stub/chats/{key}/typing     {"typing": true|false} the same party is (no longer) typing
 *   GET  /stub/uploads                what the app put into the S3 buckets: [{path, type, size}]
 *   GET  /stub/users/{pkid}           a chef as the server holds it (lastSeenAt, lastPingedAt, pushFeedbackAt, ...)
 *   POST /stub/reset                  back to the seed
 */
package stubs.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiStandIn {
    static final String S3_HOST = "s3-eu-west-1.amazonaws.com";
    private static ApiStandIn running;

    private final Backend backend = new Backend(System.getProperty("stub.seed", "stubs/api/seed.json"));
    private HttpsServer server;
    private ExecutorService pool;

    private ApiStandIn() {
    }

    /** Starts the server once; later calls return the running instance. */
    public static synchronized ApiStandIn start() {
        if (running == null) {
            ApiStandIn s = new ApiStandIn();
            s.listen();
            running = s;
        }
        return running;
    }

    /** Back to the seed (sessions, codes, orders, recorded posts and events are dropped). */
    public static void reset() { start().backend.reset(); }

    // ---- the /stub side as static helpers (each starts the server if needed)

    /** Places an order as a customer would (same JSON as POST /stub/orders); returns the OrderModel JSON. */
    public static JsonObject placeOrder(String json) {
        Backend b = start().backend;
        return b.fullOrder(b.placeOrder(JsonParser.parseString(json).getAsJsonObject()));
    }

    /** outForDelivery, delivered, cancelled or expired, as the delivery side would. */
    public static JsonObject moveOrder(String orderId, String event) {
        Backend b = start().backend;
        return b.fullOrder(b.deliveryEvent(orderId, event, new JsonObject()));
    }

    /** Adds a dish to a store's menu, as its menu manager would (Product fields as in seed.json). */
    public static JsonObject addProduct(String json) { return start().backend.addProduct(JsonParser.parseString(json).getAsJsonObject()); }

    public static void setAppVersion(int vercode, int vercodeOptional) {
        JsonObject v = new JsonObject();
        v.addProperty("vercode", vercode);
        v.addProperty("vercodeOptional", vercodeOptional);
        start().backend.setVersion(v);
    }

    /** The last code texted to a number, in any spelling ("+966501234567", "00966501234567"). */
    public static String otpFor(String mobile) { return Backend.str(start().backend.otp(mobile), "code"); }

    public static List<JsonElement> slackMessages() { return toList(start().backend.slack()); }

    public static List<JsonElement> statusEvents() { return toList(start().backend.events(null)); }

    /** A text message to a chat (an order id or "support"), from the customer or support (same as POST /stub/chats/{key}/messages). */
    public static JsonObject postChatMessage(String orderIdOrSupport, String text) { return postChatMessage(orderIdOrSupport, text, "0"); }

    /** A message of a media type ("0" text, "1" voice, "2" photo, "3" location) whose body is the text or the media's key. */
    public static JsonObject postChatMessage(String orderIdOrSupport, String body, String media) {
        return start().backend.otherPartyMessage(orderIdOrSupport, Backend.obj("body", body, "media", media));
    }

    /** A photo from the customer or support: stored in the picture bucket under key and sent as an image message (media "2"). */
    public static JsonObject postChatImage(String orderIdOrSupport, String key, byte[] image) {
        start().backend.putUpload("/examplepicturebucket/" + key, image, "image/png");
        return postChatMessage(orderIdOrSupport, key, "2");
    }

    /** The customer or support starts (true) or stops typing in a chat. */
    public static void chatTyping(String orderIdOrSupport, boolean typing) { start().backend.typing(orderIdOrSupport, typing); }

    /** A chat's messages, oldest first (also the chef's, with body, media, from, createdAt). */
    public static List<JsonElement> chatMessages(String orderIdOrSupport) { return toList(start().backend.chatMessages(orderIdOrSupport)); }

    /** What the app uploaded at a message body's key, e.g. uploaded("exampleaudiomsgbucket", key). */
    public static byte[] uploaded(String bucket, String key) { return start().backend.upload("/" + bucket + "/" + key).data.clone(); }

    /** A chef as the server holds it (status, lastSeenAt, lastPingedAt, pushFeedbackAt, ...). */
    public static JsonObject user(long pkid) { return start().backend.userView(pkid); }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("API stand-in on https://127.0.0.1:443 (api.example, hooks.slack.com); chef mobile +966 501234567; "
                + "POST /api/v1/sms/sendotp then GET /stub/otp?mobile=966501234567");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void listen() {
        String path = System.getProperty("stub.keystore", "target/stub.p12");
        char[] password = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(path)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (Exception e) {
            throw new IllegalStateException("cannot serve HTTPS on 127.0.0.1:443 with key store " + path
                    + " (make it with keytool -genkeypair -alias api -keyalg RSA -dname CN=api.example"
                    + " -ext SAN=dns:api.example,dns:hooks.slack.com,dns:" + S3_HOST + " -keystore " + path
                    + " -storetype PKCS12 -storepass changeit -keypass changeit -validity 3650; port 443 needs root)", e);
        }
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object answer;
        String type = "application/json; charset=utf-8";
        try {
            Req r = new Req(ex);
            if (String.valueOf(ex.getRequestHeaders().getFirst("Host")).startsWith("hooks.slack.com")) {
                if (!r.at("POST", "/services/**")) throw new Backend.Fail(404, Backend.NOT_FOUND, "no_service");
                backend.slackPost(r.path, r.raw);
                answer = "ok";
                type = "text/plain; charset=utf-8";
            } else if (r.s3) {
                if (r.at("PUT", "/*/**")) {
                    // Uploads are checked against the app's Bearer session through backend.auth.
                    // Amazon S3 itself authorises a PUT by AWS signature, in a header or a
                    // presigned URL, not by a bearer token.
                    backend.auth(r.auth);
                    backend.putUpload(r.path, r.bytes, ex.getRequestHeaders().getFirst("Content-Type"));
                    // Answered with an empty 200 body and no ETag header, whereas S3 returns the
                    // stored object's ETag on a successful PUT.
                    answer = new byte[0];
                } else if (r.at("GET", "/*/**")) {
                    Backend.Upload u = backend.upload(r.path);
                    answer = u.data;
                    type = u.type;
                } else throw new Backend.Fail(405, Backend.BAD_REQUEST, "MethodNotAllowed");
            } else if (r.at("GET", "/api/v3/orders") && isTrue(r.query.get("getPdf"))) {
                answer = backend.ordersPdf(backend.auth(r.auth), r.query);
                type = "application/pdf";
            } else if (r.path.startsWith("/stub/")) {
                answer = stub(r);
            } else {
                answer = api(r);
            }
        } catch (Backend.Fail f) {
            code = f.http;
            // Errors from every host, S3 and the Slack webhook included, come back as this JSON
            // object; Amazon S3 answers errors with an XML Error document instead.
            answer = Backend.obj("status", "failure", "reason", f.reason, "errorCode", f.reason, "clientMessage", f.getMessage());
        } catch (RuntimeException e) { // malformed numbers, JSON and the like
            code = 400;
            answer = Backend.obj("status", "failure", "reason", Backend.BAD_REQUEST, "errorCode", Backend.BAD_REQUEST, "clientMessage", String.valueOf(e));
        }
        byte[] out = answer instanceof byte[] ? (byte[]) answer
                : (answer instanceof String ? (String) answer : Backend.GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The ChefApiService endpoints. */
    private Object api(Req r) {
        Backend b = backend;
        if (r.at("POST", "/api/v1/sms/sendotp")) return b.sendOtp(r.f("to"));
        if (r.at("POST", "/api/v1/verifyotp")) return b.verifyOtp(r.body, r.auth);
        if (r.at("GET", "/api/v1/appversion/*")) { if (!"Bearer null".equals(r.auth)) b.auth(r.auth); return b.version(); } // a stored session must be live
        if (r.at("GET", "/api/v1/utils/servicemode")) return b.serviceMode();

        Backend.User u = b.auth(r.auth);
        if (r.at("POST", "/api/v1/logout")) return b.logout(r.auth, r.f("sessionId"));
        if (r.at("GET", "/api/v3/cancelReasons")) return b.cancelReasons();
        if (r.at("POST", "/api/v1/user/edit/*")) return b.setStatus(mine(u, r), r.f("status"));
        if (r.at("PATCH", "/api/v3/users/*/profile")) return b.updateProfile(mine(u, r), r.body);
        if (r.at("GET", "/api/v3/users/*/chefProfile")) return b.chefProfile(mine(u, r), r.query);
        if (r.at("PATCH", "/api/v3/users/*/lastSeen")) return b.lastSeen(mine(u, r));
        if (r.at("PATCH", "/api/v1/customer/*/device")) return b.device(mine(u, r), r.f("deviceId"));
        if (r.at("GET", "/api/v1/user/mobile/*")) return b.ramadan(mine(u, r));
        if (r.at("GET", "/api/v3/config/user/*/ping")) return b.ping(mine(u, r));
        if (r.at("GET", "/api/v3/config/user/*/LOG")) return b.logConfig(mine(u, r));
        if (r.at("GET", "/api/v3/pushFeedback/*")) return b.pushFeedback(mine(u, r));

        if (r.at("GET", "/api/v3/foods")) return b.foods(u, r.query);
        if (r.at("GET", "/api/v3/foods/*")) return b.productById(r.p(0));
        if (r.at("PATCH", "/api/v3/foods/*")) return b.setAvailable(r.p(0), r.f("isAvailable"));
        if (r.at("PATCH", "/api/v3/foods/*/toggleoptions/*")) return b.toggleOption(r.p(0), r.p(1), r.f("valueId"), r.query.get("action"));

        if (r.at("GET", "/api/v3/orders/counts")) return b.counts(u, r.query);
        if (r.at("GET", "/api/v3/orders")) return b.listOrders(u, r.query);
        if (r.at("GET", "/api/v3/orders/*")) return b.orderById(u, r.p(0));
        if (r.at("POST", "/api/v3/orders")) {
            String event = String.valueOf(r.query.get("event"));
            mine(u, r.f("pkid"));
            if (event.equals("restaurentAccept"))
                return b.accept(u, r.f("orderId"), isTrue(r.f("isAccept")), r.f("reason"), r.f("cancellationText"));
            if (event.equals("restaurentEvents")) return b.restaurantEvent(u, r.f("orderId"), r.f("eventAlias"));
            throw new Backend.Fail(400, Backend.BAD_REQUEST, "Unknown event " + event);
        }
        if (r.at("POST", "/api/v3/orders/*") && "postDelivery".equals(r.query.get("event"))) return b.rate(u, r.p(0), r.body);
        if (r.at("PATCH", "/api/v3/orders/*/recordStatus")) return b.recordStatus(r.p(0), r.body);
        if (r.at("PUT", "/api/v3/orders/*/*")) return b.editLine(u, r.p(0), r.p(1), null, r.body);
        if (r.at("PATCH", "/api/v3/orders/*/*/*")) return b.editLine(u, r.p(0), r.p(1), r.p(2), r.body);
        if (r.at("DELETE", "/api/v3/orders/*/*/*")) return b.editLine(u, r.p(0), r.p(1), r.p(2), null);

        if (r.at("POST", "/api/v1/chats/orders/*/join")) return b.joinOrderChat(u, r.p(0));
        if (r.at("POST", "/api/v1/chats/support/join")) return b.joinSupport(u);
        if (r.at("POST", "/api/v1/chats/*/messages")) return b.sendChat(u, r.p(0), r.body);
        if (r.at("GET", "/api/v1/chats/*/messages")) return b.chatPage(u, r.p(0), r.query.get("before"));
        if (r.at("GET", "/api/v1/chats/*/events")) return b.chatEvents(u, r.p(0), Long.parseLong(r.query.getOrDefault("since", "0")));
        throw new Backend.Fail(404, Backend.NOT_FOUND, "No endpoint " + r.method + " " + r.path);
    }

    /** The other parties' side. */
    private Object stub(Req r) {
        Backend b = backend;
        if (r.at("POST", "/stub/orders")) return b.fullOrder(b.placeOrder(r.body));
        if (r.at("POST", "/stub/orders/*/*")) return b.fullOrder(b.deliveryEvent(r.p(0), r.p(1), r.body));
        if (r.at("POST", "/stub/version") || r.at("PUT", "/stub/version")) return b.setVersion(r.body);
        if (r.at("GET", "/stub/otp")) return b.otp(r.query.get("mobile"));
        if (r.at("GET", "/stub/slack")) return b.slack();
        if (r.at("GET", "/stub/events")) return b.events(r.query.get("orderId"));
        if (r.at("GET", "/stub/chats/*")) return b.chatMessages(r.p(0));
        if (r.at("POST", "/stub/chats/*/messages")) return b.otherPartyMessage(r.p(0), r.body);
        if (r.at("POST", "/stub/chats/*/typing")) return b.typing(r.p(0), isTrue(r.f("typing")));
        if (r.at("GET", "/stub/uploads")) return b.uploads();
        if (r.at("GET", "/stub/users/*")) return b.userView(Long.parseLong(r.p(0)));
        if (r.at("POST", "/stub/reset")) {
            b.reset();
            return Backend.obj("status", "success");
        }
        throw new Backend.Fail(404, Backend.NOT_FOUND, "No endpoint " + r.method + " " + r.path);
    }

    /** The user named by the first path wildcard must be the caller. */
    private static Backend.User mine(Backend.User u, Req r) { return mine(u, r.p(0)); }

    private static Backend.User mine(Backend.User u, String pkid) {
        Backend.own(u, pkid);
        return u;
    }

    private static boolean isTrue(String s) { return "1".equals(s) || "true".equalsIgnoreCase(s); }

    private static List<JsonElement> toList(Iterable<JsonElement> a) {
        List<JsonElement> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e);
        return l;
    }

    /** One request: method, decoded path, query, body (JSON or form fields, as a JSON object; for S3 only the bytes), Authorization. */
    private static final class Req {
        final String method, path, auth, raw;
        final Map<String, String> query;
        final JsonObject body;
        final boolean s3;
        final byte[] bytes;
        private List<String> params = new ArrayList<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            String p = ex.getRequestURI().getPath();
            path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            auth = ex.getRequestHeaders().getFirst("Authorization");
            query = form(ex.getRequestURI().getRawQuery());
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
            }
            bytes = buf.toByteArray();
            raw = new String(bytes, StandardCharsets.UTF_8);
            s3 = String.valueOf(ex.getRequestHeaders().getFirst("Host")).startsWith(S3_HOST);
            // The app labels every body application/json, form bodies included, so look at the body itself.
            String t = raw.trim();
            if (s3) body = new JsonObject();
            else if (t.startsWith("{")) body = JsonParser.parseString(t).getAsJsonObject();
            else {
                body = new JsonObject();
                for (Map.Entry<String, String> e : form(t).entrySet()) body.addProperty(e.getKey(), e.getValue());
            }
        }

        /** Matches a pattern whose "*" segments match any one segment and a final "**" the rest; read them with p(i). */
        boolean at(String m, String pattern) {
            if (!m.equals(method)) return false;
            String[] want = pattern.split("/"), got = path.split("/");
            boolean rest = pattern.endsWith("/**");
            if (rest ? got.length < want.length : got.length != want.length) return false;
            List<String> caught = new ArrayList<>();
            for (int i = 0; i < want.length; i++) {
                if (want[i].equals("*") || want[i].equals("**")) caught.add(got[i]);
                else if (!want[i].equals(got[i])) return false;
            }
            params = caught;
            return true;
        }

        String p(int i) { return params.get(i); }

        String f(String key) { return Backend.str(body, key); }

        private static Map<String, String> form(String s) {
            Map<String, String> m = new LinkedHashMap<>();
            if (s == null || s.isEmpty()) return m;
            try {
                for (String pair : s.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    m.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return m;
        }
    }
}
