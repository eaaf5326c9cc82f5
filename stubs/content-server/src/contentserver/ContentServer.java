/*
 * Stand-in for the app's content server, which can't be had. It serves every call that
 * api.ApiClient makes, computing each answer from stubs/content-server/data.json (read at start,
 * path relative to the project's root) and from the request. Logins, sessions, referral codes and
 * opened-counts live in memory only. Run: contentserver.ContentServer [port].
 */
package contentserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class ContentServer {

    /** The port in api.ApiClient.BASE_URL. */
    public static final int DEFAULT_PORT = 8089;
    public static final String DATA_FILE = "stubs/content-server/data.json";

    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final JsonObject data;
    private final Map<Integer, Integer> opened = new HashMap<>();
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, JsonObject> usersByLogin = new HashMap<>();
    private final Map<String, JsonObject> usersBySession = new HashMap<>();

    /** A refused request: its status and the message sent back. */
    private static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private ContentServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::answer);
        server.createContext("/media/", exchange -> image(exchange, exchange.getRequestURI().getPath().substring("/media/".length())));
        server.createContext("/api/storyImages", exchange -> image(exchange, params(exchange).get("imageName")));
    }

    /** What an operator changes in the Android config ("free_mode", "free_rate", ...). */
    public void setAndroidConfig(String key, int value) {
        data.getAsJsonObject("config").getAsJsonObject("android").addProperty(key, value);
    }

    /** What an operator changes as the latest app version (the versionCode that app-version answers). */
    public void setAppVersion(int versionCode) {
        data.addProperty("appVersion", versionCode);
    }

    /** Starts serving on 127.0.0.1; port 0 takes any free port. */
    public static ContentServer start(int port) throws IOException {
        ContentServer contentServer = new ContentServer(port);
        contentServer.server.start();
        return contentServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ContentServer contentServer = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Content server at http://127.0.0.1:" + contentServer.port() + "/api/");
    }

    private void answer(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement body;
        try {
            Map<String, String> params = params(exchange);
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
            String query = exchange.getRequestURI().getRawQuery() == null ? ""
                    : exchange.getRequestURI().getRawQuery().replaceAll("(^|&)page=[^&]*", "").replaceFirst("^&", "");
            // This list's address with the other parameters, ready for a page number.
            String listUrl = host + exchange.getRequestURI().getRawPath() + "?" + (query.isEmpty() ? "" : query + "&");
            body = route(exchange.getRequestURI().getPath().substring("/api/".length()), params, host, listUrl, exchange);
        } catch (Refusal refusal) {
            status = refusal.status;
            body = message(refusal.getMessage());
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(String path, Map<String, String> p, String host, String listUrl, HttpExchange exchange) {
        switch (path) {
            case "config":
                return data.get("config");
            case "app-version": {
                JsonObject version = message("Latest version");
                version.add("data", data.get("appVersion"));
                return version;
            }
            case "login/google":
            case "login/facebook":
                return login(path.substring("login/".length()), p.get("token"));
            case "referral":
                return referral(exchange.getRequestHeaders().getFirst("Authorization"), p.get("code"));
            case "collections":
                return data.get("collections");
            case "stories": {
                String category = p.get("category_id");
                return page(stories(story -> story.get("category_id").getAsString().equals(category), host),
                        number(p, "page"), pageSize("stories"), listUrl);
            }
            case "stories/popular": {
                List<JsonElement> popular = stories(story -> true, host);
                popular.sort(Comparator.comparingInt(story -> -story.getAsJsonObject().get("readCount").getAsInt()));
                return page(popular, number(p, "page"), pageSize("stories"), listUrl);
            }
            case "story":
                return storyItem(findStory(p.get("story_identifier"), p.get("story_id")), host);
            case "story/episode":
                return episode(findStory(p.get("story_identifier"), null), p.get("episode"), p.get("ishooked"), host);
            case "story/next":
                return nextStory(number(p, "story_id"), p.get("category_id"), host);
            case "story/opened": {
                JsonObject story = findStory(null, p.get("story_id"));
                opened.merge(story.get("id").getAsInt(), 1, Integer::sum);
                JsonObject count = message("Opened");
                count.addProperty("data", readCount(story));
                return count;
            }
            case "notifications": {
                List<JsonElement> notes = new ArrayList<>();
                for (JsonElement element : data.getAsJsonArray("notifications")) {
                    JsonObject note = element.getAsJsonObject().deepCopy();
                    note.addProperty("image", host + "/media/" + note.get("image").getAsString());
                    note.add("updated_at", note.get("created_at"));
                    notes.add(note);
                }
                notes.sort(Comparator.comparing((JsonElement note) -> note.getAsJsonObject().get("created_at").getAsString()).reversed());
                return page(notes, number(p, "page"), pageSize("notifications"), listUrl);
            }
            case "novels/genres":
                return data.get("genres");
            case "novels/recommended":
                return novels(null, null, "rating", number(p, "page"), host, listUrl);
            case "novels":
                return novels(null, null, "updatedAt", number(p, "page"), host, listUrl);
            case "novels/new":
                return novels(null, null, "createdAt", number(p, "page"), host, listUrl);
            case "novels/search":
                return novels(p.get("query"), p.get("genre_id"), "name", number(p, "page"), host, listUrl);
            case "novel":
                return novelInfo(findNovel("name", p.get("name")), host);
            case "novel/info":
            case "novel/chapters":
                return chapterPage(findNovel("id", p.get("novel_id")), path.equals("novel/info") ? 1 : number(p, "page"), listUrl);
            case "novel/chapter-names": {
                JsonObject novel = findNovel("name", p.get("name"));
                JsonArray names = new JsonArray();
                for (int n = 1; n <= novel.get("chapters").getAsInt(); n++) {
                    JsonObject name = new JsonObject();
                    name.addProperty("name", "Chapter " + n);
                    names.add(name);
                }
                return names;
            }
            case "novel/chapter":
                return chapter(findNovel("name", p.get("name")), p.get("cursor"));
            default:
                throw new Refusal(404, "No such call: " + path);
        }
    }

    // Chat stories

    private JsonObject findStory(String identifier, String id) {
        for (JsonElement element : data.getAsJsonArray("stories")) {
            JsonObject story = element.getAsJsonObject();
            if (id != null && !id.isEmpty() ? story.get("id").getAsString().equals(id)
                    : story.get("storyIdentifier").getAsString().equals(identifier)) {
                return story;
            }
        }
        throw new Refusal(404, "Story not found");
    }

    private int readCount(JsonObject story) {
        return story.get("readCount").getAsInt() + opened.getOrDefault(story.get("id").getAsInt(), 0);
    }

    private List<JsonElement> stories(Predicate<JsonObject> filter, String host) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("stories")) {
            if (filter.test(element.getAsJsonObject())) {
                list.add(storyItem(element.getAsJsonObject(), host));
            }
        }
        return list;
    }

    /** A story as the app's list entry: no people or messages, episodes with their order and count. */
    private JsonObject storyItem(JsonObject story, String host) {
        JsonObject item = story.deepCopy();
        item.remove("people");
        item.addProperty("image", host + "/media/" + story.get("image").getAsString());
        item.addProperty("readCount", readCount(story));
        JsonArray episodes = new JsonArray();
        JsonArray source = story.getAsJsonArray("episodes");
        for (int order = 0; order < source.size(); order++) {
            JsonObject episode = new JsonObject();
            episode.add("id", source.get(order).getAsJsonObject().get("id"));
            episode.addProperty("order", order);
            episode.addProperty("episodeCount", source.size());
            episode.add("description", source.get(order).getAsJsonObject().get("description"));
            episodes.add(episode);
        }
        item.add("episodes", episodes);
        return item;
    }

    /**
     * The episode is named by its order when ishooked is "0" and by its id otherwise. Stories with
     * ishooked "0" are read with int person ids and a boolean typing flag; the others with string
     * person ids and typing as 0, 1 (typing row) or 2 (typing, then the text).
     */
    private JsonObject episode(JsonObject story, String episode, String ishooked, String host) {
        boolean byOrder = "0".equals(ishooked);
        JsonArray episodes = story.getAsJsonArray("episodes");
        for (int order = 0; order < episodes.size(); order++) {
            JsonObject source = episodes.get(order).getAsJsonObject();
            if (!(byOrder ? String.valueOf(order) : source.get("id").getAsString()).equals(episode)) continue;
            JsonArray messages = new JsonArray();
            for (JsonElement element : source.getAsJsonArray("messages")) {
                JsonObject message = element.getAsJsonObject().deepCopy();
                if (message.has("personId") && !byOrder) {
                    message.addProperty("personId", message.get("personId").getAsString());
                }
                int typing = message.has("typing") ? message.get("typing").getAsInt() : 0;
                if (byOrder) message.addProperty("typing", typing != 0);
                else message.addProperty("typing", typing);
                if (message.has("video")) {
                    message.addProperty("video", host + "/media/" + message.get("video").getAsString());
                    message.addProperty("videoSmall", host + "/media/" + message.get("videoSmall").getAsString());
                }
                messages.add(message);
            }
            JsonArray people = new JsonArray();
            for (JsonElement element : story.getAsJsonArray("people")) {
                JsonObject person = element.getAsJsonObject().deepCopy();
                if (!byOrder) person.addProperty("id", person.get("id").getAsString());
                people.add(person);
            }
            JsonObject content = new JsonObject();
            content.add("storyId", story.get("id"));
            content.addProperty("number", order + 1);
            content.add("people", people);
            content.add("messages", messages);
            return content;
        }
        throw new Refusal(404, "Episode not found");
    }

    /** The story after storyId in the collection, the first one after the last. */
    private JsonObject nextStory(int storyId, String category, String host) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("stories")) {
            if (element.getAsJsonObject().get("category_id").getAsString().equals(category)) {
                list.add(element.getAsJsonObject());
            }
        }
        if (list.isEmpty()) throw new Refusal(404, "Collection not found");
        int index = 0;
        while (index < list.size() && list.get(index).get("id").getAsInt() != storyId) index++;
        return storyItem(list.get(index >= list.size() ? 0 : (index + 1) % list.size()), host);
    }

    // Users

    private JsonObject login(String provider, String token) {
        if (token == null || token.trim().isEmpty()) throw new Refusal(400, "Sign-in token missing");
        JsonObject user = usersByLogin.get(provider + ":" + token);
        if (user == null) {
            int id = users.size() + 1;
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            String now = utc.format(new Date());
            user = new JsonObject();
            user.addProperty("id", id);
            user.addProperty("name", "Reader " + id);
            user.addProperty(provider.equals("google") ? "googleId" : "facebookId", token);
            user.addProperty("referralCode", String.format("HK%05d", id * 7919 % 100000));
            user.addProperty("activeReferralCode", false);
            // A new account has no paid time: its subscription ends when it is made.
            user.addProperty("memberExpiredDate", now);
            user.addProperty("createdAt", now);
            user.addProperty("updatedAt", now);
            users.add(user);
            usersByLogin.put(provider + ":" + token, user);
        }
        String session = UUID.randomUUID().toString();
        usersBySession.put(session, user);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", session);
        answer.add("user", user);
        return answer;
    }

    /** A user may enter one code, not their own. The code is only recorded: it gives no paid time. */
    private JsonObject referral(String authorization, String code) {
        JsonObject user = authorization == null ? null : usersBySession.get(authorization.replaceFirst("^Bearer ", ""));
        if (user == null) throw new Refusal(401, "Please sign in first");
        if (code == null || code.trim().isEmpty()) throw new Refusal(400, "Please enter a code");
        if (user.get("activeReferralCode").getAsBoolean()) throw new Refusal(409, "You have already entered a code");
        if (user.get("referralCode").getAsString().equalsIgnoreCase(code.trim())) throw new Refusal(400, "You can't enter your own code");
        for (JsonObject owner : users) {
            if (owner.get("referralCode").getAsString().equalsIgnoreCase(code.trim())) {
                user.addProperty("activeReferralCode", true);
                return message("Code accepted");
            }
        }
        throw new Refusal(404, "This code does not exist");
    }

    // Novels

    private JsonObject findNovel(String field, String value) {
        for (JsonElement element : data.getAsJsonArray("novels")) {
            if (element.getAsJsonObject().get(field).getAsString().equals(value)) return element.getAsJsonObject();
        }
        throw new Refusal(404, "Novel not found");
    }

    /** The novel as the app's StoryInfo: genres as a JSON text of names, its chapter count. */
    private JsonObject novelInfo(JsonObject novel, String host) {
        JsonObject info = novel.deepCopy();
        info.remove("paragraphs");
        info.remove("chapters");
        info.add("num_chapters", novel.get("chapters"));
        info.addProperty("image", host + "/media/" + novel.get("image").getAsString());
        List<String> genres = new ArrayList<>();
        for (JsonElement id : novel.getAsJsonArray("genres")) {
            for (JsonElement genre : data.getAsJsonArray("genres")) {
                if (genre.getAsJsonObject().get("id").equals(id)) genres.add(genre.getAsJsonObject().get("name").getAsString());
            }
        }
        info.addProperty("genres", gson.toJson(genres));
        return info;
    }

    /** Novels matching the text (in name or author) and genre, sorted by the field (rating and dates highest first). */
    private JsonObject novels(String query, String genreId, String sortField, int page, String host, String listUrl) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("novels")) {
            JsonObject novel = element.getAsJsonObject();
            String text = (novel.get("name").getAsString() + " " + novel.get("author").getAsString()).toLowerCase();
            boolean inGenre = genreId == null;
            for (JsonElement id : novel.getAsJsonArray("genres")) inGenre |= id.getAsString().equals(genreId);
            if (inGenre && (query == null || text.contains(query.trim().toLowerCase()))) found.add(novel);
        }
        Comparator<JsonObject> order = Comparator.comparing(novel -> novel.get(sortField).getAsString());
        if (sortField.equals("rating")) order = Comparator.comparingDouble(novel -> novel.get("rating").getAsDouble());
        found.sort(sortField.equals("name") ? order : order.reversed());
        List<JsonElement> infos = new ArrayList<>();
        for (JsonObject novel : found) infos.add(novelInfo(novel, host));
        return page(infos, page, pageSize("novels"), listUrl);
    }

    private JsonObject chapterPage(JsonObject novel, int page, String listUrl) {
        List<JsonElement> chapters = new ArrayList<>();
        for (int n = 1; n <= novel.get("chapters").getAsInt(); n++) {
            JsonObject chapter = new JsonObject();
            chapter.addProperty("id", novel.get("id").getAsInt() * 10000 + n);
            chapter.add("book_id", novel.get("id"));
            chapter.addProperty("name", "Chapter " + n);
            chapter.addProperty("orderIndex", n);
            chapter.add("createdAt", novel.get("createdAt"));
            chapter.add("updatedAt", novel.get("updatedAt"));
            chapters.add(chapter);
        }
        return page(chapters, page, pageSize("chapters"), listUrl);
    }

    /**
     * The chapter named by the cursor: its title, then as many of the novel's paragraphs as the
     * "paragraphs" size, cycling from a place that moves with the chapter; as escaped HTML, which
     * the app unescapes and then renders.
     */
    private JsonObject chapter(JsonObject novel, String cursor) {
        int count = novel.get("chapters").getAsInt();
        int n = 0;
        for (int i = 1; i <= count; i++) {
            if (("Chapter " + i).equals(cursor)) n = i;
        }
        if (n == 0) throw new Refusal(404, "Chapter not found");
        JsonArray paragraphs = novel.getAsJsonArray("paragraphs");
        StringBuilder html = new StringBuilder("<h3>Chapter " + n + "</h3>");
        for (int i = 0; i < pageSize("paragraphs"); i++) {
            html.append("<p>").append(paragraphs.get((n - 1 + i) % paragraphs.size()).getAsString()).append("</p>");
        }
        JsonObject chapter = new JsonObject();
        chapter.addProperty("name", "Chapter " + n);
        chapter.addProperty("html", html.toString().replace("<", "&lt;").replace(">", "&gt;"));
        chapter.addProperty("pre_chapter", n > 1 ? "Chapter " + (n - 1) : null);
        chapter.addProperty("next_chapter", n < count ? "Chapter " + (n + 1) : null);
        return chapter;
    }

    // Shared

    private int pageSize(String list) {
        return data.getAsJsonObject("pageSizes").get(list).getAsInt();
    }

    /** One page (1-based) of the list, in the paged shape every list call shares. */
    private static JsonObject page(List<JsonElement> all, int page, int perPage, String listUrl) {
        int lastPage = Math.max(1, (all.size() + perPage - 1) / perPage);
        int from = Math.min(all.size(), (Math.max(page, 1) - 1) * perPage);
        int to = Math.min(all.size(), from + perPage);
        JsonArray items = new JsonArray();
        for (JsonElement element : all.subList(from, to)) items.add(element);
        JsonObject answer = new JsonObject();
        answer.addProperty("current_page", page);
        answer.addProperty("last_page", lastPage);
        answer.addProperty("per_page", perPage);
        answer.addProperty("total", all.size());
        answer.addProperty("from", items.size() == 0 ? null : from + 1);
        answer.addProperty("to", to);
        answer.addProperty("path", listUrl.replaceFirst("[?&]$", ""));
        answer.addProperty("next_page_url", page < lastPage ? listUrl + "page=" + (page + 1) : null);
        answer.add("data", items);
        return answer;
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        if (text != null) message.addProperty("message", text);
        return message;
    }

    private static int number(Map<String, String> params, String name) {
        try {
            return Integer.parseInt(params.getOrDefault(name, "1"));
        } catch (NumberFormatException e) {
            throw new Refusal(400, "Not a number: " + name);
        }
    }

    /** Parameters of the query and, for a POST, of the form body. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        decode(query, params);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            decode(new String(body.toByteArray(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void decode(String form, Map<String, String> params) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Pictures named in the data: a plain square whose colour comes from the name. */
    private void image(HttpExchange exchange, String name) throws IOException {
        if (name == null || !name.endsWith(".png")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(name.hashCode() & 0xFFFFFF);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) picture.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }
}
