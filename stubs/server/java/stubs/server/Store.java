/*
 * The stand-in platform server's in-memory store (see PlatformServer), seeded from seed.json.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {
    /** A session the server handed out; uid 0 until someone logs in with it. */
    public static class Session {
        public final String id;
        public final String device;
        public long uid;
        /** The user's phone was checked by SMS for a change of phone. */
        public boolean phoneChecked;
        /** The SMS check before a dissent passed. */
        public boolean dissentChecked;
        /** The mobile whose forgotten password may be reset. */
        public String resetMobile;

        Session(String id, String device) {
            this.id = id;
            this.device = device;
        }
    }

    public final JsonObject system;
    public final JsonObject versions;
    public final JsonArray products;
    public final JsonArray ads;
    public final JsonArray stocks;
    public final JsonArray users;
    public final JsonArray messages;
    public final JsonArray orders;
    public final Market market;
    public final JsonObject register;
    public final JsonObject schemes;
    public final JsonObject holdTimes;
    public final JsonArray disallowed;
    public final JsonArray articles;
    public final JsonObject tips;
    public final JsonArray investors;
    public final JsonArray dissents;
    public final JsonObject service;
    public final JsonArray quotaLevels;
    public final JsonObject qualNames;
    public final JsonObject qualFail;
    public final JsonObject qualTemplates;
    /** Quota and qualification applications, the feedback sent, the push device of each user. */
    public final JsonArray applications = new JsonArray();
    public final Map<Long, String> devices = new HashMap<Long, String>();
    public final java.util.List<String> feedback = new java.util.ArrayList<String>();
    public final JsonArray amendments;
    public final JsonObject adInfo;
    public final JsonArray agreements;
    public final JsonObject shortUrls;
    public final JsonArray vouchers;
    /** SMS codes the server sent, by "purpose:mobile" (it stands in for the SMS gateway). */
    public final Map<String, String> smsCodes = new HashMap<String, String>();
    /** The code drawn in the last verify image of each device. */
    public final Map<String, String> verifyCodes = new HashMap<String, String>();
    public final Set<String> verifiedDevices = new HashSet<String>();
    public final Map<String, Integer> loginFailures = new HashMap<String, Integer>();
    /** Single sign-on tokens of the CPB pages, to the uid they log in. */
    public final Map<String, Long> tokens = new HashMap<String, Long>();
    /** "uid:voucher code" of the vouchers received, "uid:msg_id" of the risks confirmed. */
    public final Set<String> vouchersReceived = new HashSet<String>();
    public final Set<String> risksConfirmed = new HashSet<String>();
    /** "uid:order id" of the settled orders each user has been sent in a settlement list. */
    public final Set<String> settlementsSent = new HashSet<String>();
    /** "uid:message id" of the messages each user has read. */
    public final Set<String> readMessages = new HashSet<String>();
    /** Seconds added to the real clock, so a test can move the server's time. */
    public long clockOffset;
    public final Map<String, Session> sessions = new HashMap<String, Session>();
    /** Devices whose first open was reported. */
    public final Set<String> openedDevices = new HashSet<String>();
    private final java.util.Random random = new java.util.Random();

    /** Sends an SMS code: it is kept for the purpose and mobile, and nothing leaves the machine. */
    public synchronized String sendCode(String purpose, String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(purpose + ":" + mobile, code);
        return code;
    }

    /** Whether the code is the one sent; a right code is used up. */
    public synchronized boolean checkCode(String purpose, String mobile, String code) {
        boolean right = code != null && code.equals(smsCodes.get(purpose + ":" + mobile));
        if (right) {
            smsCodes.remove(purpose + ":" + mobile);
        }
        return right;
    }

    public synchronized String newVerifyCode(String device) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(letters.charAt(random.nextInt(letters.length())));
        }
        verifyCodes.put(device, code.toString());
        return code.toString();
    }

    public synchronized long nextOrderId() {
        long id = 500;
        for (JsonElement order : orders) {
            id = Math.max(id, order.getAsJsonObject().get("id").getAsLong());
        }
        return id + 1;
    }

    /** Whether the market trades now: weekdays 9:30 to 11:30 and 13:00 to 15:00, Beijing time. */
    public synchronized boolean trading() {
        java.time.ZonedDateTime time = java.time.Instant.ofEpochSecond(now()).atZone(java.time.ZoneId.of("Asia/Shanghai"));
        int minute = time.getHour() * 60 + time.getMinute();
        boolean weekday = time.getDayOfWeek().getValue() <= 5;
        return weekday && (minute >= 570 && minute < 690 || minute >= 780 && minute < 900);
    }

    public synchronized long nextUid() {
        long uid = 10000;
        for (JsonElement user : users) {
            uid = Math.max(uid, user.getAsJsonObject().get("uid").getAsLong());
        }
        return uid + 1;
    }

    public Store(JsonObject seed, Market market) {
        this.market = market;
        users = seed.getAsJsonArray("users");
        messages = seed.getAsJsonArray("messages");
        orders = seed.getAsJsonArray("orders");
        system = seed.getAsJsonObject("system");
        register = seed.getAsJsonObject("register");
        schemes = seed.getAsJsonObject("schemes");
        holdTimes = seed.getAsJsonObject("hold_times");
        disallowed = seed.getAsJsonArray("disallowed");
        articles = seed.getAsJsonArray("articles");
        tips = seed.getAsJsonObject("tips");
        investors = seed.getAsJsonArray("investors");
        dissents = seed.getAsJsonArray("dissents");
        service = seed.getAsJsonObject("service");
        quotaLevels = seed.getAsJsonArray("quota_levels");
        qualNames = seed.getAsJsonObject("qual_names");
        qualFail = seed.getAsJsonObject("qual_fail");
        qualTemplates = seed.getAsJsonObject("qual_templates");
        amendments = seed.getAsJsonArray("amendments");
        adInfo = seed.getAsJsonObject("ad_info");
        agreements = seed.getAsJsonArray("agreements");
        shortUrls = seed.getAsJsonObject("short_urls");
        vouchers = seed.getAsJsonArray("vouchers");
        versions = seed.getAsJsonObject("versions");
        products = seed.getAsJsonArray("products");
        ads = seed.getAsJsonArray("ads");
        stocks = seed.getAsJsonArray("stocks");
    }

    public static Store fromSeed() throws IOException {
        InputStream in = Store.class.getResourceAsStream("seed.json");
        String text = new String(PlatformServer.readAll(in), StandardCharsets.UTF_8);
        return new Store(JsonParser.parseString(text).getAsJsonObject(), Market.load());
    }

    /** The session of that id, or a new one when the id is unknown. */
    public synchronized Session session(String id, String device) {
        Session session = id == null ? null : sessions.get(id);
        if (session == null) {
            session = new Session(UUID.randomUUID().toString(), device == null ? "" : device);
            sessions.put(session.id, session);
        }
        return session;
    }

    public synchronized JsonObject version(String name) {
        JsonElement version = versions.get(name);
        return version == null ? null : version.getAsJsonObject();
    }

    /** Puts out a new version of a file the app updates from (the stock list, the app). */
    public synchronized void publish(String name, String version) {
        version(name).addProperty("version", version);
    }

    /** The server's time in seconds. */
    public synchronized long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    public synchronized JsonObject user(long uid) {
        return find(users, "uid", uid);
    }

    public synchronized JsonObject userByMobile(String mobile) {
        for (JsonElement user : users) {
            // A user registered on the CPB page may have no mobile yet.
            JsonElement own = user.getAsJsonObject().get("mobile");
            if (own != null && !own.isJsonNull() && mobile.equals(own.getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject find(JsonArray items, String key, long value) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get(key).getAsLong() == value) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The logged-in user of the call, or the refusal that sends the app to its login. */
    public synchronized JsonObject loggedIn(PlatformServer.Call call) throws PlatformServer.Refusal {
        JsonObject user = call.session.uid == 0 ? null : user(call.session.uid);
        if (user == null) {
            throw new PlatformServer.Refusal(PlatformServer.SESSION_TIMEOUT, "登录已过期，请重新登录");
        }
        return user;
    }

    /** Whether the message is for everyone (uid 0) or for this user. */
    static boolean isFor(JsonObject message, long uid) {
        long to = message.get("uid").getAsLong();
        return to == 0 || to == uid;
    }
}
