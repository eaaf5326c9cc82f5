/*
 * Robolectric tests of the app's rules, each driving real activities through ChatApp and
 * AppHarness against the local server. A test may change the server's config and JSON data before
 * the launch. setUp starts the server in free mode with free_rate 0 and app version 2. tearDown
 * finishes the activities and restores those three values so they do not leak into the next test.
 * Most tests seed preferences or saved reading state (StateStory) first, because the app reads
 * them when a screen starts. They then advance the looper and assert on activity fields,
 * preferences and the views shown.
 */
package prireza.hooked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static prireza.hooked.ChatApp.openHome;
import static prireza.hooked.ChatApp.openReader;
import static prireza.hooked.ChatApp.shown;
import static prireza.hooked.ChatApp.startAtSplash;
import static prireza.hooked.ChatApp.story;
import static prireza.hooked.ChatApp.storiesOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowAlertDialog;

import io.realm.Realm;
import models.RecentStory;
import prireza.hooked.adapters.EpisodeAdapter;
import prireza.hooked.adapters.StoryContentAdapter;
import prireza.hooked.dialogs.EpisodesDialogFragment;
import prireza.hooked.dialogs.RateDialogFragment;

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
        ChatApp.start();
    }

    @After
    public void tearDown() {
        // Activities are finished before the config goes back. Server data edited through
        // serverData is not restored by this method.
        AppHarness.finish();
        AppHarness.server().setAndroidConfig("free_mode", 1);
        AppHarness.server().setAndroidConfig("free_rate", 0);
        AppHarness.server().setAppVersion(2);
    }

    /** Starts the app at Splash and returns the screen it settles on. */
    private static Class<?> launch() {
        startAtSplash();
        // Waits until the current activity is no longer Splash, so the class returned is wherever
        // Splash routed. This wait cannot succeed while Splash stays, as it does behind a launch
        // error dialog.
        AppHarness.runUntil(() -> !(AppHarness.current instanceof SplashActivity));
        return AppHarness.current.getClass();
    }

    // Route by config and level

    @Test
    public void notFreeModeUnpaidGoesToTheReaderOnTheLastReadEpisode() throws Exception {
        // With free_mode 0 and no subscription saved, the launch goes straight to the reader. The
        // reading state saved for first-date-2 is what makes it open on that episode, and the
        // waited-for text shows that episode's content.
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
        // The PLAN_MONTHLY level saved in preferences is read back into
        // AppConfig.subscriptionStatus at launch, as the second assertion checks.
        AppPreferences.INSTANCE.putInt("pref_is_subscription", AppConfig.PLAN_MONTHLY);
        assertEquals(ContainerStoriesActivity.class, launch());
        assertEquals(AppConfig.PLAN_MONTHLY, AppConfig.subscriptionStatus);
    }

    @Test
    public void freeModeUnpaidGoesHomeWithLevelZero() {
        // Starts subscriptionStatus at a nonzero value, so the assertions prove the launch wrote 0
        // both to AppConfig and to the saved preference.
        AppConfig.subscriptionStatus = 5;
        assertEquals(ContainerStoriesActivity.class, launch());
        assertEquals(0, AppConfig.subscriptionStatus);
        assertEquals(0, AppPreferences.INSTANCE.getInt("pref_is_subscription", -1));
    }

    // The lucky roll

    @Test
    public void luckyRollWonIsKeptOnLaterLaunches() {
        // A free_rate of 100 makes the roll always win. PREF_IS_USER_MUST_PAY is read with default
        // true, so false proves the win was written.
        AppHarness.server().setAndroidConfig("free_rate", 100);
        assertEquals(ContainerStoriesActivity.class, launch());
        assertFalse(AppPreferences.INSTANCE.getBoolean("PREF_IS_USER_MUST_PAY", true));
        assertEquals(AppConfig.LUCKY_SUBSCRIPTION, AppConfig.subscriptionStatus);
        // A later launch does not roll again, even when nobody could win now.
        AppHarness.server().setAndroidConfig("free_rate", 0);
        // The second launch follows AppHarness.reset. Since free_rate 0 could never win, only the
        // kept outcome can give the lucky level again.
        AppHarness.reset();
        assertEquals(ContainerStoriesActivity.class, launch());
        assertEquals(AppConfig.LUCKY_SUBSCRIPTION, AppConfig.subscriptionStatus);
    }

    @Test
    public void luckyRollLostIsKeptOnLaterLaunches() {
        // With the baseline free_rate 0 the first roll loses and is saved as must-pay. The read
        // uses default false, so true proves the write. Raising the rate to 100 afterwards changes
        // nothing, and the level stays 0.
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
        // A saved LOGIN_FACEBOOK login with a token makes the launch sign in through the server.
        // The auth token is set, and the returned user is saved as JSON under PREF_USER with the
        // server's HK-prefixed referral code.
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
        // A LOGIN_GOOGLE login is saved with no token of its own. The only rule checked is that
        // the launch still reaches Home.
        AppPreferences.INSTANCE.putBoolean("PREF_IS_LOGIN", true);
        AppPreferences.INSTANCE.putString("PREF_TYPE_LOGIN", LoginType.LOGIN_GOOGLE.name());
        assertEquals(ContainerStoriesActivity.class, launch());
    }

    @Test
    public void facebookLoginWithoutTokenIsForgotten() {
        // Without PREF_FB_TOKEN the saved login is dropped. PREF_IS_LOGIN is read with default
        // true, so false proves it was cleared. PREF_USER is read with default null, so the empty
        // string proves it was overwritten.
        AppPreferences.INSTANCE.putBoolean("PREF_IS_LOGIN", true);
        AppPreferences.INSTANCE.putString("PREF_TYPE_LOGIN", LoginType.LOGIN_FACEBOOK.name());
        assertEquals(ContainerStoriesActivity.class, launch());
        assertFalse(AppPreferences.INSTANCE.getBoolean("PREF_IS_LOGIN", true));
        assertEquals("", AppPreferences.INSTANCE.getString("PREF_USER", null));
    }


    // Launch errors

    @Test
    public void noNetworkShowsTheErrorDialogAndRetryGoesOn() {
        // With no active network, Splash shows an AlertDialog instead of routing on. The network
        // comes back before Retry is clicked, so the retry can get through to Home.
        ChatApp.setNetwork(false);
        startAtSplash();
        AppHarness.runUntil(() -> AppHarness.visibleTexts().contains("No internet connection."));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Retry", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Dismiss", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        ChatApp.setNetwork(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.runUntil(() -> AppHarness.current instanceof ContainerStoriesActivity);
    }

    @Test
    public void serverErrorShowsTheErrorDialogAndDismissCloses() {
        // serverDown makes every call fail, which gives the generic error message. The Splash
        // reference is kept before the click because Dismiss finishes it, and 100 ms is run so the
        // finish is processed.
        ChatApp.serverDown();
        startAtSplash();
        AppHarness.runUntil(() -> AppHarness.visibleTexts().contains("An error occurred. Please try again."));
        Activity splash = AppHarness.current;
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHarness.run(100);
        assertTrue(splash.isFinishing());
    }

    // Home

    @Test
    public void novelsHiddenWhenTheServerHasNoNewerVersion() {
        // With the server's app version at 1 instead of the baseline 2, the novel entry stays
        // hidden and the main pager stays on page 0. The extra second is run so that any later
        // change would show up in the assertions.
        AppHarness.server().setAppVersion(1);
        ContainerStoriesActivity home = openHome();
        AppHarness.run(1000);
        assertEquals(View.GONE, home.findViewById(R.id.item_novel).getVisibility());
        assertEquals(0, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
    }

    private static void addRecent(PagedChapters.StoryItem story, long time) {
        // Builds a RecentStory row from a story: its id and identifier, the whole story as JSON in
        // content, and the given time. It is written straight through Database.insert.
        RecentStory recent = new RecentStory();
        recent.realmSet$id(story.id);
        recent.realmSet$id_story(story.storyIdentifier);
        recent.realmSet$content(JsonUtils.getGson().toJson(story));
        recent.realmSet$time(time);
        db.Database.insert(recent);
    }

    private static int recentAfterHomeOpens(int fresh, int stale) throws Exception {
        PagedChapters.StoryItem story = ChatApp.story("first-date");
        long now = System.currentTimeMillis();
        // The same story object is changed and inserted on each pass. That works because addRecent
        // serializes it at once. Fresh rows are i seconds before now and stale ones six days
        // before; for example, 11 fresh and 2 stale put in 13 rows.
        for (int i = 0; i < fresh + stale; i++) {
            story.id = 100 + i;
            story.storyIdentifier = "story-" + i;
            addRecent(story, i < fresh ? now - i * 1000L : now - 6L * 24 * 3600 * 1000);
        }
        // Home is launched directly, not through Splash. The rows are counted right after the
        // launch, so any pruning checked here has happened by then.
        AppHarness.launch(ContainerStoriesActivity.class, new Intent(ChatApp.app(), ContainerStoriesActivity.class));
        return Realm.getDefaultInstance().where(RecentStory.class).findAll().size();
    }

    @Test
    public void recentStoriesOlderThanFiveDaysGoWhenMoreThanTenAreNew() throws Exception {
        // 11 fresh rows is more than ten, so both six-day-old rows go: 13 in, 11 left.
        assertEquals(11, recentAfterHomeOpens(11, 2));
    }

    @Test
    public void recentStoriesOlderThanFiveDaysStayWhileTenOrFewerAreNew() throws Exception {
        // With only 10 fresh rows the two stale ones stay, so all 12 remain.
        assertEquals(12, recentAfterHomeOpens(10, 2));
    }

    @Test
    public void firstBackOnlyWarnsAndTheWarningWearsOff() {
        ContainerStoriesActivity home = openHome();
        // The first back press only warns. After 2.1 s the warning has worn off, so the second
        // press counts as a first press again and Home does not finish.
        home.onBackPressed();
        AppHarness.run(2100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
    }

    // Collections

    @Test
    public void collectionsStartAtTabFourAfterALocalReminder() {
        // PREF_HAS_NOTIFY_LOCAL makes the collections container start on tab 4. The wait is for
        // currentTab to leave -1. The flag is read with default true, so false proves it was
        // cleared once used.
        AppPreferences.INSTANCE.putBoolean("PREF_HAS_NOTIFY_LOCAL", true);
        startAtSplash();
        AppHarness.runUntil(() -> AppHarness.current instanceof ContainerStoriesActivity
                && ((ContainerStoriesActivity) AppHarness.current).storiesFragment.currentTab != -1);
        ContainerStoriesActivity home = (ContainerStoriesActivity) AppHarness.current;
        assertEquals(4, ((ViewPager) home.storiesFragment.getView().findViewById(R.id.viewPager)).getCurrentItem());
        assertFalse(AppPreferences.INSTANCE.getBoolean("PREF_HAS_NOTIFY_LOCAL", true));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void firstPageSeenOnceShowsAgainFromTheCacheWithTheServerDown() {
        ContainerStoriesActivity home = openHome();
        ViewPager pager = home.storiesFragment.getView().findViewById(R.id.viewPager);
        StoriesFragment first = storiesOf(home, 5);
        // Popular has already loaded once from the server before the server is cut off, so the
        // later fragment can only fill its items from the cache.
        ChatApp.serverDown();
        // Far away and back: the Popular page is made anew.
        pager.setCurrentItem(0, false);
        AppHarness.run(500);
        assertNull(storiesOf(home, 5));
        pager.setCurrentItem(5, false);
        // The new fragment must be a different object from the first, which proves the page was
        // really made again rather than kept.
        AppHarness.runUntil(() -> storiesOf(home, 5) != null && storiesOf(home, 5) != first);
        StoriesFragment again = storiesOf(home, 5);
        // Eight entries, with a row of four stories first and the Recommended heading at index 3,
        // is the layout rebuilt from the cached page.
        assertEquals(8, again.items.size());
        assertEquals("The Proposal", ((List<PagedChapters.StoryItem>) again.items.get(0)).get(0).name);
        assertEquals("Recommended", again.items.get(3));
    }

    // Reading percentage

    /** A tap below the last message, once any typing row has finished. */
    private static void tapBelowLast(MainActivity reader) {
        // Four seconds of looper time go first, so a typing row no longer holds the tap. Unlike
        // ChatApp.tap, this taps once and asserts nothing, so each test checks the count itself.
        AppHarness.run(4000);
        ChatApp.tapOnce(reader);
    }

    @Test
    public void savedPercentageResumesAtTheSameMessage() throws Exception {
        // first-date-1 has 7 messages; 5 shown was saved as 71%, 3 as 43%.
        StateStory.initStateStory(story("first-date"));
        StateStory.saveEpisodeReading("first-date", new StateEpisode("first-date-1", true, 71, 1, "x"));
        assertEquals(5, shown(openReader("first-date", "first-date-1", 4)));
        // The reader is finished and the looper run, so the next openReader launches a new
        // MainActivity that reads the newly saved percentage. 7 × 0.71 is 4.97 and 7 × 0.43 is
        // 3.01, and the shown counts of 5 and 3 are what rounding to the nearest count gives.
        AppHarness.current.finish();
        AppHarness.run(100);
        StateStory.saveEpisodeReading("first-date", new StateEpisode("first-date-1", true, 43, 1, "x"));
        assertEquals(3, shown(openReader("first-date", "first-date-1", 4)));
    }

    @Test
    public void newEpisodeShowsItsFirstMessageAndAFinishedOneAllWithTheEndCard() throws Exception {
        // With no saved state, a new episode shows only its first message. At 100% all 7 messages
        // plus the end card make 8, and the adapter then turns scrolling off.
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
        // Reaching the end saves 100 after only two messages, so the every-fifth rule does not
        // hold back the final save. is_reading stays true.
        assertEquals(100, StateStory.getEpisodeById("brothers", "brothers-1").realmGet$percent_read());
        assertTrue(StateStory.getEpisodeById("brothers", "brothers-1").realmGet$is_reading());
    }

    @Test
    public void readerRowsWithoutASpeakerOrMadeAgainShowTheirOwnMessage() throws Exception {
        // first-date-1: a video with no speaker at 3, a picture with no speaker at 4, Leo's at 5.
        JsonArray messages = AppHarness.serverData().getAsJsonArray("stories").get(0).getAsJsonObject()
                .getAsJsonArray("episodes").get(0).getAsJsonObject().getAsJsonArray("messages");
        JsonObject video = new JsonObject();
        video.addProperty("video", "traffic.mp4");
        video.addProperty("videoSmall", "traffic_small.mp4");
        messages.set(3, video);
        // deepCopy keeps the edit off the row at 5, which keeps its speaker for the checks below.
        JsonObject picture = messages.get(5).getAsJsonObject().deepCopy();
        picture.remove("personId");
        messages.set(4, picture);
        // Episode 3 came out after the story's reading state was made: it has none.
        PagedChapters.StoryItem story = story("first-date");
        // The third episode is dropped before the state is made, so the picker later meets an
        // episode with no saved state.
        story.episodes.remove(2);
        StateStory.initStateStory(story);
        StateStory.saveEpisodeReading("first-date", new StateEpisode("first-date-1", true, 100, 1, "x"));
        MainActivity reader = openReader("first-date", "first-date-1", AppConfig.PLAN_MONTHLY);
        assertEquals(8, shown(reader));
        assertTrue(ChatApp.row(reader, 3) instanceof StoryContentAdapter.VideoVH);
        RecyclerView list = reader.findViewById(R.id.rv_content_story);
        StoryContentAdapter adapter = reader.contentAdapter;

        // One image holder is bound to the speakerless row 4 and then to Leo's row 5. The name
        // must come back visible and read Leo, so a bind must not keep the visibility left by the
        // previous message.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, StoryContentAdapter.VIEW_TYPE_IMAGE);
        adapter.onBindViewHolder(row, 4);
        adapter.onBindViewHolder(row, 5);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tv_name).getVisibility());
        assertEquals("Leo", ChatApp.text(row.itemView, R.id.tv_name));

        row = adapter.onCreateViewHolder(list, StoryContentAdapter.VIEW_TYPE_TYPING);
        // A typing holder bound at 2 hides its typing line after 4 s. Binding it again to the same
        // row must show typing and the name once more, so each bind resets the holder's state.
        adapter.onBindViewHolder(row, 2);
        AppHarness.run(4000);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.tv_typing).getVisibility());
        adapter.onBindViewHolder(row, 2);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tv_typing).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tv_name).getVisibility());

        row = adapter.onCreateViewHolder(list, StoryContentAdapter.VIEW_TYPE_TEXT);
        // A text holder at 1 shows its content after 3 s. A second bind starts over: one second
        // in, the content is hidden again and typing shows.
        adapter.onBindViewHolder(row, 1);
        AppHarness.run(3000);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tv_content).getVisibility());
        adapter.onBindViewHolder(row, 1);
        AppHarness.run(1000);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.tv_content).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tv_typing).getVisibility());

        // The episode picker: a row that showed episode 1's progress, then episode 3's.
        reader.findViewById(R.id.toolbar).performClick();
        AppHarness.run(300);
        EpisodesDialogFragment picker = (EpisodesDialogFragment) reader.getSupportFragmentManager().findFragmentByTag("dialogFragment");
        EpisodeAdapter.EpisodeVH episode = picker.adapter.onCreateViewHolder(picker.getDialog().findViewById(R.id.rv_episodes), 0);
        picker.adapter.onBindViewHolder(episode, 0);
        ProgressBar progress = episode.itemView.findViewById(R.id.progressBarEpisode);
        assertEquals(100, progress.getProgress());
        picker.adapter.onBindViewHolder(episode, 2);
        assertEquals(0, progress.getProgress());
    }

    @Test
    public void theEndCardTakesTheSpacersRowInTheList() throws Exception {
        StateStory.initStateStory(story("first-date"));
        StateStory.saveEpisodeReading("first-date", new StateEpisode("first-date-1", true, 86, 1, "x"));
        // At 86% of 7 messages, 6 show (7 × 0.86 is 6.02). That leaves one tap to the last message
        // and one to the end card.
        MainActivity reader = openReader("first-date", "first-date-1", AppConfig.PLAN_MONTHLY);
        // The rows as the list is told of them, change by change.
        List<ChatMessage> rows = new ArrayList<>(reader.contentAdapter.messages);
        // The observer replays each removal, insertion and change the adapter announces onto a
        // copy of its list. Equality at the end proves the notifications match what the adapter
        // really holds, including the end card taking the spacer's row.
        reader.contentAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                rows.subList(start, start + count).clear();
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                rows.addAll(start, reader.contentAdapter.messages.subList(start, start + count));
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                for (int i = start; i < start + count; i++) rows.set(i, reader.contentAdapter.messages.get(i));
            }
        });
        // Up to 40 single taps, stopping once 8 are shown.
        for (int i = 0; i < 40 && shown(reader) < 8; i++) ChatApp.tapOnce(reader);
        assertEquals(8, shown(reader));
        assertEquals(reader.contentAdapter.messages, rows);
    }

    @Test
    public void storyFromANotificationWithoutItsCollectionStillOpens() {
        // Removing category_id from the third story sends the notification path to a story with no
        // collection. The extra carries only story_id, and the title appearing proves the reader
        // loaded the story anyway.
        AppHarness.serverData().getAsJsonArray("stories").get(2).getAsJsonObject().remove("category_id");
        AppHarness.launch(MainActivity.class, new Intent(ChatApp.app(), MainActivity.class)
                .putExtra("STORY_FROM_NOTIFICATION", "{\"story_id\":\"3\"}"));
        AppHarness.runUntil(() -> AppHarness.visibleTexts().contains("Summer Letters"));
    }

    // Lock and countdown for unpaid readers

    @Test
    public void unpaidLockedVideoOpensThePurchasePanel() throws Exception {
        StateStory.initStateStory(story("first-date"));
        // Episode 2: the video is the fifth message; open with four shown, then tap once.
        StateStory.saveEpisodeReading("first-date", new StateEpisode("first-date-2", true, 67, 2, "x"));
        // Level 0 is unpaid. Opening at 67% of episode 2 shows four messages, so one tap brings
        // the video to position 4.
        MainActivity reader = openReader("first-date", "first-date-2", 0);
        assertEquals(4, shown(reader));
        tapBelowLast(reader);
        assertEquals(5, shown(reader));
        RecyclerView list = reader.findViewById(R.id.rv_content_story);
        list.scrollToPosition(4);
        AppHarness.run(100);
        // The list is scrolled and run so the holder exists. Clicking the video's controller, not
        // the row itself, is what raises the purchase panel for an unpaid reader.
        View video = list.findViewHolderForAdapterPosition(4).itemView;
        video.findViewById(R.id.img_controller).performClick();
        AppHarness.run(300);
        assertTrue(reader.isSubscriptionPanelShown);
    }

    @Test
    public void unpaidUnder250TapsReadsOn() throws Exception {
        // A stored 249 becomes 250 on this tap, and the reader still reads on with no speed-up
        // panel. In the tests below a stored 250 locks on the very next tap, so the lock depends
        // on the count held before the tap.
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
        // At 260 taps, with an end time ten minutes ahead, the tap is held at one message and the
        // panel shows the time left. That reads as 09 or 10 minutes depending on how much clock
        // has passed.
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
        // A yearly subscriber at 300 taps gets no countdown. PREF_IS_RATE_APP is set beforehand,
        // and no rate dialog appears either.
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
        // At 250 the tap raises the countdown. Its subscribe button closes the panel and opens
        // OptionSubscibeDialog, and an alarm is already scheduled by then.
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

    @Test
    public void unpaidCannotPickEpisodesAndLockedPicturesOpenThePurchasePanel() throws Exception {
        // An unpaid reader has the toolbar disabled, so episodes cannot be picked. The
        // subscription label shows and the close icon is hidden.
        MainActivity reader = openReader("first-date", "first-date-1", 0);
        assertFalse(reader.findViewById(R.id.toolbar).isEnabled());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.tv_subscription).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.img_close).getVisibility());
        // Five taps bring the picture at position 5 into view. It carries the tv_tab_image badge,
        // and tapping the picture opens frame_subscription.
        for (int i = 0; i < 5; i++) ChatApp.tap(reader);
        View picture = ChatApp.row(reader, 5).itemView;
        assertEquals(View.VISIBLE, picture.findViewById(R.id.tv_tab_image).getVisibility());
        picture.findViewById(R.id.img_story).performClick();
        AppHarness.run(300);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.frame_subscription).getVisibility());
        // Back closes the panel first.
        reader.onBackPressed();
        assertFalse(reader.isSubscriptionPanelShown);
        assertFalse(reader.isFinishing());
    }

    @Test
    public void unpaidAt250TapsGetsTheCountdownAndTheStoreButton() throws Exception {
        // A stored 250 makes the first tap lock: one message still shows and the speed-up frame
        // becomes visible. An end time between 24 and 35 minutes ahead is saved and shown in
        // tv_countdown as mm:ss within that range.
        AppPreferences.INSTANCE.putInt("PREF_NUMBER_CLICK", 250);
        MainActivity reader = openReader("first-date", "first-date-1", 0);
        tapBelowLast(reader);
        assertEquals(1, shown(reader));
        assertEquals(View.VISIBLE, reader.findViewById(R.id.frame_speed_up_time).getVisibility());
        long left = AppPreferences.INSTANCE.getLong("pref_time_count_down", -1) - System.currentTimeMillis();
        assertTrue(left > 24 * 60_000L && left <= 35 * 60_000L);
        String countdown = ChatApp.text(reader.getWindow().getDecorView(), R.id.tv_countdown);
        assertTrue(countdown, countdown.matches("(2[4-9]|3[0-5]):\\d\\d"));
        // An alarm is scheduled, and the store button starts an ACTION_VIEW intent on the app's
        // market URI.
        AlarmManager alarms = (AlarmManager) reader.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        reader.findViewById(R.id.btn_goto_market).performClick();
        Intent store = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=touch.chatstories", store.getDataString());
    }

    @Test
    public void countdownAlreadyOverLetsTheUnpaidReaderGoOn() throws Exception {
        // An end time already one second past means the tap clears it, so it reads back as -1. The
        // count resets to 0 without the panel showing. ChatApp.tap then proves one more message
        // appears.
        AppPreferences.INSTANCE.putInt("PREF_NUMBER_CLICK", 250);
        AppPreferences.INSTANCE.putLong("pref_time_count_down", System.currentTimeMillis() - 1000);
        MainActivity reader = openReader("first-date", "first-date-1", 0);
        tapBelowLast(reader);
        assertFalse(reader.isSpeedUpPanelShown);
        assertEquals(-1, AppPreferences.INSTANCE.getLong("pref_time_count_down", -1));
        assertEquals(0, reader.clickCount);
        ChatApp.tap(reader);
    }

    @Test
    public void subscriberGetsTheRateDialogAt200TapsAndLaterStartsOver() throws Exception {
        // A quarterly subscriber at 199 reaches 200 on this tap, which opens RateDialogFragment.
        AppPreferences.INSTANCE.putInt("PREF_NUMBER_CLICK", 199);
        MainActivity reader = openReader("first-date", "first-date-1", AppConfig.PLAN_QUARTERLY);
        ChatApp.tap(reader);
        AppHarness.run(300);
        RateDialogFragment rate = (RateDialogFragment) reader.getSupportFragmentManager().findFragmentByTag("RateDialogFragment");
        assertNotNull(rate);
        // With no store app on the device, a rating opens nothing and the dialog waits for Later.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rate.getDialog().<RatingBar>findViewById(R.id.rating_bar).setRating(4);
        AppHarness.run(300);
        assertTrue(rate.getDialog().isShowing());
        rate.getDialog().findViewById(R.id.tv_later).performClick();
        AppHarness.run(300);
        assertEquals(0, reader.clickCount);
        assertNull(reader.getSupportFragmentManager().findFragmentByTag("RateDialogFragment"));
    }

    // The collection cache

    private static StoriesFragment popular(ContainerStoriesActivity home) {
        // Finds the list by catId -2 with non-empty items rather than by tab index. That also
        // works when Home is launched directly, without Splash routing.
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
        AppHarness.launch(ContainerStoriesActivity.class, new Intent(ChatApp.app(), ContainerStoriesActivity.class));
        ContainerStoriesActivity home = (ContainerStoriesActivity) AppHarness.current;
        AppHarness.runUntil(() -> popular(home) != null);
        StoriesFragment fragment = popular(home);
        // Gathers every story from the loaded page's list rows into a pool. Pages of 5 to 12
        // stories are then built from it, wrapping with i % all.size().
        List<PagedChapters.StoryItem> all = new ArrayList<>();
        for (Object item : fragment.items) {
            if (item instanceof List) for (Object story : (List<?>) item) all.add((PagedChapters.StoryItem) story);
        }
        // For example, 12 stories give 8 entries: the row of 4 at index 0, index 1 (skipped by the
        // check), the second row of 4, Recommended at index 3, then 4 single stories, 4+4+4 = 12.
        // At 8 or fewer there is no Recommended, and the second row takes the rest.
        int[][] expected = {
                // stories on the page, then: entries, new row size, has "Recommended"
                {5, 3, 1, 0}, {6, 3, 2, 0}, {7, 3, 3, 0}, {8, 3, 4, 0}, {9, 5, 4, 1}, {10, 6, 4, 1}, {11, 7, 4, 1}, {12, 8, 4, 1},
        };
        for (int[] row : expected) {
            PagedChapters page = new PagedChapters();
            page.data = new ArrayList<>();
            for (int i = 0; i < row[0]; i++) page.data.add(all.get(i % all.size()));
            // items is cleared before each bind, because the same list is reused for every page.
            fragment.items.clear();
            fragment.bindStories(page);
            assertEquals("page of " + row[0], row[1], fragment.items.size());
            assertEquals(4, ((List<?>) fragment.items.get(0)).size());
            if (row[2] > 0) assertEquals(row[2], ((List<?>) fragment.items.get(2)).size());
            assertEquals(row[3] == 1, fragment.items.contains("Recommended"));
            // Flattening the first row and everything from index 2 must give back the page in
            // order, so no story is lost, doubled or moved.
            List<Object> shown = new ArrayList<>((List<?>) fragment.items.get(0));
            for (Object item : fragment.items.subList(2, fragment.items.size())) {
                if (item instanceof List) shown.addAll((List<?>) item);
                else if (item instanceof PagedChapters.StoryItem) shown.add(item);
            }
            assertEquals("page of " + row[0], page.data, shown);
        }
    }

    @Test
    public void fewerThanFiveCollectionsPutPopularLastAndStartThere() {
        // Cutting collections to three leaves four tabs, with Popular last at index 3. Home starts
        // there, which is why storiesOf is polled with 3 instead of 5.
        JsonArray collections = AppHarness.serverData().getAsJsonArray("collections");
        while (collections.size() > 3) collections.remove(3);
        startAtSplash();
        AppHarness.runUntil(() -> AppHarness.current instanceof ContainerStoriesActivity
                && storiesOf(AppHarness.current, 3) != null && !storiesOf(AppHarness.current, 3).items.isEmpty());
        TabLayout tabs = AppHarness.current.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Popular", ChatApp.text(tabs.getTabAt(3).getCustomView(), R.id.tv_tab_name));
        assertEquals(3, tabs.getSelectedTabPosition());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void storiesWithoutEpisodesStillShowInEverySection() {
        // Every story loses its episodes. Names from the first row, the second row and the single
        // story at index 7 must still be visible, the last after scrolling the list to row 7.
        for (JsonElement story : AppHarness.serverData().getAsJsonArray("stories")) {
            story.getAsJsonObject().add("episodes", new JsonArray());
        }
        StoriesFragment popular = storiesOf(openHome(), 5);
        RecyclerView list = popular.getView().findViewById(R.id.rv_list_stories);
        assertTrue(AppHarness.visibleTexts().contains(((List<PagedChapters.StoryItem>) popular.items.get(0)).get(0).name));
        assertTrue(AppHarness.visibleTexts().contains(((List<PagedChapters.StoryItem>) popular.items.get(2)).get(0).name));
        list.scrollToPosition(7);
        AppHarness.run(300);
        assertTrue(AppHarness.visibleTexts().contains(((PagedChapters.StoryItem) popular.items.get(7)).name));
    }
}
