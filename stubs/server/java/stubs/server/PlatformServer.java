/*
 * Stand-in for the platform server that the app talks to and that can't be had here: the JDK's
 * HTTP server on 127.0.0.1 with an in-memory store seeded from seed.json beside it. The paths are
 * /<service>/<operation> as unnamed.RequestType builds them; a request's data comes as the query of
 * a GET or the JSON body of a POST, its session in the session_id header. Every answer is a JSON
 * object with error_code, error_msg and session_id beside the operation's own fields.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class PlatformServer {
    public static final int PORT = 18640;
    public static final int ERROR_BAD_REQUEST = 10001;
    public static final int SESSION_TIMEOUT = 110006;

    /** What an endpoint answers with when it refuses a request. */
    public static class Refusal extends Exception {
        final int code;

        public Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request as an endpoint sees it. */
    public static class Call {
        public final JsonObject params;
        public final Store.Session session;
        public final String root;

        Call(JsonObject params, Store.Session session, String root) {
            this.params = params;
            this.session = session;
            this.root = root;
        }

        public String text(String name) throws Refusal {
            JsonElement value = params.get(name);
            if (value == null || value.isJsonNull() || value.getAsString().trim().isEmpty()) {
                throw new Refusal(ERROR_BAD_REQUEST, "缺少参数 " + name);
            }
            return value.getAsString().trim();
        }

        public long number(String name) throws Refusal {
            try {
                return Long.parseLong(text(name));
            } catch (NumberFormatException e) {
                throw new Refusal(ERROR_BAD_REQUEST, "参数不是数字 " + name);
            }
        }

        public String text(String name, String fallback) {
            JsonElement value = params.get(name);
            return value == null || value.isJsonNull() ? fallback : value.getAsString();
        }
    }

    public interface Endpoint {
        JsonObject handle(Call call) throws Refusal;
    }

    /** An operation that answers with a body of its own (an image, a page) and a content type. */
    public interface RawEndpoint {
        Object[] handle(Call call) throws Refusal;
    }

    /** A file served under /files/. */
    public interface FileSource {
        byte[] read(String name);
    }

    public final Store store;
    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    private final Gson gson = new Gson();
    private HttpServer http;
    private FileSource files;
    /** The names of the files served, in order. */
    public final java.util.List<String> served = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());

    public PlatformServer(Store store) {
        this.store = store;
        Endpoints.register(this);
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    private final Map<String, RawEndpoint> rawEndpoints = new HashMap<String, RawEndpoint>();

    public void onRaw(String path, RawEndpoint endpoint) {
        rawEndpoints.put(path, endpoint);
    }

    public void files(FileSource files) {
        this.files = files;
    }

    /** Starts a server with a fresh store from the seed on PORT. */
    public static PlatformServer start() throws IOException {
        PlatformServer server = new PlatformServer(Store.fromSeed());
        server.listen(PORT);
        return server;
    }

    public void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
        }
    }

    public String root() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                served.add(path.substring("/files/".length()));
                byte[] body = files == null ? null : files.read(path.substring("/files/".length()));
                reply(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body, "application/octet-stream");
                return;
            }
            RawEndpoint raw = rawEndpoints.get(path);
            if (raw != null) {
                Store.Session session = store.session(exchange.getRequestHeaders().getFirst("session_id"),
                        exchange.getRequestHeaders().getFirst("open_udid"));
                try {
                    Object[] answer = raw.handle(new Call(params(exchange), session, root()));
                    if (answer[0] instanceof String) {
                        exchange.getResponseHeaders().set("Location", (String) answer[0]);
                        reply(exchange, 302, new byte[0], "text/plain");
                    } else {
                        reply(exchange, 200, (byte[]) answer[0], (String) answer[1]);
                    }
                } catch (Refusal refusal) {
                    reply(exchange, 400, refusal.getMessage().getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
                }
                return;
            }
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null && (path.startsWith("/h5/") || path.startsWith("/cpb/"))) {
                // The H5 pages: a plain page named by its path, with the query it was opened with.
                String name = path.substring(path.lastIndexOf('/') + 1);
                String query = exchange.getRequestURI().getRawQuery();
                String page = "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>" + name
                        + "</h1><p>" + (query == null ? "" : query.replace("<", "&lt;")) + "</p></body></html>";
                reply(exchange, 200, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
                return;
            }
            if (endpoint == null) {
                reply(exchange, 404, new byte[0], "text/plain");
                return;
            }
            Store.Session session = store.session(exchange.getRequestHeaders().getFirst("session_id"),
                    exchange.getRequestHeaders().getFirst("open_udid"));
            JsonObject params = params(exchange);
            JsonObject answer;
            try {
                answer = endpoint.handle(new Call(params, session, root()));
                if (answer == null) {
                    answer = new JsonObject();
                }
                answer.addProperty("error_code", 0);
                answer.addProperty("error_msg", "");
            } catch (Refusal refusal) {
                answer = new JsonObject();
                answer.addProperty("error_code", refusal.code);
                answer.addProperty("error_msg", refusal.getMessage());
            }
            answer.addProperty("session_id", session.id);
            answer.addProperty("response_time", System.currentTimeMillis());
            reply(exchange, 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static JsonObject params(HttpExchange exchange) throws IOException {
        JsonObject params = new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (!body.isEmpty() && !body.startsWith("{")) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } else if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                params.add(entry.getKey(), entry.getValue());
            }
        }
        return params;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    public static void main(String[] args) throws Exception {
        PlatformServer server = start();
        System.out.println("stand-in platform server on " + server.root());
    }
}
