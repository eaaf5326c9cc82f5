/*
 * Drives the app the way a user would, on top of AppHarness. start() configures the harness
 * server. The other helpers launch screens, advance the main looper with AppHarness.run and
 * runUntil, tap rows and read text. Home is reached only through Splash. The reader is launched
 * with the same extras a story list passes, after its story JSON is fetched from the current
 * ApiClient.BASE_URL. serverDown and setNetwork change global state, the static base URL and the
 * shadow connectivity, and every later call in the same test sees that change.
 */
package prireza.hooked;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import api.ApiClient;
import models.ChatMessage;
import models.PagedChapters;
import models.StateStory;
import preferences.AppPreferences;
import prireza.hooked.activities.ContainerStoriesActivity;
import prireza.hooked.activities.MainActivity;
import prireza.hooked.activities.SplashActivity;
import prireza.hooked.fragments.ContainerStoriesFragment;
import prireza.hooked.fragments.StoriesFragment;
import utils.JsonUtils;

/** What the chat-story tests do as a user would: open screens, tap, read what shows. */
final class ChatApp {
    /**
     * Holds only static helpers, so no instance is ever made.
     */
    private ChatApp() {
    }

    /** A fresh start: the stand-in in free mode (free_rate 0). */
    static void start() throws Exception {
        // The server is started before any config is set, because each setter goes through
        // AppHarness.server(). free_mode 1 with free_rate 0 and app version 2 is the baseline that
        // the test class's tearDown puts back.
        AppHarness.startServer();
        AppHarness.server().setAndroidConfig("free_mode", 1);
        AppHarness.server().setAndroidConfig("free_rate", 0);
        AppHarness.server().setAppVersion(2);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Points the app at an address of the stand-in that answers every call with an error. */
    static void serverDown() {
        // BASE_URL is one static shared by every ApiClient call and by storyJson, so after this
        // even story() in the same test takes the failing path. Nothing in this class sets it
        // back.
        ApiClient.BASE_URL = "http://127.0.0.1:" + AppHarness.server().port() + "/down/";
    }

    static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo is built on every call but installed only when connected
        // is true. A null active network is how the shadow ConnectivityManager reports that there
        // is no connection.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(connected ? info : null);
    }

    static void startAtSplash() {
        AppHarness.launch(SplashActivity.class, new Intent(app(), SplashActivity.class));
    }

    /** Launches at Splash and waits for Home with its Popular tab filled. */
    static ContainerStoriesActivity openHome() {
        startAtSplash();
        // Waits for three things in order: the current activity is Home, its pager has made the
        // tab-5 list, and that list has items. storiesOf can return null while the pager catches
        // up, so it is checked before .items is read.
        AppHarness.runUntil(() -> AppHarness.current instanceof ContainerStoriesActivity
                && storiesOf(AppHarness.current, 5) != null && !storiesOf(AppHarness.current, 5).items.isEmpty());
        return (ContainerStoriesActivity) AppHarness.current;
    }

    /** The collection tab's list at that index, once the pager has made it. */
    static StoriesFragment storiesOf(Activity activity, int tab) {
        // Returns null instead of failing while the container fragment, its adapter or its
        // attachment is not ready, so this can be polled from runUntil.
        ContainerStoriesFragment home = ((ContainerStoriesActivity) activity).storiesFragment;
        if (home == null || home.adapter == null || !home.isAdded()) return null;
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            // A fragment matches only if it has an items list and its catId equals the id of the
            // tab at that index in home.adapter.tabs.
            if (fragment instanceof StoriesFragment && ((StoriesFragment) fragment).items != null
                    && ((StoriesFragment) fragment).catId == home.adapter.tabs.get(tab).getId()) {
                return (StoriesFragment) fragment;
            }
        }
        return null;
    }

    /** A story as the app's lists get it from the server. */
    static String storyJson(String identifier) throws Exception {
        // Reads the raw body from the server's story endpoint at the current BASE_URL, so this
        // also follows serverDown. Try-with-resources closes the stream even when the read fails.
        try (InputStream in = new URL(ApiClient.BASE_URL + "story?story_identifier=" + identifier).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static PagedChapters.StoryItem story(String identifier) throws Exception {
        // Parses with the app's own Gson, so fields map exactly as the app maps them.
        return JsonUtils.getGson().fromJson(storyJson(identifier), PagedChapters.StoryItem.class);
    }

    /** Opens the reader on an episode the way a story list does, at the given level. */
    static MainActivity openReader(String identifier, String episodeId, int level) throws Exception {
        // The level is written to preferences before the launch, so the reader starts at it. The
        // tests use 0 for an unpaid reader.
        AppPreferences.INSTANCE.putInt("pref_is_subscription", level);
        PagedChapters.StoryItem story = story(identifier);
        // Reading state is made only when none exists. Any state a test saved beforehand, such as
        // a percent read, is kept.
        if (StateStory.getStateStory(identifier) == null) StateStory.initStateStory(story);
        Intent intent = new Intent(app(), MainActivity.class);
        // categoryId arrives as a string and must parse as an int; a story without one throws
        // here.
        intent.putExtra("ID_CAT", Integer.parseInt(story.categoryId));
        intent.putExtra("story", storyJson(identifier));
        intent.putExtra("id_episode_selected", episodeId);
        MainActivity reader = AppHarness.launch(MainActivity.class, intent);
        // Waits until the reader has its story content and the adapter's message list, then runs
        // 600 ms more so the first rows settle before anything is counted.
        AppHarness.runUntil(() -> reader.storyContent != null && reader.contentAdapter.messages != null);
        AppHarness.run(600);
        return reader;
    }

    /** Messages the reader shows, the end card included. */
    static int shown(MainActivity reader) {
        int count = 0;
        // Only non-null entries count; null slots in messages are not shown messages.
        for (ChatMessage message : reader.contentAdapter.messages) if (message != null) count++;
        return count;
    }

    /** Taps below the last message until one more shows (a typing row holds taps a while). */
    static void tap(MainActivity reader) {
        int before = shown(reader);
        // Makes up to 30 taps of 500 ms each, about 15 s of looper time, and stops as soon as the
        // count changes. The assertion then demands exactly one new message, so a tap that added
        // two fails.
        for (int i = 0; i < 30 && shown(reader) == before; i++) {
            tapOnce(reader);
        }
        assertEquals(before + 1, shown(reader));
    }

    static void tapOnce(MainActivity reader) {
        RecyclerView list = reader.findViewById(R.id.rv_content_story);
        // Clicks the holder at the last adapter position. If that row is not laid out, there is no
        // holder and the click is skipped, but the looper still runs 500 ms.
        RecyclerView.ViewHolder bottom = list.findViewHolderForAdapterPosition(reader.contentAdapter.getItemCount() - 1);
        if (bottom != null) bottom.itemView.performClick();
        AppHarness.run(500);
    }

    static RecyclerView.ViewHolder row(MainActivity reader, int position) {
        RecyclerView list = reader.findViewById(R.id.rv_content_story);
        // Scrolls and runs 100 ms so the row gets bound. The holder can still be null if the row
        // is not laid out.
        list.scrollToPosition(position);
        AppHarness.run(100);
        return list.findViewHolderForAdapterPosition(position);
    }

    static String text(View root, int id) {
        // Throws if the view with that id is missing or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Hands a finished activity's result to the one that asked for it, as the system does. */
    static void deliverResult(Activity caller, Activity finished) {
        // Passes the finished activity's starting intent, and the result code and data it set, to
        // the caller's onActivityResult through Robolectric.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The nearest view that takes taps around the shown text. */
    static View tappable(View root, String text) {
        // Climbs from the matched text through its parents to the first view with a click
        // listener. Returns null when no shown text matches.
        View found = find(root, text);
        while (found != null && !found.hasOnClickListeners()) found = (View) found.getParent();
        return found;
    }

    private static View find(View root, String text) {
        // Searches depth-first with children in index order. The first shown TextView whose whole
        // text equals the string wins, so duplicates resolve to the earliest one in layout order.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
