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
    public final Map<String, Session> sessions = new HashMap<String, Session>();
    /** Devices whose first open was reported. */
    public final Set<String> openedDevices = new HashSet<String>();

    public Store(JsonObject seed) {
        system = seed.getAsJsonObject("system");
        versions = seed.getAsJsonObject("versions");
        products = seed.getAsJsonArray("products");
        ads = seed.getAsJsonArray("ads");
        stocks = seed.getAsJsonArray("stocks");
    }

    public static Store fromSeed() throws IOException {
        InputStream in = Store.class.getResourceAsStream("seed.json");
        String text = new String(PlatformServer.readAll(in), StandardCharsets.UTF_8);
        return new Store(JsonParser.parseString(text).getAsJsonObject());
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
}
