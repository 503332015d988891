/*
 * Stand-in for the vendor's cloud, which can't be had here: one small HTTP server on 127.0.0.1
 * that answers the endpoints the app's API clients call. Each part registers its endpoints with
 * route() (loopback.cloud.<part>Endpoints.install(), called by start()); what they create is kept in memory (table()) so that a later call lists or reads it
 * back. The app reaches it through its HostMapping setting (com.ralranix.cloud.util.HostMapping),
 * which start() points here.
 */
package loopback.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralranix.cloud.util.HostMapping;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CloudStub {
    public static final Gson GSON = new Gson();

    /** One endpoint: answers a call. */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    /** A request as the server got it. */
    public static final class Call {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final byte[] body;
        /** The groups of the route's path pattern. */
        public final List<String> groups = new ArrayList<>();
        /** The status it was answered with (0 until answered). */
        public volatile int status;

        Call(String method, String host, String path, Map<String, String> query,
             Map<String, String> headers, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as JSON, or an empty object. */
        public JsonObject json() {
            String text = text().trim();
            return text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        }

        /** A form field of the body, else a query parameter. */
        public String param(String name) {
            Map<String, String> form = parse(text());
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    /** An answer. */
    public static final class Reply {
        public final int code;
        public final String contentType;
        public final byte[] body;

        public Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object value) {
            return json(200, value);
        }

        public static Reply json(int code, Object value) {
            String text = value instanceof JsonElement ? value.toString() : GSON.toJson(value);
            return new Reply(code, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(byte[] body) {
            return new Reply(200, "application/octet-stream", body);
        }

        public static Reply status(int code) {
            return new Reply(code, "text/plain", new byte[0]);
        }
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    private static final List<Route> ROUTES = new CopyOnWriteArrayList<>();
    private static final Map<String, List<JsonObject>> TABLES = new ConcurrentHashMap<>();
    private static final List<Call> CALLS = new CopyOnWriteArrayList<>();
    private static HttpServer server;
    /** Each part's endpoints: loopback.cloud.<part>Endpoints.install() adds them with route(). */
    private static final String[] PARTS = {
            "Auth", "Cloud", "Survey", "Mission", "Rtk", "XStation", "Member", "Activation", "NoFly", "Elevation", "Image"};

    private CloudStub() {
    }

    /**
     * Adds an endpoint: method ("GET", "POST", ... or "*") and a regular expression that the whole
     * path must match; its groups reach the handler in Call.groups. Later routes win; a handler that
     * answers null leaves the call to the earlier ones (two parts sharing one host, as Qiniu's storage).
     */
    public static void route(String method, String pathRegex, Handler handler) {
        ROUTES.add(0, new Route(method, Pattern.compile(pathRegex), handler));
    }

    /** A named table of rows kept in memory. */
    public static List<JsonObject> table(String name) {
        return TABLES.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
    }

    /** The calls received so far, oldest first. */
    public static List<Call> calls() {
        return CALLS;
    }

    /** Starts the server once (on a free port) and points the app's HostMapping at it; returns its base URL. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", CloudStub::serve);
            server.start();
            for (String part : PARTS) {
                try {
                    Class.forName("loopback.cloud." + part + "Endpoints").getMethod("install").invoke(null);
                } catch (ClassNotFoundException e) {
                    // that part's endpoints are not written
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        HostMapping.point(base);
        // osmdroid fetches tiles without the app's HTTP clients: its proxy setting brings them here.
        org.osmdroid.config.Configuration.getInstance().setHttpProxy(
                new java.net.Proxy(java.net.Proxy.Type.HTTP, server.getAddress()));
        return base;
    }

    /** Forgets the kept rows and calls (routes stay). */
    public static void clear() {
        TABLES.clear();
        CALLS.clear();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> headers = new LinkedHashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            String host = headers.containsKey(HostMapping.ORIGINAL_HOST.toLowerCase())
                    ? headers.get(HostMapping.ORIGINAL_HOST.toLowerCase()) : "127.0.0.1";
            Call call = new Call(exchange.getRequestMethod(), host, path,
                    parse(exchange.getRequestURI().getRawQuery()), headers, readAll(exchange.getRequestBody()));
            CALLS.add(call);
            reply = dispatch(call);
            call.status = reply.code;
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Reply dispatch(Call call) throws Exception {
        for (Route route : ROUTES) {
            if (!route.method.equals("*") && !route.method.equalsIgnoreCase(call.method)) continue;
            Matcher m = route.path.matcher(call.path);
            if (!m.matches()) continue;
            call.groups.clear();
            for (int i = 1; i <= m.groupCount(); i++) call.groups.add(m.group(i));
            Reply reply = route.handler.handle(call);
            if (reply != null) return reply;
        }
        return Reply.status(404);
    }

    static Map<String, String> parse(String encoded) {
        Map<String, String> out = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty() || encoded.trim().startsWith("{")) return out;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                out.put(key, value);
            }
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
