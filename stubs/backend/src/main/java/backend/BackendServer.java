/*
 * Backend stand-in: a small working replacement for the app's REST server, which can't be had
 * here. It runs on the JDK's HTTP server on this machine only (127.0.0.1), serves just the
 * endpoints that the app's jobs call, and computes each answer from the request and its own
 * in-memory store (see Store), which starts from the seed data in backend/seed.json.
 * Tests start it in-process on a free port; `main` runs it on its own.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /** One request as the handlers see it. */
    public static class Request {
        public final String method;
        public final String path;
        /** The raw query string, for parameters that repeat (term=a&term=b). */
        public final String rawQuery;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        public final List<String> pathParams = new ArrayList<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Request(HttpExchange exchange, byte[] body) {
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getRawPath();
            this.rawQuery = exchange.getRequestURI().getRawQuery();
            this.body = body;
            parseParams(exchange.getRequestURI().getRawQuery(), query);
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            String type = header("content-type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseParams(new String(body, StandardCharsets.UTF_8), form);
            }
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public <T> T json(Class<T> type) {
            return GSON.fromJson(bodyText(), type);
        }

        /** The session token that the app sends with each call. */
        public String token() {
            return header("X-AuthToken");
        }

        public String param(int index) {
            return pathParams.get(index);
        }
    }

    /** An answer: a status and a body that is sent as JSON (a String is sent as it is). */
    public static class Response {
        public final int status;
        public final Object body;
        public String contentType = "application/json";
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    /** Answers a request, or returns null to leave it to the next route of the same path. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final Store store;
    private final List<Route> routes = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private HttpServer server;

    public BackendServer() {
        this.store = Store.seeded();
        Endpoints.register(this);
    }

    /** Registers a route; `{}` in the path matches one path segment, handed on as a path param. */
    public void route(String method, String path, Handler handler) {
        String regex = Pattern.quote(path).replace("{}", "\\E([^/]+)\\Q");
        routes.add(new Route(method, Pattern.compile("/+" + regex), handler));
    }

    public static Response ok(Object body) {
        return new Response(200, body);
    }

    /** The signed-in account of a request, or null (the handler then answers 401). */
    public JsonObject account(Request request) {
        return store.accountByToken(request.token());
    }

    public static Response unauthorized() {
        return error(401, "Session expired, please sign in again");
    }

    public static Response error(int status, String message) {
        return new Response(status, message(message));
    }

    /** The body `{"message": text}` that the app reads from answers and errors alike. */
    public static JsonObject message(String text) {
        JsonObject body = new JsonObject();
        body.addProperty("message", text);
        return body;
    }

    /** Writes a line to the server's log, where OTPs that a real server would send are found. */
    public synchronized void log(String line) {
        log.add(line);
        System.out.println("[backend] " + line);
    }

    public synchronized List<String> logLines() {
        return new ArrayList<>(log);
    }

    public BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try (InputStream in = exchange.getRequestBody()) {
            Request request = new Request(exchange, readAll(in));
            response = dispatch(request);
            log(request.method + " " + request.path + " -> " + response.status);
        } catch (Exception e) {
            e.printStackTrace();
            response = error(500, String.valueOf(e));
        }
        byte[] bytes;
        if (response.body instanceof byte[]) {
            bytes = (byte[]) response.body;
        } else if (response.body instanceof String) {
            bytes = ((String) response.body).getBytes(StandardCharsets.UTF_8);
        } else {
            bytes = GSON.toJson(response.body).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        response.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    Response dispatch(Request request) throws Exception {
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(request.path);
            if (route.method.equals(request.method) && m.matches()) {
                request.pathParams.clear();
                for (int i = 1; i <= m.groupCount(); i++) {
                    request.pathParams.add(URLDecoder.decode(m.group(i), "UTF-8"));
                }
                Response response = route.handler.handle(request);
                if (response != null) {
                    return response;
                }
            }
        }
        return error(404, "No such endpoint: " + request.method + " " + request.path);
    }

    private static void parseParams(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer backend = new BackendServer().start(port);
        System.out.println("Backend stand-in listening on " + backend.baseUrl());
    }
}
