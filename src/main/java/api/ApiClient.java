/*
 * Each public method names one server path and its parameters and passes them to request. request
 * encodes the parameters and copies the current token on the caller's thread, then makes the HTTP
 * call on a pooled worker. The answer is read as UTF-8 text and posted back to the main thread,
 * where deliver sends a 2xx status to onSuccess and anything else to onFailure. The only shared
 * state is the static base URL, the token, the executor and the main-thread handler.
 */
package api;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Calls to the content server. Each request runs on a worker thread; its callback runs on the main
 * thread with the HTTP status and the body as text. statusCode -1 means the server could not be
 * reached.
 */
public class ApiClient {

    /**
     * Where the content server answers. Tests point it at the port their own server got.
     */
    public static String BASE_URL = "http://127.0.0.1:8089/api/";

    /**
     * Session token from the last login, sent with every later call.
     */
    public static String authToken;

    /**
     * A cached pool gives each request an idle or new thread, so calls run in parallel and their
     * callbacks can arrive in any order.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so every callback runs on the UI thread whichever worker finished.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ApiCallback {
        /**
         * A ParseException thrown here is caught by deliver and passed to onFailure with the same
         * status and body.
         */
        void onSuccess(int statusCode, String data) throws ParseException;

        /**
         * throwable is null when the server answered with a non-2xx status, and is the IOException
         * when the call itself failed.
         */
        void onFailure(int statusCode, String errorData, Throwable throwable);
    }

    public static void getConfig(ApiCallback callback) {
        request("GET", "config", callback);
    }

    public static void getAppVersion(ApiCallback callback) {
        request("GET", "app-version", callback);
    }

    public static void loginWithGoogle(String token, ApiCallback callback) {
        request("POST", "login/google", callback, "token", token);
    }

    public static void loginFacebook(String token, ApiCallback callback) {
        request("POST", "login/facebook", callback, "token", token);
    }

    public static void applyReferralCode(String code, ApiCallback callback) {
        request("POST", "referral", callback, "code", code);
    }

    public static void getCollections(ApiCallback callback) {
        request("GET", "collections", callback);
    }

    public static void getStoriesPage(int page, int categoryId, ApiCallback callback) {
        request("GET", "stories", callback, "category_id", String.valueOf(categoryId), "page", String.valueOf(page));
    }

    /**
     * The Popular list, most read first.
     */
    public static void getPopularStories(int page, ApiCallback callback) {
        request("GET", "stories/popular", callback, "page", String.valueOf(page));
    }

    /**
     * Looks the story up by storyId when it is not empty, otherwise by storyIdentifier.
     */
    public static void getStory(String storyIdentifier, String storyId, ApiCallback callback) {
        request("GET", "story", callback, "story_identifier", storyIdentifier, "story_id", storyId);
    }

    /**
     * episode is the episode's order when ishooked is "0", otherwise its id.
     */
    public static void getEpisodeContent(String storyIdentifier, String episode, String ishooked, ApiCallback callback) {
        request("GET", "story/episode", callback, "story_identifier", storyIdentifier, "episode", episode, "ishooked", ishooked);
    }

    public static void getNextStory(int storyId, int categoryId, ApiCallback callback) {
        request("GET", "story/next", callback, "story_id", String.valueOf(storyId), "category_id", String.valueOf(categoryId));
    }

    public static void notifyStoryOpened(int storyId, ApiCallback callback) {
        request("POST", "story/opened", callback, "story_id", String.valueOf(storyId));
    }

    public static void getNotifications(int page, ApiCallback callback) {
        request("GET", "notifications", callback, "page", String.valueOf(page));
    }

    /**
     * The novel genres.
     */
    public static void getNovelGenres(ApiCallback callback) {
        request("GET", "novels/genres", callback);
    }

    public static void getRecommended(int page, ApiCallback callback) {
        request("GET", "novels/recommended", callback, "page", String.valueOf(page));
    }

    public static void getPage(int page, ApiCallback callback) {
        request("GET", "novels", callback, "page", String.valueOf(page));
    }

    public static void getNewStories(int page, ApiCallback callback) {
        request("GET", "novels/new", callback, "page", String.valueOf(page));
    }

    public static void searchNovels(String query, Integer genreId, int page, ApiCallback callback) {
        // A null genreId becomes a null value, which encode drops, so no genre_id is sent at all.
        request("GET", "novels/search", callback, "query", query,
                "genre_id", genreId == null ? null : String.valueOf(genreId), "page", String.valueOf(page));
    }

    public static void getNovelDetail(String name, ApiCallback callback) {
        request("GET", "novel", callback, "name", name);
    }

    public static void fetchNovelInfo(int novelId, ApiCallback callback) {
        request("GET", "novel/info", callback, "novel_id", String.valueOf(novelId));
    }

    public static void fetchChapterPage(int novelId, int page, ApiCallback callback) {
        request("GET", "novel/chapters", callback, "novel_id", String.valueOf(novelId), "page", String.valueOf(page));
    }

    public static void fetchChapterNames(ApiCallback callback, String novelName) {
        request("GET", "novel/chapter-names", callback, "name", novelName);
    }

    /**
     * cursor is a chapter name; the answer names the chapters before and after it.
     */
    public static void getChapter(String novelName, String cursor, ApiCallback callback) {
        request("GET", "novel/chapter", callback, "name", novelName, "cursor", cursor);
    }

    /**
     * params are name, value pairs; a null value is left out. A GET sends them in the query, a
     * POST as a form body.
     */
    private static void request(String method, String path, ApiCallback callback, String... params) {
        String query = encode(params);
        // The token is read once here, so a login that finishes while this call runs does not
        // change the header it sends; BASE_URL, by contrast, is read on the worker.
        String token = authToken;
        executor.execute(() -> {
            int statusCode = -1;
            String body = null;
            try {
                // Only a GET puts the query in the URL, and only when it is not empty: getConfig
                // requests BASE_URL + "config" with no '?'.
                String url = BASE_URL + path + (method.equals("GET") && !query.isEmpty() ? "?" + query : "");
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                // A null token, as before any login, sends no Authorization header.
                if (token != null) {
                    connection.setRequestProperty("Authorization", "Bearer " + token);
                }
                if (method.equals("POST")) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // The body is written and its stream closed before the status is asked for
                    // below.
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(query.getBytes(StandardCharsets.UTF_8));
                    }
                }
                statusCode = connection.getResponseCode();
                // Status 400 and up is read from the error stream, which can be null; read turns
                // that into an empty body.
                body = read(statusCode < 400 ? connection.getInputStream() : connection.getErrorStream());
                connection.disconnect();
            } catch (IOException e) {
                // A failure before any answer leaves statusCode at -1; a failure while reading the
                // body keeps the real status with a null body.
                int failedCode = statusCode;
                String failedBody = body;
                mainHandler.post(() -> callback.onFailure(failedCode, failedBody, e));
                return;
            }
            // These are copied into effectively final locals because the lambda cannot capture the
            // reassigned statusCode and body.
            int code = statusCode;
            String data = body;
            mainHandler.post(() -> deliver(callback, code, data));
        });
    }

    private static void deliver(ApiCallback callback, int statusCode, String data) {
        // Any status outside 200–299 is a failure with no throwable, e.g. 404 gives onFailure(404,
        // body, null).
        if (statusCode < 200 || statusCode >= 300) {
            callback.onFailure(statusCode, data, null);
            return;
        }
        try {
            callback.onSuccess(statusCode, data);
        } catch (ParseException e) {
            callback.onFailure(statusCode, data, e);
        }
    }

    private static String encode(String... params) {
        StringBuilder query = new StringBuilder();
        try {
            for (int i = 0; i < params.length; i += 2) {
                // params come as name, value pairs; a null value skips its whole pair and adds no
                // '&'.
                if (params[i + 1] == null) continue;
                if (query.length() > 0) query.append('&');
                // Only the value is URL-encoded, as UTF-8 with spaces as '+': ("query", "a b",
                // "genre_id", null, "page", "2") gives query=a+b&page=2.
                query.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    private static String read(InputStream in) throws IOException {
        // A null stream, which a missing error stream gives, reads as an empty string.
        if (in == null) return "";
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads in 8 KB chunks until end of stream and decodes only at the end, so a UTF-8
            // character split across two chunks stays whole.
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
