package stubs.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in's in-memory state (store, products, chef users, sessions, orders, settings) and the
 * rules the endpoints apply to it. Every public method is synchronized on the instance.
 */
final class Backend {
    static final Gson GSON = new Gson();

    /** Reason codes. SESSION_EXPIRED is one of the three the app turns into its session-expired dialog. */
    static final String SESSION_EXPIRED = "1020", WRONG_OTP = "1001", UNKNOWN_MOBILE = "1002",
            ORDER_NOT_NEW = "2801", NOT_ALLOWED = "2802", NOT_FOUND = "404", BAD_REQUEST = "400", FORBIDDEN = "403";

    /** A failure answered as an error body {status, reason, errorCode, clientMessage}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int http;
        final String reason;

        Fail(int http, String reason, String message) {
            super(message);
            this.http = http;
            this.reason = reason;
        }
    }

    // ---- state shapes (Gson reads them from seed.json; field names are the app's JSON names) ----
    static final class Value { String _id, value, arValue; double price; boolean isDisabled; }
    static final class Option { String _id, option, arOption; boolean isMandatory, isMulti; List<Value> values = new ArrayList<>(); }
    static final class Product {
        String _id, storeCode, name, arName, prodDescription, arProdDescription, url;
        int productId, maxQuantity;
        double cost, originalCost;
        boolean isAvailable;
        List<Option> options = new ArrayList<>();
        JsonObject meals;
    }
    static final class Store { String _id, name, arName, displayName, displayArName, address, type, subType; int storeId; List<Double> loc; }
    static final class User {
        long pkid;
        String mobile, countryCode, name, email, username, lang, subType, status, storeCode, deviceId, lastSeenAt, lastPingedAt, pushFeedbackAt;
        boolean isAutoPrint;
        JsonObject ramdanTiming;
    }
    static final class Driver { long pkid; String name, mobile, countryCode; }
    static final class Line { String item; int quantity; double cost, originalCost; String productNote; JsonArray options; JsonElement meal; }
    static final class Order {
        String _id, storeCode, userPkid, userName, userMobile, userCCode, toAddr, payType, orderStatus, productStatus;
        String createdAt, updatedAt, confirmedAt, storeAckAt, readyAt, pickedUpAt, outForDeliveryAt, deliveredAt, cancelledAt;
        String cancelledBy, cancelReason, cancellationText;
        long chefPkid;
        Driver driver;
        List<Double> toLoc;
        JsonObject ratings;
        List<Line> lines = new ArrayList<>();
    }
    static final class Session { String token, sessionId; long pkid; }
    /** An order's chat (chef and customer) or a chef's support chat; version counts its messages and typing changes. */
    static final class Chat { String _id, orderId; long chefPkid, version, lastMillis; boolean typing; final List<JsonObject> messages = new ArrayList<>(); }
    /** A file the app put into an S3 bucket. */
    static final class Upload {
        final byte[] data;
        final String type;

        Upload(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }
    static final class Seed {
        List<Store> stores;
        List<Product> products;
        List<User> users;
        List<Driver> drivers;
        JsonArray cancelReasons, orders;
        JsonObject version, serviceMode, ping, logConfig;
    }

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final List<String> COUNT_KEYS = Arrays.asList("PEN", "DACC", "CHEF_ACC", "CAN", "CHEF_OFD", "CHEF_DELIVERED", "CHEF_REJECTED", "CHEF_ALL", "EXP");
    private final SecureRandom random = new SecureRandom();
    private final String seedPath;
    private Seed seed;
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, String> pendingCodes = new LinkedHashMap<>(), sentCodes = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<JsonObject> statusEvents = new ArrayList<>(), slackPosts = new ArrayList<>();
    private final Map<String, Chat> chats = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private static final int CHAT_PAGE = 20;
    private static final long CHAT_HOLD_MILLIS = 20_000L;
    private Long clock; // set only while the seed orders are replayed

    Backend(String seedPath) {
        this.seedPath = seedPath;
        reset();
    }

    /** Drops all state and loads seed.json again; seed orders are replayed through the lifecycle. */
    synchronized void reset() {
        try (Reader r = new InputStreamReader(new FileInputStream(seedPath), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(r, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed " + seedPath + " (set -Dstub.seed=...)", e);
        }
        sessions.clear(); pendingCodes.clear(); sentCodes.clear(); orders.clear(); statusEvents.clear(); slackPosts.clear();
        chats.clear(); uploads.clear();
        notifyAll(); // waiting chat polls answer at once
        for (JsonElement e : seed.orders) {
            JsonObject o = e.getAsJsonObject();
            Order order = placeOrder(o); // placed ageMinutes ago
            long t = Instant.parse(order.createdAt).toEpochMilli();
            for (JsonElement step : o.getAsJsonArray("steps")) {
                clock = t += 4 * 60_000L;
                String s = step.getAsString();
                if (s.equals("accept") || s.equals("decline"))
                    accept(user(order.chefPkid), order._id, s.equals("accept"), str(o, "reason"), str(o, "cancellationText"));
                else if (s.equals("ready")) restaurantEvent(user(order.chefPkid), order._id, "RDY");
                else deliveryEvent(order._id, s, new JsonObject());
            }
            clock = null;
        }
    }

    // ---------------------------------------------------------------- sessions and OTP login

    synchronized User auth(String authorization) {
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
        Session s = sessions.get(token);
        if (s == null) throw new Fail(401, SESSION_EXPIRED, "Your session has expired, please log in again");
        return user(s.pkid);
    }

    /** The path {pkid} must be the caller's own. */
    static void own(User u, String pkid) {
        if (!String.valueOf(u.pkid).equals(pkid)) throw new Fail(403, FORBIDDEN, "Not your account");
    }

    synchronized JsonObject sendOtp(String to) {
        String n = number(to);
        if (userByNumber(n) == null) throw new Fail(404, UNKNOWN_MOBILE, "No chef account uses this mobile number");
        String code = String.format("%04d", random.nextInt(10000));
        pendingCodes.put(n, code);
        sentCodes.put(n, code);
        System.out.println("[stub SMS] to +" + n + ": your verification code is " + code);
        return ok(null);
    }

    /**
     * With the code sent to that number: a new session. Without a code but with a live session of the
     * same user (the app's profile re-sync after an update): that session again. Otherwise WRONG_OTP.
     */
    synchronized JsonObject verifyOtp(JsonObject body, String authorization) {
        String n = number(str(body, "countryCode") + "" + str(body, "mobile"));
        User u = userByNumber(n);
        String otp = str(body, "otp");
        Session s = null;
        if (u != null && otp != null && !otp.isEmpty()) {
            if (otp.equals(pendingCodes.get(n))) {
                pendingCodes.remove(n);
                s = new Session();
                s.token = hex(24);
                s.sessionId = hex(12);
                s.pkid = u.pkid;
                sessions.put(s.token, s);
            }
        } else if (u != null && authorization != null && authorization.startsWith("Bearer ")) {
            Session live = sessions.get(authorization.substring(7).trim());
            if (live != null && live.pkid == u.pkid) s = live;
        }
        if (s == null) throw new Fail(400, WRONG_OTP, "The verification code is not valid");
        if (str(body, "lang") != null) u.lang = str(body, "lang");
        if (str(body, "deviceId") != null) u.deviceId = str(body, "deviceId");
        return ok(profile(u, s));
    }

    synchronized JsonObject logout(String authorization, String sessionId) {
        Session s = sessions.remove(authorization.substring(7).trim());
        sessions.values().removeIf(x -> x.pkid == s.pkid && x.sessionId.equals(sessionId));
        return ok(null);
    }

    private JsonObject profile(User u, Session s) {
        Store st = store(u.storeCode);
        return obj("pkid", u.pkid, "token", s.token, "sessionId", s.sessionId, "mobile", u.mobile, "countryCode", u.countryCode,
                "name", u.name, "email", u.email, "username", u.username, "lang", u.lang, "subType", u.subType, "status", u.status,
                "isAutoPrint", u.isAutoPrint, "isActivated", true, "notifySms", true, "notifyEmail", false,
                "restaurantCode", obj("_id", st._id, "name", st.name, "arName", st.arName));
    }

    // ---------------------------------------------------------------- chef profile and settings

    synchronized JsonObject setStatus(User u, String status) {
        if (!Arrays.asList("ON", "OFF", "BUSY").contains(status)) throw new Fail(400, BAD_REQUEST, "status must be ON, OFF or BUSY");
        u.status = status;
        return ok(obj("status", status));
    }

    synchronized JsonObject updateProfile(User u, JsonObject form) {
        if (str(form, "lang") != null) u.lang = str(form, "lang");
        if (str(form, "isAutoPrint") != null) u.isAutoPrint = Boolean.parseBoolean(str(form, "isAutoPrint"));
        return ok(obj("lang", u.lang, "isAutoPrint", u.isAutoPrint));
    }

    synchronized JsonObject lastSeen(User u) {
        u.lastSeenAt = now();
        return ok(obj("lastSeenAt", u.lastSeenAt));
    }

    /** A push of type CHECK_PUSH_FEEDBACK names this address; the app calling it shows the push arrived. */
    synchronized JsonObject pushFeedback(User u) {
        u.pushFeedbackAt = now();
        return ok(obj("pushFeedbackAt", u.pushFeedbackAt));
    }

    synchronized JsonObject userView(long pkid) { return GSON.toJsonTree(user(pkid)).getAsJsonObject(); }

    synchronized JsonObject device(User u, String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) throw new Fail(400, BAD_REQUEST, "deviceId is required");
        u.deviceId = deviceId;
        return ok(obj("deviceId", deviceId));
    }

    /** UserModel: status plus what was sold (accepted or delivered orders) in durationOfHistory. */
    synchronized JsonObject chefProfile(User u, Map<String, String> q) {
        Map<String, double[]> sold = new LinkedHashMap<>();
        for (Order o : mine(u, q)) {
            if (!o.orderStatus.equals("ACC") && !o.orderStatus.equals("FIN")) continue;
            for (Line l : o.lines) {
                double[] c = sold.computeIfAbsent(l.item, k -> new double[2]);
                c[0] += l.quantity;
                c[1] += l.cost;
            }
        }
        List<Map.Entry<String, double[]>> rows = new ArrayList<>(sold.entrySet());
        rows.sort((a, b) -> Double.compare(b.getValue()[0], a.getValue()[0]));
        JsonArray summary = new JsonArray();
        for (Map.Entry<String, double[]> e : rows) {
            Product p = product(e.getKey());
            summary.add(obj("name", p.name, "nameAr", p.arName, "isTop", summary.size() == 0,
                    "count", (int) e.getValue()[0], "cost", e.getValue()[1]));
        }
        return obj("userId", 1, "pkid", u.pkid, "status", u.status, "orderSummary", summary);
    }

    synchronized JsonObject ramadan(User u) {
        return ok(obj("name", u.name, "username", u.username, "email", u.email, "mobile", u.mobile, "countryCode", u.countryCode,
                "status", u.status, "notifySms", true, "notifyEmail", false, "savedCards", new JsonArray(), "ramdanTiming", u.ramdanTiming));
    }

    synchronized JsonObject ping(User u) {
        u.lastPingedAt = now();
        boolean online = "ON".equals(u.status) || "BUSY".equals(u.status);
        return obj("_id", "ping-" + u.pkid, "pkid", u.pkid, "status", u.status, "subType", u.subType, "type", "RES-CHEF",
                "config", obj("ping", obj("lastPingedAt", u.lastPingedAt, "isEnabled", online, "nextPingIn", seed.ping.get("nextPingIn"))));
    }

    synchronized JsonObject logConfig(User u) { return obj("pkid", String.valueOf(u.pkid), "config", obj("log", seed.logConfig)); }

    synchronized JsonObject cancelReasons() { return ok(seed.cancelReasons); }

    synchronized JsonObject serviceMode() { return seed.serviceMode.deepCopy(); }

    synchronized JsonObject version() { return ok(seed.version.deepCopy()); }

    synchronized JsonObject setVersion(JsonObject body) {
        for (String k : new String[]{"vercode", "vercodeOptional"}) if (body.has(k)) seed.version.addProperty(k, body.get(k).getAsInt());
        return seed.version.deepCopy();
    }

    // ---------------------------------------------------------------- products

    /** GET /api/v3/foods: a count (countOnly) or a page of the store's products, searchable by name. */
    synchronized JsonObject foods(User u, Map<String, String> q) {
        String storeCode = q.containsKey("storeCode") ? q.get("storeCode") : u.storeCode;
        String open = q.get("isFoodOpen"), search = q.get("searchValue");
        List<JsonElement> list = new ArrayList<>();
        for (Product p : seed.products) {
            if (!p.storeCode.equals(storeCode) || (open != null && p.isAvailable != Boolean.parseBoolean(open))) continue;
            if (search != null && !search.isEmpty() && !(contains(p.name, search) || contains(p.arName, search))) continue;
            list.add(productJson(p));
        }
        if ("true".equals(q.get("countOnly"))) return obj("status", "success", "total", list.size());
        return page(list, q);
    }

    /** A dish the store's menu manager adds (Product fields as in seed.json). */
    synchronized JsonObject addProduct(JsonObject p) {
        seed.products.add(GSON.fromJson(p, Product.class));
        return productById(str(p, "_id"));
    }

    synchronized JsonObject productById(String id) { return productJson(product(id)); }

    synchronized JsonArray setAvailable(String id, String isAvailable) {
        Product p = product(id);
        if (isAvailable != null) p.isAvailable = Boolean.parseBoolean(isAvailable);
        JsonArray a = new JsonArray();
        a.add(productJson(p));
        return a;
    }

    /** action=true disables the value, false enables it, none flips it. */
    synchronized JsonObject toggleOption(String productId, String optionId, String valueId, String action) {
        Product p = product(productId);
        for (Option o : p.options)
            if (o._id.equals(optionId))
                for (Value v : o.values)
                    if (v._id.equals(valueId)) {
                        v.isDisabled = action == null ? !v.isDisabled : Boolean.parseBoolean(action);
                        return ok(productJson(p));
                    }
        throw new Fail(404, NOT_FOUND, "No such option value");
    }

    private JsonObject productJson(Product p) {
        JsonObject j = GSON.toJsonTree(p).getAsJsonObject();
        j.add("storeId", GSON.toJsonTree(store(p.storeCode)));
        return j;
    }

    // ---------------------------------------------------------------- orders: what the customer and delivery side do

    /** {storeCode?, customerName, customerPhone, customerCCode?, toAddr?, toLoc?, payType?, orderStatus? (DACC|PEN), ageMinutes? (placed that long ago), items: [{product, quantity, values?: [valueId], note?}]} */
    synchronized Order placeOrder(JsonObject req) {
        Store st = store(req.has("storeCode") ? str(req, "storeCode") : seed.stores.get(0)._id);
        User chef = null;
        for (User u : seed.users) if (u.storeCode.equals(st._id)) { chef = u; break; }
        if (chef == null) throw new Fail(409, NOT_ALLOWED, "No chef works for store " + st._id);
        JsonArray items = req.getAsJsonArray("items");
        if (items == null || items.size() == 0 || str(req, "customerPhone") == null) throw new Fail(400, BAD_REQUEST, "items and customerPhone are required");
        Order o = new Order();
        o._id = req.has("_id") ? str(req, "_id") : newOrderId();
        o.storeCode = st._id;
        o.chefPkid = chef.pkid;
        o.userName = str(req, "customerName");
        o.userMobile = str(req, "customerPhone");
        o.userCCode = req.has("customerCCode") ? str(req, "customerCCode") : "+966";
        o.userPkid = number(o.userCCode) + o.userMobile.replaceAll("\\D", "").replaceFirst("^0+", "");
        o.toAddr = str(req, "toAddr");
        o.toLoc = req.has("toLoc") ? doubles(req.getAsJsonArray("toLoc")) : null;
        o.payType = req.has("payType") ? str(req, "payType") : "CASH";
        o.orderStatus = "PEN".equals(str(req, "orderStatus")) ? "PEN" : "DACC";
        o.createdAt = o.updatedAt = o.confirmedAt = req.has("ageMinutes")
                ? ISO.format(Instant.ofEpochMilli(System.currentTimeMillis() - req.get("ageMinutes").getAsLong() * 60_000L)) : now();
        for (JsonElement e : items) o.lines.add(customerLine(e.getAsJsonObject()));
        orders.put(o._id, o);
        return o;
    }

    private Line customerLine(JsonObject it) {
        Product p = product(str(it, "product"));
        if (!p.isAvailable) throw new Fail(409, NOT_ALLOWED, p.name + " is not available");
        List<String> chosen = new ArrayList<>();
        if (it.has("values")) for (JsonElement v : it.getAsJsonArray("values")) chosen.add(v.getAsString());
        Line l = new Line();
        l.item = p._id;
        l.quantity = it.has("quantity") ? it.get("quantity").getAsInt() : 1;
        l.productNote = it.has("note") ? str(it, "note") : "";
        l.options = new JsonArray();
        double extra = 0;
        for (Option o : p.options) {
            JsonArray picked = new JsonArray();
            for (Value v : o.values) {
                if (!chosen.remove(v._id)) continue;
                if (v.isDisabled) throw new Fail(409, NOT_ALLOWED, v.value + " is not available");
                extra += v.price;
                picked.add(GSON.toJsonTree(v));
            }
            if (picked.size() > 0) {
                JsonObject oj = GSON.toJsonTree(o).getAsJsonObject();
                oj.add("values", picked);
                l.options.add(oj);
            }
        }
        if (!chosen.isEmpty()) throw new Fail(400, BAD_REQUEST, "Unknown option values " + chosen);
        l.cost = (p.cost + extra) * l.quantity;
        l.originalCost = (Math.max(p.cost, p.originalCost) + extra) * l.quantity;
        l.meal = JsonNull.INSTANCE;
        return l;
    }

    /** outForDelivery, delivered, cancelled, expired. The body may name the driver ({driverName, driverMobile}). */
    synchronized Order deliveryEvent(String id, String event, JsonObject body) {
        Order o = order(id);
        String s = o.orderStatus, p = o.productStatus;
        if (event.equals("outForDelivery") && s.equals("ACC") && "RDY".equals(p)) {
            Driver d = GSON.fromJson(GSON.toJson(seed.drivers.get(0)), Driver.class);
            if (body.has("driverName")) d.name = str(body, "driverName");
            if (body.has("driverMobile")) d.mobile = str(body, "driverMobile");
            o.driver = d;
            o.productStatus = "OFD";
            o.pickedUpAt = o.outForDeliveryAt = now();
        } else if (event.equals("delivered") && s.equals("ACC") && "OFD".equals(p)) {
            o.orderStatus = "FIN";
            o.deliveredAt = now();
        } else if (event.equals("cancelled") && (isNew(o) || s.equals("ACC"))) {
            cancel(o, "delivery", str(body, "reason"), str(body, "cancellationText"));
        } else if (event.equals("expired") && isNew(o)) {
            o.orderStatus = "EXP";
        } else {
            throw new Fail(409, NOT_ALLOWED, "Cannot apply " + event + " to an order in " + s + "/" + p);
        }
        o.updatedAt = now();
        return o;
    }

    // ---------------------------------------------------------------- orders: what the chef does

    synchronized JsonObject accept(User u, String id, boolean accept, String reason, String text) {
        Order o = order(u, id);
        if (!isNew(o)) throw new Fail(409, ORDER_NOT_NEW, "This order is no longer waiting for you");
        if (accept) {
            o.orderStatus = "ACC";
            o.productStatus = "PRE";
            o.storeAckAt = now();
        } else {
            if (reason != null && !reason.isEmpty() && !knownReason(reason)) throw new Fail(400, BAD_REQUEST, "Unknown cancel reason " + reason);
            cancel(o, "chef", reason, text);
            o.orderStatus = "REJ";
            o.productStatus = "DEC";
        }
        o.updatedAt = now();
        return ok(null);
    }

    synchronized JsonObject restaurantEvent(User u, String id, String alias) {
        Order o = order(u, id);
        if (!"RDY".equals(alias)) throw new Fail(400, BAD_REQUEST, "Unknown eventAlias " + alias);
        if (!o.orderStatus.equals("ACC") || !"PRE".equals(o.productStatus)) throw new Fail(409, NOT_ALLOWED, "Only a preparing order can be marked ready");
        o.productStatus = "RDY";
        o.readyAt = o.updatedAt = now();
        return ok(null);
    }

    synchronized JsonObject rate(User u, String id, JsonObject body) {
        Order o = order(u, id);
        if (!o.orderStatus.equals("FIN")) throw new Fail(409, NOT_ALLOWED, "Only a delivered order can be rated");
        if (o.ratings == null) o.ratings = new JsonObject();
        o.ratings.add("store", obj("captainRating", body.get("ratingToCaptain"), "captainComment", body.get("commentsToCaptain")));
        return ok(null);
    }

    synchronized JsonObject recordStatus(String orderId, JsonObject body) {
        statusEvents.add(obj("orderId", orderId, "event", body, "receivedAt", now()));
        return ok(null);
    }

    /** PUT (index null) adds a line; PATCH replaces the line at index (or with that product id); DELETE (form null) removes it. */
    synchronized JsonObject editLine(User u, String id, String segment, String index, JsonObject form) {
        Order o = order(u, id);
        if (!segment.equals("products")) throw new Fail(404, NOT_FOUND, "Unknown order part " + segment);
        if (!o.orderStatus.equals("ACC") && !isNew(o)) throw new Fail(409, NOT_ALLOWED, "A closed order cannot be edited");
        int at = -1;
        if (index != null) {
            for (int i = 0; i < o.lines.size(); i++) if (index.equals(String.valueOf(i)) || index.equals(o.lines.get(i).item)) at = i;
            if (at < 0) throw new Fail(404, NOT_FOUND, "No item " + index + " in order " + id);
        }
        if (form == null) {
            if (o.lines.size() < 2) throw new Fail(409, NOT_ALLOWED, "An order keeps at least one item");
            o.lines.remove(at);
        } else {
            Product p = product(str(form, "item"));
            Line l = new Line();
            l.item = p._id;
            l.quantity = Integer.parseInt(str(form, "quantity"));
            l.productNote = str(form, "productNote");
            String cost = str(form, "productCost"), options = str(form, "option"), meal = str(form, "meal");
            l.cost = l.originalCost = cost == null || cost.isEmpty() ? p.cost * l.quantity : Double.parseDouble(cost);
            l.options = options == null || options.isEmpty() ? new JsonArray() : JsonParser.parseString(options).getAsJsonArray();
            l.meal = meal == null || meal.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(meal);
            if (at < 0) o.lines.add(l); else o.lines.set(at, l);
        }
        o.updatedAt = now();
        return ok(full(o));
    }

    // ---------------------------------------------------------------- orders: reading

    synchronized JsonObject orderById(User u, String id) { return full(order(u, id)); }

    /** GET /api/v3/orders: search (search/searchValue), full OrderModels (orderStatus), or lite ones per tab. */
    synchronized JsonObject listOrders(User u, Map<String, String> q) {
        List<JsonElement> list = new ArrayList<>();
        String search = q.get("searchValue"), statuses = q.get("orderStatus"), tab = q.get("tab"), ps = q.get("productStatus");
        for (Order o : mine(u, q)) {
            if (search != null && !contains(o._id, search.trim())) continue;
            if (statuses != null && !Arrays.asList(statuses.split(",")).contains(o.orderStatus)) continue;
            if (tab != null && !inTab(o, tab)) continue;
            if (ps != null && !Arrays.asList(ps.split(",")).contains(o.productStatus)) continue;
            list.add(statuses != null && q.get("search") == null ? full(o) : lite(o));
        }
        return page(list, q);
    }

    /** GET /api/v3/orders?getPdf=true: the caller's store's orders in the createdAt range as a PDF, a row each (id, date, customer, total). */
    synchronized byte[] ordersPdf(User u, Map<String, String> q) {
        List<String> rows = new ArrayList<>();
        rows.add("Order   Created at   Customer   Total");
        for (Order o : mine(u, q))
            rows.add(o._id + "   " + o.createdAt + "   " + o.userName + "   " + lines(o, new JsonArray()).get("totalCost").getAsDouble());
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            for (int i = 0; i < rows.size(); i += 45) { // 45 rows a page
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                    text.beginText();
                    text.setFont(font, 10);
                    text.newLineAtOffset(40, 800);
                    for (String row : rows.subList(i, Math.min(i + 45, rows.size()))) {
                        text.showText(row.replaceAll("[^\\x20-\\x7E]", "?")); // the standard font has Latin letters only
                        text.newLineAtOffset(0, -16);
                    }
                    text.endText();
                }
            }
            doc.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** OrderCountModel: one count per status key, over the same date filters as the lists. */
    synchronized JsonObject counts(User u, Map<String, String> q) {
        List<Order> mine = mine(u, q);
        JsonObject c = new JsonObject();
        for (String k : COUNT_KEYS) {
            int n = 0;
            for (Order o : mine) if (inTab(o, k)) n++;
            c.addProperty(k, n);
        }
        return ok(c);
    }

    private static boolean isNew(Order o) { return o.orderStatus.equals("DACC") || o.orderStatus.equals("PEN"); }

    private static boolean inTab(Order o, String tab) {
        String s = o.orderStatus, p = String.valueOf(o.productStatus);
        switch (tab) {
            case "CHEF_ACC": return s.equals("ACC") && (p.equals("PRE") || p.equals("RDY"));
            case "CHEF_OFD": return s.equals("ACC") && p.equals("OFD");
            case "CHEF_DELIVERED": return s.equals("FIN");
            case "CHEF_REJECTED": return s.equals("REJ");
            case "CHEF_ALL": return true;
            default: return s.equals(tab); // PEN, DACC, CAN, EXP
        }
    }

    /** The caller's store's orders, newest first, within createdAt ({"$gte","$lte"}) or else durationOfHistory (1D, 1W, 2M...). */
    private List<Order> mine(User u, Map<String, String> q) {
        Instant from = null, to = null;
        String created = q.get("createdAt"), duration = q.get("durationOfHistory");
        if (created != null && !created.isEmpty()) {
            JsonObject range = JsonParser.parseString(created).getAsJsonObject();
            if (range.has("$gte")) from = Instant.parse(range.get("$gte").getAsString());
            if (range.has("$lte")) to = Instant.parse(range.get("$lte").getAsString());
        } else if (duration != null && !duration.isEmpty()) {
            Matcher m = Pattern.compile("(\\d+)([HDWMY])").matcher(duration.toUpperCase());
            if (!m.matches()) throw new Fail(400, BAD_REQUEST, "durationOfHistory like 1D, 1W or 1M");
            long hours = Long.parseLong(m.group(1)) * new long[]{1, 24, 168, 720, 8760}["HDWMY".indexOf(m.group(2))];
            from = Instant.ofEpochMilli(System.currentTimeMillis() - hours * 3_600_000L);
        }
        List<Order> out = new ArrayList<>();
        for (Order o : orders.values()) {
            Instant at = Instant.parse(o.createdAt);
            if (o.storeCode.equals(u.storeCode) && (from == null || !at.isBefore(from)) && (to == null || !at.isAfter(to))) out.add(o);
        }
        out.sort((a, b) -> b.createdAt.compareTo(a.createdAt));
        return out;
    }

    private JsonObject full(Order o) {
        Store st = store(o.storeCode);
        JsonArray items = new JsonArray();
        for (Line l : o.lines) {
            Product p = product(l.item);
            items.add(obj("_id", p._id, "productId", p.productId, "storeCode", p.storeCode, "name", p.name, "arName", p.arName,
                    "prodDescription", p.prodDescription, "arProdDescription", p.arProdDescription, "cost", p.cost, "url", p.url));
        }
        JsonObject products = lines(o, items);
        products.add("storeId", GSON.toJsonTree(st));
        products.addProperty("_id", o._id);
        products.addProperty("createdAt", o.createdAt);
        products.addProperty("payType", o.payType);
        JsonObject j = common(o);
        putAll(j, "updatedAt", o.updatedAt, "userName", o.userName, "userMobile", o.userMobile, "userCCode", o.userCCode,
                "fromAddr", st.address, "toAddr", o.toAddr, "chefPkid", o.chefPkid, "storeNameEn", st.name, "storeNameAr", st.arName,
                "type", st.type, "confirmedAt", o.confirmedAt, "readyAt", o.readyAt, "pickedUpAt", o.pickedUpAt,
                "outForDeliveryAt", o.outForDeliveryAt, "deliveredAt", o.deliveredAt, "payType", o.payType,
                "timer", obj("ctimer", seed.serviceMode.get("ctimer")), "products", products, "ratings", o.ratings,
                "fromLoc", loc(st.loc), "toLoc", loc(o.toLoc), "cancelledAt", o.cancelledAt, "cancelledBy", o.cancelledBy,
                "cancelReason", o.cancelReason, "cancellationText", o.cancellationText);
        if (st.loc != null && o.toLoc != null) { // the trip: straight-line metres, seconds at 30 km/h
            double km = 111.2 * Math.hypot(o.toLoc.get(1) - st.loc.get(1), (o.toLoc.get(0) - st.loc.get(0)) * Math.cos(Math.toRadians(st.loc.get(1))));
            putAll(j, "distance", Math.round(km * 1000), "duration", Math.round(km * 120));
        }
        if (o.driver != null)
            j.add("driver", obj("_id", "drv-" + o.driver.pkid, "pkid", String.valueOf(o.driver.pkid), "name", o.driver.name,
                    "mobile", o.driver.mobile, "countryCode", o.driver.countryCode, "loc", loc(st.loc)));
        return j;
    }

    private JsonObject lite(Order o) {
        JsonArray ids = new JsonArray(), names = new JsonArray(), arNames = new JsonArray();
        for (Line l : o.lines) {
            Product p = product(l.item);
            ids.add(p._id);
            names.add(p.name);
            arNames.add(p.arName);
        }
        JsonObject products = lines(o, ids);
        products.add("productNames", names);
        products.add("productArNames", arNames);
        JsonObject j = common(o);
        j.add("products", products);
        return j;
    }

    /** Fields LiteOrderModel and OrderModel share. */
    private JsonObject common(Order o) {
        int finished = 0;
        for (Order x : orders.values()) if (x.userPkid.equals(o.userPkid) && x.orderStatus.equals("FIN")) finished++;
        JsonObject j = obj("_id", o._id, "createdAt", o.createdAt, "userPkid", o.userPkid, "subType", store(o.storeCode).subType,
                "orderStatus", o.orderStatus, "productStatus", o.productStatus, "userFinishedOrdersCount", finished, "storeAckAt", o.storeAckAt);
        if (o.driver != null)
            putAll(j, "driverPkid", o.driver.pkid, "driverName", o.driver.name, "driverMobile", o.driver.mobile, "driverCCode", o.driver.countryCode);
        return j;
    }

    /** The parallel per-line arrays both product shapes carry; entry i of each belongs to line i. */
    private static JsonObject lines(Order o, JsonArray items) {
        JsonArray costs = new JsonArray(), originals = new JsonArray(), qty = new JsonArray(), options = new JsonArray(), meals = new JsonArray(), notes = new JsonArray();
        double total = 0, originalTotal = 0;
        for (Line l : o.lines) {
            costs.add(l.cost);
            originals.add(l.originalCost);
            qty.add(l.quantity);
            options.add(l.options);
            meals.add(l.meal);
            notes.add(l.productNote == null ? "" : l.productNote);
            total += l.cost;
            originalTotal += l.originalCost;
        }
        return obj("items", items, "totalCost", total, "originalTotalCost", originalTotal, "productCosts", costs,
                "originalProductCosts", originals, "quantities", qty, "options", options, "meals", meals, "productNotes", notes);
    }

    // ---------------------------------------------------------------- chats (the app's ChatSocketManager)

    /** JoinChatModel: the order's chat id and its newest messages (newest first), plus the version to poll from. */
    synchronized JsonObject joinOrderChat(User u, String orderId) {
        Chat c = orderChat(order(u, orderId));
        return obj("conversationId", c._id, "messages", older(c, null), "version", c.version);
    }

    /** JoinSupportResponseModel: the chef's support chat (_id) and its newest messages, plus the version. */
    synchronized JsonObject joinSupport(User u) {
        Chat c = supportChat(u.pkid);
        return obj("_id", c._id, "messages", older(c, null), "version", c.version);
    }

    /** A MessageModel the chef sends (media 0 text, 1 voice key, 2 picture key, 3 "lat,lng"); answers it as stored. */
    synchronized JsonObject sendChat(User u, String chatId, JsonObject m) {
        Chat c = chat(u, chatId);
        String to = str(m, "to") != null ? str(m, "to") : c.orderId != null ? order(c.orderId).userPkid : "support";
        return post(c, String.valueOf(u.pkid), u.name, to, str(m, "body"), str(m, "media"));
    }

    /** LoadMoreMessageModel: the page of messages older than before (createdAt), newest first. */
    synchronized JsonObject chatPage(User u, String chatId, String before) {
        Chat c = chat(u, chatId);
        return obj("convId", c._id, "before", before, "data", older(c, before));
    }

    /**
     * Long poll: waits until the chat has news after version since (at most CHAT_HOLD_MILLIS), then
     * answers {version, typing, messages}: the other party's messages after since, oldest first.
     */
    synchronized JsonObject chatEvents(User u, String chatId, long since) {
        Chat c = chat(u, chatId);
        long end = System.currentTimeMillis() + CHAT_HOLD_MILLIS;
        for (long left; c.version <= since && (left = end - System.currentTimeMillis()) > 0; ) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        JsonArray news = new JsonArray();
        for (JsonObject m : c.messages)
            if (m.get("seq").getAsLong() > since && !String.valueOf(u.pkid).equals(str(m, "from"))) news.add(m);
        return obj("version", c.version, "typing", c.typing, "messages", news);
    }

    /** A message from the other party: the order's customer, or the support agent in a support chat. */
    synchronized JsonObject otherPartyMessage(String key, JsonObject body) {
        Chat c = chatByKey(key);
        c.typing = false;
        String chef = String.valueOf(c.chefPkid);
        if (c.orderId == null) return post(c, "support", "Support", chef, str(body, "body"), str(body, "media"));
        Order o = order(c.orderId);
        return post(c, o.userPkid, o.userName, chef, str(body, "body"), str(body, "media"));
    }

    synchronized JsonObject typing(String key, boolean typing) {
        Chat c = chatByKey(key);
        c.typing = typing;
        c.version++;
        notifyAll();
        return obj("_id", c._id, "typing", typing, "version", c.version);
    }

    /** All of a chat's messages, oldest first. */
    synchronized JsonArray chatMessages(String key) {
        JsonArray a = new JsonArray();
        for (JsonObject m : chatByKey(key).messages) a.add(m.deepCopy());
        return a;
    }

    private JsonObject post(Chat c, String from, String fromName, String to, String body, String media) {
        if (body == null || body.trim().isEmpty()) throw new Fail(400, BAD_REQUEST, "body is required");
        c.lastMillis = Math.max(System.currentTimeMillis(), c.lastMillis + 1); // createdAt is unique within a chat: it is the paging cursor
        JsonObject m = obj("_id", hex(12), "conversationId", c._id, "orderId", c.orderId, "from", from, "fromName", fromName, "to", to,
                "body", body, "media", media == null ? "0" : media, "createdAt", ISO.format(Instant.ofEpochMilli(c.lastMillis)), "seq", ++c.version);
        c.messages.add(m);
        notifyAll();
        return m;
    }

    /** Up to CHAT_PAGE messages older than before (from the newest when null), newest first. */
    private static JsonArray older(Chat c, String before) {
        JsonArray a = new JsonArray();
        for (int i = c.messages.size() - 1; i >= 0 && a.size() < CHAT_PAGE; i--)
            if (before == null || Instant.parse(str(c.messages.get(i), "createdAt")).isBefore(Instant.parse(before))) a.add(c.messages.get(i));
        return a;
    }

    private Chat orderChat(Order o) { return newChat("order-" + o._id, o._id, o.chefPkid); }

    private Chat supportChat(long pkid) { return newChat("support-" + pkid, null, pkid); }

    private Chat newChat(String id, String orderId, long chefPkid) {
        return chats.computeIfAbsent(id, k -> {
            Chat c = new Chat();
            c._id = id;
            c.orderId = orderId;
            c.chefPkid = chefPkid;
            return c;
        });
    }

    /** One of the chef's chats, by id. */
    private Chat chat(User u, String id) {
        Chat c = chats.get(id);
        if (c == null || c.chefPkid != u.pkid) throw new Fail(404, NOT_FOUND, "No chat " + id);
        return c;
    }

    /** For the other parties: a chat id, an order id, "support" (the first chef's support chat) or "support-{pkid}". */
    private Chat chatByKey(String key) {
        if (chats.containsKey(key)) return chats.get(key);
        if (key.equals("support")) return supportChat(seed.users.get(0).pkid);
        if (key.startsWith("support-")) return supportChat(user(Long.parseLong(key.substring(8))).pkid);
        return orderChat(order(key));
    }

    // ---------------------------------------------------------------- uploads (the app's S3MediaUploader)

    /** path is /{bucket}/{key}, as on the S3 host. */
    synchronized void putUpload(String path, byte[] data, String type) {
        uploads.put(path, new Upload(data, type == null ? "application/octet-stream" : type));
    }

    synchronized Upload upload(String path) {
        Upload x = uploads.get(path);
        if (x == null) throw new Fail(404, NOT_FOUND, "NoSuchKey " + path);
        return x;
    }

    synchronized JsonArray uploads() {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Upload> e : uploads.entrySet())
            a.add(obj("path", e.getKey(), "type", e.getValue().type, "size", e.getValue().data.length));
        return a;
    }

    // ---------------------------------------------------------------- what the other parties can read

    synchronized JsonObject otp(String mobile) {
        if (mobile == null) return GSON.toJsonTree(sentCodes).getAsJsonObject();
        String code = sentCodes.get(number(mobile));
        if (code == null) throw new Fail(404, NOT_FOUND, "No code was sent to " + mobile);
        return obj("mobile", number(mobile), "code", code);
    }

    synchronized JsonArray events(String orderId) {
        JsonArray a = new JsonArray();
        for (JsonObject e : statusEvents) if (orderId == null || orderId.equals(str(e, "orderId"))) a.add(e.deepCopy());
        return a;
    }

    synchronized void slackPost(String path, String body) {
        JsonElement parsed;
        try { parsed = JsonParser.parseString(body); } catch (RuntimeException e) { parsed = new com.google.gson.JsonPrimitive(body); }
        slackPosts.add(obj("path", path, "body", parsed, "receivedAt", now()));
    }

    synchronized JsonArray slack() { return GSON.toJsonTree(slackPosts).getAsJsonArray(); }

    synchronized JsonObject fullOrder(Order o) { return full(o); }

    // ---------------------------------------------------------------- helpers

    private void cancel(Order o, String by, String reason, String text) {
        o.orderStatus = "CAN";
        o.cancelledBy = by;
        o.cancelReason = reason;
        o.cancellationText = text;
        o.cancelledAt = now();
    }

    private boolean knownReason(String id) {
        for (JsonElement r : seed.cancelReasons) if (id.equals(str(r.getAsJsonObject(), "_id"))) return true;
        return false;
    }

    private Order order(String id) {
        Order o = orders.get(id);
        if (o == null) throw new Fail(404, NOT_FOUND, "No order " + id);
        return o;
    }

    private Order order(User u, String id) {
        Order o = order(id);
        if (!o.storeCode.equals(u.storeCode)) throw new Fail(404, NOT_FOUND, "No order " + id);
        return o;
    }

    private Product product(String id) {
        for (Product p : seed.products) if (p._id.equals(id)) return p;
        throw new Fail(404, NOT_FOUND, "No product " + id);
    }

    private Store store(String id) {
        for (Store s : seed.stores) if (s._id.equals(id)) return s;
        throw new Fail(404, NOT_FOUND, "No store " + id);
    }

    private User user(long pkid) {
        for (User u : seed.users) if (u.pkid == pkid) return u;
        throw new Fail(401, SESSION_EXPIRED, "Your session has expired, please log in again");
    }

    private User userByNumber(String n) {
        for (User u : seed.users) if (number(u.countryCode + u.mobile).equals(n)) return u;
        return null;
    }

    /** Digits only, without a leading 00: "+966 50..." , "0096650..." and "96650..." are one number. */
    static String number(String s) {
        String d = s == null ? "" : s.replaceAll("\\D", "");
        return d.startsWith("00") ? d.substring(2) : d;
    }

    private String newOrderId() {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", id;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 4; i++) b.append(abc.charAt(random.nextInt(abc.length())));
            id = b.toString();
        } while (orders.containsKey(id));
        return id;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private String now() { return ISO.format(Instant.ofEpochMilli(clock != null ? clock : System.currentTimeMillis())); }

    private static boolean contains(String s, String part) { return s != null && s.toLowerCase().contains(part.toLowerCase()); }

    private static JsonObject loc(List<Double> lngLat) { return lngLat == null ? null : obj("type", "Point", "coordinates", lngLat); }

    private static List<Double> doubles(JsonArray a) {
        List<Double> d = new ArrayList<>();
        for (JsonElement e : a) d.add(e.getAsDouble());
        return d;
    }

    /** Service<T> with paging: page and count from 1; a missing or 0 page or count gives everything. */
    private static JsonObject page(List<JsonElement> all, Map<String, String> q) {
        int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 0, count = q.containsKey("count") ? Integer.parseInt(q.get("count")) : 0;
        List<JsonElement> part = all;
        if (page > 0 && count > 0) {
            int from = Math.min(all.size(), (page - 1) * count);
            part = all.subList(from, Math.min(all.size(), from + count));
        }
        JsonArray data = new JsonArray();
        for (JsonElement e : part) data.add(e);
        JsonObject s = ok(data);
        s.addProperty("total", all.size());
        s.addProperty("page", page);
        s.addProperty("count", data.size());
        return s;
    }

    static JsonObject ok(Object data) { return obj("status", "success", "data", data); }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) { return putAll(new JsonObject(), kv); }

    static JsonObject putAll(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }
}
