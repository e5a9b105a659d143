package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the school's server (the app's HTTP API), on 127.0.0.1. It answers from JSON data
 * files and prints every request (method, path, query and form fields).
 *
 * Run: java stubs/server/StubServer.java [port]   (default 8089, data from ./stubs/server/data)
 *
 * Which file answers: the app calls http://127.0.0.1:PORT/<school-code>/<path>[?query]
 * (R.string.server_url_pattern). The school-code segment and the query are dropped, and so is a
 * trailing ".json"; then
 *   - data/<path>.json answers, one file per endpoint;
 *   - if data/<path>/ is a folder instead, data/<path>/<user_name>.json answers for the posted
 *     user_name (login answers per user). If the folder has passwords.properties, the posted
 *     password must match the user's entry there; an unknown user or a wrong password gets
 *     data/<path>/refused.json;
 *   - no file: 404.
 */
public class StubServer {

    /** One request as it arrived. */
    public static class Received {
        public final String method;
        public final String path;
        public final Map<String, String> fields;

        Received(String method, String path, Map<String, String> fields) {
            this.method = method;
            this.path = path;
            this.fields = fields;
        }
    }

    public final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private final Path data;
    private final HttpServer server;

    public StubServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String rawQuery = exchange.getRequestURI().getRawQuery();
        Map<String, String> fields = parse(rawQuery);
        try (InputStream in = exchange.getRequestBody()) {
            fields.putAll(parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        // "/<school-code>/<path>" -> "<path>"
        String path = exchange.getRequestURI().getPath().replaceFirst("^/[^/]*/", "");
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                + (rawQuery == null ? "" : "?" + rawQuery) + " " + fields);
        received.add(new Received(exchange.getRequestMethod(), path, fields));

        Path file = answerFile(path.replaceFirst("\\.json$", ""), fields);
        byte[] body;
        int status = 200;
        if (file != null && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
        } else {
            status = 404;
            body = ("{\"success\":false,\"messages\":{\"message\":\"No stand-in data for " + path + "\"}}")
                    .getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Path answerFile(String key, Map<String, String> fields) throws IOException {
        if (key.contains("..")) {
            return null;
        }
        Path folder = data.resolve(key);
        // A file for the path wins over a folder of the same name (e.g. gallery.json beside gallery/).
        if (!Files.isDirectory(folder) || Files.isRegularFile(data.resolve(key + ".json"))) {
            return data.resolve(key + ".json");
        }
        String user = fields.getOrDefault("user_name", "");
        Path userFile = folder.resolve(user + ".json");
        Path passwords = folder.resolve("passwords.properties");
        boolean allowed = !user.isEmpty() && !user.contains("/") && Files.isRegularFile(userFile);
        if (allowed && Files.isRegularFile(passwords)) {
            Properties known = new Properties();
            try (Reader reader = Files.newBufferedReader(passwords)) {
                known.load(reader);
            }
            allowed = known.getProperty(user, "").equals(fields.get("password"));
        }
        return allowed ? userFile : folder.resolve("refused.json");
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer stub = new StubServer(port, Paths.get("stubs/server/data"));
        System.out.println("School server stand-in on http://127.0.0.1:" + stub.getPort() + "/");
    }
}
