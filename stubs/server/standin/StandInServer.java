package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own backend (HttpUrls.MAIN_SERVER) and the scan SDK's server, which can't
 * be had: a small working server on 127.0.0.1, JDK only, with its data files in stubs/server/data.
 * Start: bash stubs/server/run.sh PORT   (the app then runs with -Dsuyuan.server=http://127.0.0.1:PORT)
 */
public class StandInServer {

    /** One endpoint: answers a request with a body, or null for 404. */
    public interface Route {
        Answer handle(Request request) throws IOException;
    }

    public static class Request {
        public String method;
        public String path;
        public Map<String, String> headers = new LinkedHashMap<>();
        public Map<String, String> params = new LinkedHashMap<>();
        public byte[] body;

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object. */
        public Map<String, Object> json() {
            Object value = Json.parse(text());
            return value instanceof Map ? Json.object(value) : new LinkedHashMap<>();
        }
    }

    public static class Answer {
        public final int status;
        public final String type;
        public final byte[] body;

        public Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Answer json(Object value) {
            return new Answer(200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }
    }

    private final Map<String, Route> routes = new LinkedHashMap<>();
    public final File dataDir;
    private HttpServer server;

    public StandInServer(File dataDir) {
        this.dataDir = dataDir;
        AppApi.register(this);
        SdkApi.register(this);
    }

    /**
     * Routes "METHOD /path" to the endpoint; a path ending in '*' takes every path under it (the
     * longest such prefix wins).
     */
    public void route(String methodAndPath, Route route) {
        routes.put(methodAndPath, route);
    }

    public List<String> lines(String file) throws IOException {
        List<String> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dataDir, file).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                rows.add(line);
            }
        }
        return rows;
    }

    public StandInServer listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private Route find(String method, String path) {
        Route route = routes.get(method + " " + path);
        if (route != null) {
            return route;
        }
        String longest = "";
        for (Map.Entry<String, Route> entry : routes.entrySet()) {
            String key = entry.getKey();
            if (key.endsWith("*") && (method + " " + path).startsWith(key.substring(0, key.length() - 1))
                    && key.length() > longest.length()) {
                longest = key;
                route = entry.getValue();
            }
        }
        return route;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        request.body = readAll(exchange.getRequestBody());
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        String type = request.headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(request.text(), request.params);
        }
        Answer answer;
        try {
            Route route = find(request.method, request.path);
            answer = route == null ? null : route.handle(request);
        } catch (RuntimeException e) {
            answer = new Answer(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        if (answer == null) {
            answer = new Answer(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("[server] " + request.method + " " + request.path + " " + request.params + " -> " + answer.status);
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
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

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static final String STARTED = "standin.server.started";

    /**
     * For tests: starts the server once per JVM on the port of -Dsuyuan.server (every Robolectric
     * sandbox shares it).
     */
    public static void ensureStarted() throws IOException {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            String url = System.getProperty("suyuan.server", "http://127.0.0.1:18765");
            int port = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
            new StandInServer(new File("stubs/server/data")).listen(port);
            System.setProperty(STARTED, "true");
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        new StandInServer(data).listen(port);
        System.out.println("[server] stand-in server on http://127.0.0.1:" + port + " with data " + data.getAbsolutePath());
    }
}
