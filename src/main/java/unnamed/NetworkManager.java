/*
 * A single shared instance turns each request into bytes. fetch serialises the data to JSON and
 * sends it up to retryCount times. For cacheable types, when caching is asked for, it stores the
 * reply or falls back to the last good one. The bytes then become the reply through Gson, through
 * a given parser, or kept raw for BinaryRes, and any session_id in a parsed reply is saved to the
 * app store for later sends. Failures of every kind come back as null rather than as exceptions.
 */
package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvevan.stock.App;
import com.renvevan.stock.mode.BaseRes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP to the platform: a request's data goes as JSON (the body of a POST, the query of a GET),
 * with the session the server handed out; the reply's session is kept for later requests.
 * Cacheable types keep their last good reply, which answers when the server can't be reached.
 */
public class NetworkManager {
    /**
     * Fifteen seconds, applied to both connecting and reading.
     */
    private static final int TIMEOUT = 15000;

    private static NetworkManager instance;
    /** The session a request on this thread was made with (set by NetworkTask). */
    static final ThreadLocal<String> requestSession = new ThreadLocal<String>();

    /**
     * Keyed by the request type's name followed by the data's JSON. Access is guarded by this
     * instance's lock, which clearCache also takes.
     */
    private final Map<String, byte[]> cache = new HashMap<String, byte[]>();
    private final JsonConverter converter = new JsonConverter();
    /**
     * Total attempts per request, not extra ones. setRetryCount clamps anything below 1, so 0
     * still sends once.
     */
    private int retryCount = 1;

    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = Math.max(1, retryCount);
    }

    public synchronized void clearCache() {
        cache.clear();
    }

    public <T extends BaseRes> T requestWithParser(RequestType type, Object data, JsonObjectParser<T> parser) {
        // The parser and class overloads differ only in how the bytes become a reply; the two
        // requestWithoutCache forms skip the cache entirely.
        return parse(fetch(type, data, true), parser);
    }

    public <T extends BaseRes> T requestWithClass(RequestType type, Object data, Class<T> clz) {
        return convert(fetch(type, data, true), clz);
    }

    public <T extends BaseRes> T requestWithoutCache(RequestType type, Object data, JsonObjectParser<T> parser) {
        return parse(fetch(type, data, false), parser);
    }

    public <T extends BaseRes> T requestWithoutCache(RequestType type, Object data, Class<T> clz) {
        return convert(fetch(type, data, false), clz);
    }

    private <T extends BaseRes> T parse(byte[] body, JsonObjectParser<T> parser) {
        if (body == null) {
            return null;
        }
        T res = parser.parse(new String(body, java.nio.charset.StandardCharsets.UTF_8));
        keepSession(res);
        return res;
    }

    @SuppressWarnings("unchecked")
    private <T extends BaseRes> T convert(byte[] body, Class<T> clz) {
        if (body == null) {
            return null;
        }
        // A binary reply keeps the raw bytes and is not scanned for a session.
        if (clz == BaseRes.BinaryRes.class) {
            return (T) new BaseRes.BinaryRes(body);
        }
        T res = converter.fromJson(new String(body, java.nio.charset.StandardCharsets.UTF_8), clz);
        keepSession(res);
        return res;
    }

    private void keepSession(BaseRes res) {
        // An empty or missing session in the reply leaves the stored one unchanged.
        if (res != null && !ResUtil.isEmpty(res.session_id)) {
            App.getAppStore().setSessionId(res.session_id);
        }
    }

    private byte[] fetch(RequestType type, Object data, boolean useCache) {
        // Null data is sent as an empty JSON object, which gives a GET no query at all.
        String params = data == null ? "{}" : converter.toJson(data);
        String key = type.name() + params;
        byte[] body = null;
        // The loop stops at the first non-null body: with retryCount 3, one failure and then a
        // success, two sends are made.
        for (int i = 0; i < retryCount && body == null; i++) {
            body = send(type, params);
        }
        if (useCache && type.isCacheable()) {
            synchronized (this) {
                // A success overwrites the cached copy. A failure returns the last good reply, or
                // null when none was kept.
                if (body != null) {
                    cache.put(key, body);
                } else {
                    body = cache.get(key);
                }
            }
        }
        return body;
    }

    private byte[] send(RequestType type, String params) {
        HttpURLConnection conn = null;
        try {
            String url = type.getUrl();
            // GET carries the data in the query string; POST carries it as the body below.
            if (type.getMethod() == HttpMethod.GET) {
                url += toQuery(params);
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(type.getMethod().name());
            String session = requestSession.get();
            // A session set for this thread wins over the one the app store holds.
            conn.setRequestProperty("session_id", session != null ? session : App.getAppStore().getSessionId());
            conn.setRequestProperty("open_udid", App.getAppStore().getOpenUdid());
            conn.setRequestProperty("version", App.getInstance().getVersionName());
            if (type.getMethod() == HttpMethod.POST) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200 counts as a failure and may be retried.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            Logger.d("NetworkManager", type + ": " + e);
            return null;
        } finally {
            // The connection is released on every path, including the early return for a bad
            // status.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String toQuery(String params) throws IOException {
        StringBuilder query = new StringBuilder();
        // The params must be a JSON object. Each top-level field becomes one pair, strings
        // unquoted and objects or arrays as JSON text: {"opt":"a","name":"b c"} gives
        // "?opt=a&name=b+c".
        JsonObject object = JsonParser.parseString(params).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(value.isJsonPrimitive() ? value.getAsString()
                            : value.toString(), "UTF-8"));
        }
        return query.toString();
    }
}
