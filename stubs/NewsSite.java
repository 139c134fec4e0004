/*
 * Stand-in for the news site: WordPress with the JSON API plugin, which can't be had here.
 * It serves the five endpoints of api/JsonAPI under http://127.0.0.1:8080/api from the posts in
 * stubs/news-site.json, and the pictures in stubs/files under /files. Submitted comments are kept
 * in memory: one from an email that already has an accepted comment is accepted ("ok") and listed,
 * any other is held for moderation ("pending"), as WordPress does by default.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NewsSite {
    public static final int PORT = 8080;
    private static final Path FILES = Paths.get("stubs", "files");
    private static NewsSite running;

    private final JsonObject data;
    private final List<JsonObject> posts = new ArrayList<>();
    private int nextCommentId = 100;

    private NewsSite(JsonObject data) {
        this.data = data;
        for (JsonElement post : data.getAsJsonArray("posts")) {
            posts.add(post.getAsJsonObject());
        }
        // Newest first, as WordPress lists them.
        posts.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
    }

    /** Starts the site once; a second call, or one while another copy listens, does nothing. */
    public static synchronized void start() throws IOException {
        if (running != null) return;
        try (InputStreamReader in = new InputStreamReader(Files.newInputStream(Paths.get("stubs", "news-site.json")), StandardCharsets.UTF_8)) {
            running = new NewsSite(new JsonParser().parse(in).getAsJsonObject());
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/api/", running::handle);
            server.createContext("/files/", NewsSite::file);
            server.start();
        } catch (BindException e) {
            System.out.println("news site: port " + PORT + " already serves");
        }
    }

    private static void file(HttpExchange ex) throws IOException {
        Path path = FILES.resolve(Paths.get(ex.getRequestURI().getPath()).getFileName().toString());
        if (!Files.isRegularFile(path)) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        // Every file is sent as image/png whatever its extension, unlike a real site's web server,
        // which types each upload by its file.
        ex.getResponseHeaders().set("Content-Type", "image/png");
        send(ex, Files.readAllBytes(path));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        String method = ex.getRequestURI().getPath().substring("/api/".length());
        System.out.println("news site: " + method + " " + q);
        JsonObject answer;
        switch (method) {
            case "get_recent_posts":
                answer = page(posts, q);
                break;
            case "get_category_posts":
                JsonObject category = find(data.getAsJsonArray("categories"), "slug", q.get("slug"));
                if (category == null) {
                    answer = error("Not found.");
                    break;
                }
                List<JsonObject> inCategory = new ArrayList<>();
                for (JsonObject post : posts) {
                    if (post.get("category").getAsString().equals(q.get("slug"))) inCategory.add(post);
                }
                answer = page(inCategory, q);
                answer.add("category", category);
                break;
            case "get_search_results":
                String term = q.getOrDefault("search", "").toLowerCase(Locale.ROOT);
                if (term.isEmpty()) {
                    answer = error("Include 'search' var in your request.");
                    break;
                }
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject post : posts) {
                    if (post.get("title").getAsString().toLowerCase(Locale.ROOT).contains(term)
                            || post.get("content").getAsString().toLowerCase(Locale.ROOT).contains(term)) found.add(post);
                }
                answer = page(found, q);
                break;
            case "get_post":
                JsonObject post = find(posts, q.get("id"));
                answer = post == null ? error("Not found.") : ok();
                if (post != null) answer.add("post", render(post));
                break;
            case "respond/submit_comment":
                answer = submitComment(q);
                break;
            default:
                answer = error("Unknown method '" + method + "'.");
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(ex, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject submitComment(Map<String, String> q) {
        for (String field : new String[]{"post_id", "name", "email", "content"}) {
            if (q.getOrDefault(field, "").trim().isEmpty()) return error("Please include all required arguments (name, email, content).");
        }
        JsonObject post = find(posts, q.get("post_id"));
        if (post == null) return error("Post not found.");
        if (!"open".equals(post.get("comment_status").getAsString())) return error("Comments are closed.");

        boolean known = false;
        for (JsonObject other : posts) {
            for (JsonElement c : other.getAsJsonArray("comments")) {
                known |= c.getAsJsonObject().get("approved").getAsBoolean()
                        && c.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(q.get("email"));
            }
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", nextCommentId++);
        comment.addProperty("name", q.get("name"));
        comment.addProperty("email", q.get("email"));
        comment.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        comment.addProperty("content", "<p>" + q.get("content") + "</p>");
        comment.addProperty("approved", known);
        post.getAsJsonArray("comments").add(comment);
        if (!known) {
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "pending");
            return answer;
        }
        JsonObject answer = shown(comment);
        answer.addProperty("status", "ok");
        answer.addProperty("url", url(post) + "#comment-" + comment.get("id"));
        return answer;
    }

    /** One page of posts, numbered from 1, in the plugin's envelope. */
    private JsonObject page(List<JsonObject> list, Map<String, String> q) {
        int count = Integer.parseInt(q.getOrDefault("count", "10"));
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        JsonArray shown = new JsonArray();
        for (int i = (page - 1) * count; i >= 0 && i < Math.min(list.size(), page * count); i++) {
            shown.add(render(list.get(i)));
        }
        JsonObject answer = ok();
        answer.addProperty("count", shown.size());
        answer.addProperty("count_total", list.size());
        answer.addProperty("pages", (list.size() + count - 1) / count);
        answer.add("posts", shown);
        return answer;
    }

    /** A stored post as the plugin sends it: with its url, category, author and accepted comments. */
    private JsonObject render(JsonObject stored) {
        JsonObject post = new JsonObject();
        for (String field : new String[]{"id", "slug", "title", "content", "date", "comment_status"}) {
            post.add(field, stored.get(field));
        }
        post.addProperty("type", "post");
        post.addProperty("url", url(stored));
        post.addProperty("title_plain", stored.get("title").getAsString().replaceAll("<[^>]*>", ""));
        JsonArray categories = new JsonArray();
        categories.add(find(data.getAsJsonArray("categories"), "slug", stored.get("category").getAsString()));
        post.add("categories", categories);
        post.add("author", find(data.getAsJsonArray("authors"), "id", stored.get("author").getAsString()));
        JsonArray comments = new JsonArray();
        for (JsonElement c : stored.getAsJsonArray("comments")) {
            if (c.getAsJsonObject().get("approved").getAsBoolean()) comments.add(shown(c.getAsJsonObject()));
        }
        post.add("comments", comments);
        post.addProperty("comment_count", comments.size());
        post.add("custom_fields", stored.has("custom_fields") ? stored.get("custom_fields") : new JsonObject());
        return post;
    }

    /** A comment without the fields WordPress keeps to itself. */
    private static JsonObject shown(JsonObject comment) {
        JsonObject shown = comment.deepCopy();
        shown.remove("email");
        shown.remove("approved");
        shown.addProperty("parent", 0);
        return shown;
    }

    private static String url(JsonObject post) {
        return "http://portal.example/" + post.get("slug").getAsString() + "-" + post.get("id").getAsString();
    }

    private static JsonObject find(List<JsonObject> list, String id) {
        for (JsonObject o : list) {
            if (o.get("id").getAsString().equals(id)) return o;
        }
        return null;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("error", message);
        return o;
    }

    static Map<String, String> form(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null || raw.isEmpty()) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    static void send(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
