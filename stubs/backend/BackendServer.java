package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's backend: a small HTTP server on 127.0.0.1 that answers the SDK's API
 * paths from what it holds (the files under stubs/backend/files) and serves those files.
 * The example and the tests start it and point SlugConfigService.backendUrl at url().
 */
public class BackendServer {
    /** Answers one API path. */
    public interface Api {
        /** The answer's body; the exchange's response code is 200 unless the Api sends its own. */
        byte[] answer(BackendServer server, HttpExchange exchange, Map<String, String> query, String body)
                throws IOException;
    }

    public final File files;
    private final HttpServer http;
    private final Map<String, Api> apis = new LinkedHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private BackendServer(File files) throws IOException {
        this.files = files;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts a server on a free port of 127.0.0.1 with every API of the SDK's backend. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer(new File("stubs/backend/files"));
        // the preload configuration

        // the mini-program package and report APIs
        MiniProgramApi.register(server);

        // the video-info API
        VideoApi.register(server);

        // the short-video APIs

        server.http.start();
        return server;
    }

    public void on(String path, Api api) {
        apis.put(path, api);
    }

    /** "http://127.0.0.1:PORT" */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Each request seen so far, as "METHOD /path?query". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestMethod() + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
        try {
            Api api = apis.get(path);
            if (api != null) {
                Map<String, String> query = parseQuery(rawQuery);
                if ("POST".equals(exchange.getRequestMethod())) {
                    query.putAll(parseQuery(body));
                }
                send(exchange, 200, api.answer(this, exchange, query, body));
                return;
            }
            File file = new File(files, path);
            if (file.isFile() && file.getCanonicalPath().startsWith(files.getCanonicalPath())) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        if (exchange.getResponseCode() == -1) {
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
