package prireza.hooked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import config.AppConfig;
import models.ChatMessage;
import models.LoginResponse;
import models.LoginType;
import models.PagedChapters;
import models.StateEpisode;
import models.StateStory;
import models.StoriesCache;
import preferences.AppPreferences;
import prireza.hooked.activities.ContainerStoriesActivity;
import prireza.hooked.activities.MainActivity;
import prireza.hooked.activities.SplashActivity;
import prireza.hooked.fragments.StoriesFragment;
import utils.JsonUtils;

/**
 * The rules the chat-story jobs rest on: the launch route by config and subscription level, the
 * lucky roll kept once rolled, the reading percentage saved and resumed, the lock and countdown
 * branches for unpaid readers, and the collection cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatStoriesRulesTest {

    @Before
    public void setUp() throws Exception {
        java.lang.reflect.Field armed = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        armed.setAccessible(true);
        armed.setBoolean(null, true);
        AppHarness.startServer();
        AppHarness.server().setAndroidConfig("free_mode", 1);
        AppHarness.server().setAndroidConfig("free_rate", 0);
    }

    @After
    public void tearDown() {
        AppHarness.server().setAndroidConfig("free_mode", 1);
        AppHarness.server().setAndroidConfig("free_rate", 0);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app at Splash and returns the screen it settles on. */
    private static Class<?> launch() {
        AppHarness.launch(SplashActivity.class, new Intent(app(), SplashActivity.class));
        AppHarness.runUntil(() -> !(AppHarness.current instanceof SplashActivity));
        return AppHarness.current.getClass();
    }

    // Route by config and level

    @Test
    public void notFreeModeUnpaidGoesToTheReaderOnTheLastReadEpisode() throws Exception {
        AppHarness.server().setAndroidConfig("free_mode", 0);
        PagedChapters.StoryItem firstDate = story("first-date");
        StateStory.initStateStory(firstDate);
        StateStory.saveEpisodeReading("first-date", new StateEpisode("first-date-2", true, 0, 2, "x"));
        assertEquals(MainActivity.class, launch());
        MainActivity reader = (MainActivity) AppHarness.current;
        assertEquals("first-date-2", reader.selectedEpisodeId);
        AppHarness.runUntil(() -> AppHarness.visibleTexts().contains("Forty minutes later."));
    }

    @Test
    public void notFreeModeSubscriberGoesHome() {
        AppHarness.server().setAndroidConfig("free_mode", 0);
        AppPreferences.INSTANCE.putInt("pref_is_subscription", AppConfig.PLAN_MONTHLY);
        assertEquals(ContainerStoriesActivity.class, launch());
        assertEquals(AppConfig.PLAN_MONTHLY, AppConfig.subscriptionStatus);
    }

    @Test
    public void freeModeUnpaidGoesHomeWithLevelZero() {
        AppConfig.subscriptionStatus = 5;
        assertEquals(ContainerStoriesActivity.class, launch());
        assertEquals(0, AppConfig.subscriptionStatus);
        assertEquals(0, AppPreferences.INSTANCE.getInt("pref_is_subscription", -1));
    }

    // The lucky roll

    @Test
    public void luckyRollWonIsKeptOnLaterLaunches() {
        AppHarness.server().setAndroidConfig("free_rate", 100);
        assertEquals(ContainerStoriesActivity.class, launch());
        assertFalse(AppPreferences.INSTANCE.getBoolean("PREF_IS_USER_MUST_PAY", true));
        assertEquals(AppConfig.LUCKY_SUBSCRIPTION, AppConfig.subscriptionStatus);
        // A later launch does not roll again, even when nobody could win now.
        AppHarness.server().setAndroidConfig("free_rate", 0);
        AppHarness.reset();
        assertEquals(ContainerStoriesActivity.class, launch());
        assertEquals(AppConfig.LUCKY_SUBSCRIPTION, AppConfig.subscriptionStatus);
    }

    @Test
    public void luckyRollLostIsKeptOnLaterLaunches() {
        assertEquals(ContainerStoriesActivity.class, launch());
        assertTrue(AppPreferences.INSTANCE.getBoolean("PREF_IS_USER_MUST_PAY", false));
        AppHarness.server().setAndroidConfig("free_rate", 100);
        AppHarness.reset();
        assertEquals(ContainerStoriesActivity.class, launch());
        assertTrue(AppPreferences.INSTANCE.getBoolean("PREF_IS_USER_MUST_PAY", false));
        assertEquals(0, AppConfig.subscriptionStatus);
    }

    // The saved login

    @Test
    public void savedFacebookLoginIsRestoredThroughTheServer() {
        AppPreferences.INSTANCE.putBoolean("PREF_IS_LOGIN", true);
        AppPreferences.INSTANCE.putString("PREF_TYPE_LOGIN", LoginType.LOGIN_FACEBOOK.name());
        AppPreferences.INSTANCE.putString("PREF_FB_TOKEN", "fb-token-1");
        assertEquals(ContainerStoriesActivity.class, launch());
        assertNotNull(ApiClient.authToken);
        LoginResponse user = JsonUtils.getGson().fromJson(AppPreferences.INSTANCE.getString("PREF_USER", ""), LoginResponse.class);
        assertTrue(user.user.referralCode.startsWith("HK"));
        assertTrue(AppPreferences.INSTANCE.getBoolean("PREF_IS_LOGIN", false));
        // The server's new account has no paid time left.
        assertEquals(0, AppConfig.subscriptionStatus);
    }

    @Test
    public void savedGoogleLoginThatCannotSignInSilentlyStillGoesHome() {
        AppPreferences.INSTANCE.putBoolean("PREF_IS_LOGIN", true);
        AppPreferences.INSTANCE.putString("PREF_TYPE_LOGIN", LoginType.LOGIN_GOOGLE.name());
        assertEquals(ContainerStoriesActivity.class, launch());
    }

    @Test
    public void facebookLoginWithoutTokenIsForgotten() {
        AppPreferences.INSTANCE.putBoolean("PREF_IS_LOGIN", true);
        AppPreferences.INSTANCE.putString("PREF_TYPE_LOGIN", LoginType.LOGIN_FACEBOOK.name());
        assertEquals(ContainerStoriesActivity.class, launch());
        assertFalse(AppPreferences.INSTANCE.getBoolean("PREF_IS_LOGIN", true));
        assertEquals("", AppPreferences.INSTANCE.getString("PREF_USER", null));
    }

    // Reading percentage

    private static String storyJson(String identifier) throws Exception {
        java.net.URL url = new java.net.URL(ApiClient.BASE_URL + "story?story_identifier=" + identifier);
        try (java.io.InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static PagedChapters.StoryItem story(String identifier) throws Exception {
        return JsonUtils.getGson().fromJson(storyJson(identifier), PagedChapters.StoryItem.class);
    }

    private static MainActivity openReader(String identifier, String episodeId, int level) throws Exception {
        AppPreferences.INSTANCE.putInt("pref_is_subscription", level);
        String json = storyJson(identifier);
        if (StateStory.getStateStory(identifier) == null) StateStory.initStateStory(story(identifier));
        Intent intent = new Intent(app(), MainActivity.class);
        intent.putExtra("ID_CAT", Integer.parseInt(story(identifier).categoryId));
        intent.putExtra("story", json);
        intent.putExtra("id_episode_selected", episodeId);
        MainActivity reader = AppHarness.launch(MainActivity.class, intent);
        AppHarness.runUntil(() -> reader.storyContent != null && reader.contentAdapter.messages != null);
        AppHarness.run(600);
        return reader;
    }

    private static int shown(MainActivity reader) {
        int count = 0;
        for (ChatMessage message : reader.contentAdapter.messages) if (message != null) count++;
        return count;
    }

    /** A tap below the last message, once any typing row has finished. */
    private static void tapBelowLast(MainActivity reader) {
        AppHarness.run(4000);
        RecyclerView list = reader.findViewById(R.id.rv_content_story);
        list.findViewHolderForAdapterPosition(reader.contentAdapter.getItemCount() - 1).itemView.performClick();
        AppHarness.run(500);
    }

    @Test
    public void savedPercentageResumesAtTheSameMessage() throws Exception {
        // first-date-1 has 7 messages; 5 shown was saved as 71%, 3 as 43%.
        StateStory.initStateStory(story("first-date"));
        StateStory.saveEpisodeReading("first-date", new StateEpisode("first-date-1", true, 71, 1, "x"));
        assertEquals(5, shown(openReader("first-date", "first-date-1", 4)));
        AppHarness.current.finish();
        AppHarness.run(100);
        StateStory.saveEpisodeReading("first-date", new StateEpisode("first-date-1", true, 43, 1, "x"));
        assertEquals(3, shown(openReader("first-date", "first-date-1", 4)));
    }

    @Test
    public void newEpisodeShowsItsFirstMessageAndAFinishedOneAllWithTheEndCard() throws Exception {
        assertEquals(1, shown(openReader("first-date", "first-date-1", 4)));
        AppHarness.current.finish();
        AppHarness.run(100);
        StateStory.saveEpisodeReading("first-date", new StateEpisode("first-date-1", true, 100, 1, "x"));
        MainActivity reader = openReader("first-date", "first-date-1", 4);
        assertEquals(8, shown(reader));
        assertFalse(reader.contentAdapter.scrollEnabled);
    }

    @Test
    public void progressIsSavedOnlyEveryFifthMessage() throws Exception {
        MainActivity reader = openReader("brothers", "brothers-1", 4);
        // brothers-1: 2 messages. Tap 1 shows message 1 (index 1: no save), tap 2 is the end.
        tapBelowLast(reader);
        assertEquals(0, StateStory.getEpisodeById("brothers", "brothers-1").realmGet$percent_read());
        tapBelowLast(reader);
        assertEquals(100, StateStory.getEpisodeById("brothers", "brothers-1").realmGet$percent_read());
        assertTrue(StateStory.getEpisodeById("brothers", "brothers-1").realmGet$is_reading());
    }

    // Lock and countdown for unpaid readers

    @Test
    public void unpaidLockedVideoOpensThePurchasePanel() throws Exception {
        StateStory.initStateStory(story("first-date"));
        // Episode 2: the video is the fifth message; open with four shown, then tap once.
        StateStory.saveEpisodeReading("first-date", new StateEpisode("first-date-2", true, 67, 2, "x"));
        MainActivity reader = openReader("first-date", "first-date-2", 0);
        assertEquals(4, shown(reader));
        tapBelowLast(reader);
        assertEquals(5, shown(reader));
        RecyclerView list = reader.findViewById(R.id.rv_content_story);
        list.scrollToPosition(4);
        AppHarness.run(100);
        View video = list.findViewHolderForAdapterPosition(4).itemView;
        video.findViewById(R.id.img_controller).performClick();
        AppHarness.run(300);
        assertTrue(reader.isSubscriptionPanelShown);
    }

    @Test
    public void unpaidUnder250TapsReadsOn() throws Exception {
        AppPreferences.INSTANCE.putInt("PREF_NUMBER_CLICK", 249);
        MainActivity reader = openReader("first-date", "first-date-1", 0);
        tapBelowLast(reader);
        assertEquals(2, shown(reader));
        assertEquals(250, reader.clickCount);
        assertFalse(reader.isSpeedUpPanelShown);
        // The count is kept when the reader goes away.
        reader.finish();
        AppHarness.run(100);
        assertEquals(250, AppPreferences.INSTANCE.getInt("PREF_NUMBER_CLICK", 0));
    }

    @Test
    public void runningCountdownShowsAgainWithTheTimeLeftAndEndsByItself() throws Exception {
        AppPreferences.INSTANCE.putInt("PREF_NUMBER_CLICK", 260);
        AppPreferences.INSTANCE.putLong("pref_time_count_down", System.currentTimeMillis() + 10 * 60_000L);
        MainActivity reader = openReader("first-date", "first-date-1", 0);
        tapBelowLast(reader);
        assertEquals(1, shown(reader));
        assertTrue(reader.isSpeedUpPanelShown);
        String left = reader.<TextView>findViewById(R.id.tv_countdown).getText().toString();
        assertTrue(left, left.matches("(09|10):\\d\\d"));
        // Ten minutes on, the countdown is over: the panel goes and the reader may tap again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertFalse(reader.isSpeedUpPanelShown);
        assertEquals(0, reader.clickCount);
        assertEquals(-1, AppPreferences.INSTANCE.getLong("pref_time_count_down", -1));
        tapBelowLast(reader);
        assertEquals(2, shown(reader));
    }

    @Test
    public void subscriberPast250TapsHasNoCountdown() throws Exception {
        AppPreferences.INSTANCE.putInt("PREF_NUMBER_CLICK", 300);
        AppPreferences.INSTANCE.putBoolean("PREF_IS_RATE_APP", true);
        MainActivity reader = openReader("first-date", "first-date-1", AppConfig.PLAN_YEARLY);
        tapBelowLast(reader);
        assertEquals(2, shown(reader));
        assertFalse(reader.isSpeedUpPanelShown);
        assertNull(reader.getSupportFragmentManager().findFragmentByTag("RateDialogFragment"));
    }

    @Test
    public void subscribeButtonOnTheCountdownOpensTheSubscribeOptions() throws Exception {
        AppPreferences.INSTANCE.putInt("PREF_NUMBER_CLICK", 250);
        MainActivity reader = openReader("first-date", "first-date-1", 0);
        tapBelowLast(reader);
        assertTrue(reader.isSpeedUpPanelShown);
        reader.findViewById(R.id.btn_speed_up_time).performClick();
        AppHarness.run(300);
        assertFalse(reader.isSpeedUpPanelShown);
        assertNotNull(reader.getSupportFragmentManager().findFragmentByTag("OptionSubscibeDialog"));
        AlarmManager alarms = (AlarmManager) reader.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    // The collection cache

    @Test
    public void cachedFirstPageIsShownInsteadOfTheServersFirstPage() throws Exception {
        // A first page kept from before (three stories), where the server's has twelve.
        PagedChapters page = new PagedChapters();
        page.data = new ArrayList<>();
        for (String id : new String[]{"first-date", "wrong-number", "the-heist"}) page.data.add(story(id));
        StoriesCache cache = new StoriesCache();
        cache.realmSet$idCategory(-2);
        cache.realmSet$content(JsonUtils.getGson().toJson(page));
        oa.Database.insert(cache);
        AppHarness.launch(ContainerStoriesActivity.class, new Intent(app(), ContainerStoriesActivity.class));
        ContainerStoriesActivity home = (ContainerStoriesActivity) AppHarness.current;
        AppHarness.runUntil(() -> popular(home) != null);
        StoriesFragment popular = popular(home);
        // Three stories: all in the banner, then the empty reading row; the server's next page
        // follows them as plain stories.
        assertEquals(3, ((List<?>) popular.items.get(0)).size());
        assertTrue(popular.items.get(1) instanceof List);
        assertEquals("Wrong Number", ((PagedChapters.StoryItem) ((List<?>) popular.items.get(0)).get(1)).name);
    }

    private static StoriesFragment popular(ContainerStoriesActivity home) {
        for (androidx.fragment.app.Fragment fragment : home.storiesFragment.getChildFragmentManager().getFragments()) {
            if (fragment instanceof StoriesFragment && ((StoriesFragment) fragment).catId == -2
                    && ((StoriesFragment) fragment).items != null && !((StoriesFragment) fragment).items.isEmpty()) {
                return (StoriesFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void shortPagesMakeOnlyTheSectionsTheyCanFill() throws Exception {
        AppHarness.launch(ContainerStoriesActivity.class, new Intent(app(), ContainerStoriesActivity.class));
        ContainerStoriesActivity home = (ContainerStoriesActivity) AppHarness.current;
        AppHarness.runUntil(() -> popular(home) != null);
        StoriesFragment fragment = popular(home);
        List<PagedChapters.StoryItem> all = new ArrayList<>();
        for (Object item : fragment.items) {
            if (item instanceof List) for (Object story : (List<?>) item) all.add((PagedChapters.StoryItem) story);
        }
        int[][] expected = {
                // stories on the page, then: entries, new row size, has "Recommended"
                {5, 2, 0, 0}, {6, 2, 0, 0}, {7, 3, 1, 0}, {9, 4, 3, 1}, {10, 4, 3, 1}, {11, 5, 3, 1}, {12, 6, 3, 1},
        };
        for (int[] row : expected) {
            PagedChapters page = new PagedChapters();
            page.data = new ArrayList<>();
            for (int i = 0; i < row[0]; i++) page.data.add(all.get(i % all.size()));
            fragment.items.clear();
            fragment.bindStories(page);
            assertEquals("page of " + row[0], row[1], fragment.items.size());
            assertEquals(4, ((List<?>) fragment.items.get(0)).size());
            if (row[2] > 0) assertEquals(row[2], ((List<?>) fragment.items.get(2)).size());
            assertEquals(row[3] == 1, fragment.items.contains("Recommended"));
        }
    }
}
