/*
 * Stand-in for the hosted Parse backend, which can't be had here. It answers the REST calls the
 * Parse Android SDK makes, under http://127.0.0.1:1337/parse/ (the manifest's com.parse.SERVER_URL):
 * config, whose params come from stubs/parse-config.json; installations, created and updated with
 * the fields sent and kept in memory; analytics events, kept in memory with their dimensions.
 * It prints what it receives.
 */
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ParseServer {
    public static final int PORT = 1337;
    /** Installations by objectId. */
    public static final Map<String, JsonObject> installations = new ConcurrentHashMap<>();
    /** Events in the order received; each holds its "name" beside what the SDK sent. */
    public static final List<JsonObject> events = new CopyOnWriteArrayList<>();
    private static boolean started;

    /** Starts the server once; a second call, or one while another copy listens, does nothing. */
    public static synchronized void start() throws IOException {
        if (started) return;
        started = true;
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/parse/", ParseServer::handle);
            server.start();
        } catch (BindException e) {
            System.out.println("parse: port " + PORT + " already serves");
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/parse/".length());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("parse: " + ex.getRequestMethod() + " " + path + " " + body);
        JsonObject sent = body.isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
        JsonObject answer = new JsonObject();
        String now = Instant.now().toString();
        if (path.equals("config")) {
            answer.add("params", new JsonParser().parse(new String(
                    Files.readAllBytes(Paths.get("stubs", "parse-config.json")), StandardCharsets.UTF_8)));
        } else if (path.equals("classes/_Installation")) {
            String id = UUID.randomUUID().toString().substring(0, 10);
            sent.addProperty("objectId", id);
            installations.put(id, sent);
            answer.addProperty("objectId", id);
            answer.addProperty("createdAt", now);
        } else if (path.startsWith("classes/_Installation/") && installations.containsKey(path.substring(22))) {
            JsonObject stored = installations.get(path.substring(22));
            for (String key : sent.keySet()) {
                stored.add(key, sent.get(key));
            }
            answer.addProperty("updatedAt", now);
        } else if (path.startsWith("events/")) {
            sent.addProperty("name", path.substring("events/".length()));
            events.add(sent);
        } else {
            answer.addProperty("code", 101);
            answer.addProperty("error", "object not found for " + path);
            reply(ex, 404, answer);
            return;
        }
        reply(ex, path.equals("classes/_Installation") ? 201 : 200, answer);
    }

    private static void reply(HttpExchange ex, int status, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
