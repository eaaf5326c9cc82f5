package prireza.hooked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.AlarmManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import models.PagedChapters;
import models.RecentStory;
import models.StoriesCache;
import oa.Database;
import prireza.hooked.fragments.ContainerStoriesFragment;
import prireza.hooked.fragments.StoriesFragment;
import prireza.hooked.services.NotifyService;

import models.ChatMessage;
import models.StateEpisode;
import models.StateStory;
import prireza.hooked.adapters.StoryContentAdapter;
import prireza.hooked.dialogs.EpisodesDialogFragment;
import utils.JsonUtils;

import config.AppConfig;
import preferences.AppPreferences;
import prireza.hooked.activities.ContainerStoriesActivity;
import prireza.hooked.activities.MainActivity;
import prireza.hooked.activities.SplashActivity;

/**
 * Chat stories end to end (jobs 1-4 of the plan), each run from its start against the
 * content-server stand-in as a new user would.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatStoriesTest {

    @Before
    public void setUp() throws Exception {
        // ButterKnife takes one click per main-loop pass and re-arms with a post; a post left
        // over when an earlier test ended never runs.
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

    private static void startAtSplash() {
        AppHarness.launch(SplashActivity.class, new Intent(app(), SplashActivity.class));
    }

    private static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, connected, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(connected ? info : null);
    }

    // Job 1: launch

    @Test
    public void launchInFreeModeRollsOnceAndLandsOnHome() {
        startAtSplash();
        AppHarness.runUntil(() -> AppHarness.current instanceof ContainerStoriesActivity
                && AppHarness.visibleTexts().contains("Popular"));
        // free_rate 0: the roll always says "must pay", billing answers unpaid: level 0.
        assertTrue(AppPreferences.INSTANCE.contains("PREF_IS_USER_MUST_PAY"));
        assertTrue(AppPreferences.INSTANCE.getBoolean("PREF_IS_USER_MUST_PAY", false));
        assertEquals(0, AppConfig.subscriptionStatus);
    }

    @Test
    public void launchNotInFreeModeOpensTheDefaultStoryInTheReader() {
        AppHarness.server().setAndroidConfig("free_mode", 0);
        startAtSplash();
        AppHarness.runUntil(() -> AppHarness.current instanceof MainActivity
                && AppHarness.visibleTexts().contains("Friday, 7 pm. Mia stares at her phone."));
        assertTrue(AppHarness.visibleTexts().contains("First Date"));
    }

    @Test
    public void launchWithoutNetworkShowsErrorDialogWithRetryAndDismiss() {
        setNetwork(false);
        startAtSplash();
        AppHarness.runUntil(() -> AppHarness.visibleTexts().contains("No internet connection."));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Retry", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Dismiss", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // Retry with the network back goes on to Home.
        setNetwork(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.runUntil(() -> AppHarness.current instanceof ContainerStoriesActivity);
    }

    @Test
    public void launchWithServerErrorShowsErrorDialogAndDismissCloses() {
        api.ApiClient.BASE_URL = "http://127.0.0.1:" + AppHarness.server().port() + "/down/";
        startAtSplash();
        AppHarness.runUntil(() -> AppHarness.visibleTexts().contains("An error occurred. Please try again."));
        SplashActivity splash = (SplashActivity) AppHarness.current;
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHarness.run(100);
        assertTrue(splash.isFinishing());
    }

    // Job 2: Home

    private static ContainerStoriesActivity openHome() {
        startAtSplash();
        AppHarness.runUntil(() -> AppHarness.current instanceof ContainerStoriesActivity
                && storiesOf(AppHarness.current, 5) != null && storiesOf(AppHarness.current, 5).items.size() > 0);
        return (ContainerStoriesActivity) AppHarness.current;
    }

    /** The collection tab's list fragment at that index, once the pager has made it. */
    private static StoriesFragment storiesOf(android.app.Activity activity, int tab) {
        ContainerStoriesFragment home = ((ContainerStoriesActivity) activity).storiesFragment;
        if (home == null || home.adapter == null || !home.isAdded()) return null;
        for (androidx.fragment.app.Fragment fragment : home.getChildFragmentManager().getFragments()) {
            if (fragment instanceof StoriesFragment && fragment.getArguments() != null
                    && fragment.getArguments().getInt(StoriesFragment.ARG_CAT_ID) == home.adapter.tabs.get(tab).getId()
                    && ((StoriesFragment) fragment).items != null) {
                return (StoriesFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void homeTabsSwitchPagesAndVersionCheckShowsNovels() {
        ContainerStoriesActivity home = openHome();
        View novelTab = home.findViewById(R.id.item_novel);
        ViewPager pager = home.findViewById(R.id.view_pager);
        // The server's version (2) is above the installed one (1): the Novels tab shows.
        assertEquals(View.VISIBLE, novelTab.getVisibility());
        assertEquals(0, pager.getCurrentItem());
        novelTab.performClick();
        AppHarness.run(200);
        assertEquals(1, pager.getCurrentItem());
        home.findViewById(R.id.item_story).performClick();
        AppHarness.run(200);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void homeHidesNovelsWhenNoNewerVersion() {
        AppHarness.server().setAppVersion(1);
        try {
            ContainerStoriesActivity home = openHome();
            AppHarness.run(1000);
            assertEquals(View.GONE, home.findViewById(R.id.item_novel).getVisibility());
            assertEquals(0, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
        } finally {
            AppHarness.server().setAppVersion(2);
        }
    }

    private static void addRecent(int id, long time) {
        RecentStory recent = new RecentStory();
        recent.realmSet$id(id);
        recent.realmSet$id_story("story-" + id);
        recent.realmSet$content("{\"id\":" + id + ",\"storyIdentifier\":\"story-" + id + "\",\"name\":\"Story " + id
                + "\",\"ishooked\":\"1\",\"image\":\"http://127.0.0.1/media/x.png\",\"episodes\":[{\"id\":\"story-" + id
                + "-1\",\"order\":0,\"episodeCount\":1}]}");
        recent.realmSet$time(time);
        Database.insert(recent);
    }

    @Test
    public void homeDropsRecentStoriesOlderThanFiveDays() {
        long now = System.currentTimeMillis();
        long sixDaysAgo = now - 6L * 24 * 3600 * 1000;
        for (int i = 1; i <= 11; i++) addRecent(i, now - i * 1000L);
        addRecent(100, sixDaysAgo);
        addRecent(101, sixDaysAgo);
        AppHarness.launch(ContainerStoriesActivity.class, new Intent(app(), ContainerStoriesActivity.class));
        List<Integer> ids = new ArrayList<>();
        for (RecentStory recent : Realm.getDefaultInstance().where(RecentStory.class).findAll()) ids.add(recent.realmGet$id());
        assertEquals(11, ids.size());
        assertFalse(ids.contains(100));
        assertFalse(ids.contains(101));
    }

    @Test
    public void homeKeepsOldRecentStoriesWhileTenOrFewerAreNew() {
        // The code's rule: stale rows go only when more than ten recent ones remain.
        long now = System.currentTimeMillis();
        addRecent(1, now);
        addRecent(100, now - 6L * 24 * 3600 * 1000);
        AppHarness.launch(ContainerStoriesActivity.class, new Intent(app(), ContainerStoriesActivity.class));
        assertEquals(2, Realm.getDefaultInstance().where(RecentStory.class).findAll().size());
    }

    @Test
    public void homeBackTwiceExitsClearingTheCacheAndArmingTheReminder() {
        ContainerStoriesActivity home = openHome();
        assertNotNull(StoriesCache.getStoriesByCatId(-2));
        home.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertNull(StoriesCache.getStoriesByCatId(-2));
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(NotifyService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void homeFirstBackOnlyWarnsAndTheWarningExpires() {
        ContainerStoriesActivity home = openHome();
        home.onBackPressed();
        AppHarness.run(2100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
    }

    // Job 3: collections

    @Test
    public void collectionsOneTabPerServerCollectionPlusPopularAtFive() {
        ContainerStoriesActivity home = openHome();
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        ViewPager pager = home.storiesFragment.getView().findViewById(R.id.viewPager);
        assertEquals(8, tabs.getTabCount());
        String[] names = {"Romance", "Horror", "Mystery", "Drama", "Comedy", "Popular", "Sci-Fi", "Thriller"};
        for (int i = 0; i < names.length; i++) {
            TextView name = tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_tab_name);
            assertEquals(names[i], name.getText().toString());
        }
        assertEquals(5, pager.getCurrentItem());
        // Another tab shows that collection's stories.
        tabs.getTabAt(0).select();
        AppHarness.runUntil(() -> storiesOf(home, 0) != null && storiesOf(home, 0).items.size() > 0);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("First Date", ((List<PagedChapters.StoryItem>) storiesOf(home, 0).items.get(0)).get(0).name);
    }

    @Test
    public void collectionsStartAtTabFourAfterALocalReminder() {
        AppPreferences.INSTANCE.putBoolean("PREF_HAS_NOTIFY_LOCAL", true);
        startAtSplash();
        AppHarness.runUntil(() -> AppHarness.current instanceof ContainerStoriesActivity
                && ((ContainerStoriesActivity) AppHarness.current).storiesFragment.currentTab != -1);
        ContainerStoriesActivity home = (ContainerStoriesActivity) AppHarness.current;
        assertEquals(4, ((ViewPager) home.storiesFragment.getView().findViewById(R.id.viewPager)).getCurrentItem());
        assertFalse(AppPreferences.INSTANCE.getBoolean("PREF_HAS_NOTIFY_LOCAL", true));
    }

    @Test
    public void collectionsShowSectionsAndPageOnScroll() {
        ContainerStoriesActivity home = openHome();
        StoriesFragment popular = storiesOf(home, 5);
        // Popular, page 1 (12 most read): banner 0-3, reading row, new 5-7, "Recommended", 9-10.
        assertEquals(4, ((List<?>) popular.items.get(0)).size());
        assertTrue(popular.items.get(1) instanceof List);
        assertEquals(3, ((List<?>) popular.items.get(2)).size());
        assertEquals("Recommended", popular.items.get(3));
        assertEquals("The Proposal", ((List<PagedChapters.StoryItem>) popular.items.get(0)).get(0).name);
        List<String> texts = AppHarness.visibleTexts();
        assertTrue(texts.contains("Daily books"));
        assertTrue(texts.contains("New books"));
        assertTrue(texts.contains("The Proposal"));
        // Reaching the end of the list asks for the next page, which is appended: 12 more, then
        // the last one of the 25.
        RecyclerView list = popular.getView().findViewById(R.id.rv_list_stories);
        AppHarness.runUntil(() -> {
            list.scrollToPosition(popular.items.size() - 1);
            return popular.items.size() == 6 + 12 + 1;
        });
        assertTrue(popular.items.get(6) instanceof PagedChapters.StoryItem);
    }

    @Test
    public void collectionsFirstPageShowsFromTheCacheWithTheServerDown() {
        ContainerStoriesActivity home = openHome();
        ViewPager pager = home.storiesFragment.getView().findViewById(R.id.viewPager);
        StoriesFragment first = storiesOf(home, 5);
        // The server goes down; the Popular page is made anew after moving far away and back.
        api.ApiClient.BASE_URL = "http://127.0.0.1:" + AppHarness.server().port() + "/down/";
        pager.setCurrentItem(0, false);
        AppHarness.run(500);
        assertNull(storiesOf(home, 5));
        pager.setCurrentItem(5, false);
        AppHarness.runUntil(() -> storiesOf(home, 5) != null && storiesOf(home, 5) != first);
        // Page 1 as the cache kept it: its sections, and the most read story first.
        StoriesFragment again = storiesOf(home, 5);
        assertEquals(6, again.items.size());
        assertEquals("The Proposal", ((List<PagedChapters.StoryItem>) again.items.get(0)).get(0).name);
        assertEquals("Recommended", again.items.get(3));
    }

    @Test
    public void collectionsTapOpensTheReaderAtTheSavedEpisodeAndBackRefreshesReading() throws Exception {
        // The reader left "The Proposal" in its second episode.
        PagedChapters.StoryItem proposal = JsonUtils.getGson().fromJson(storyJson("the-proposal"), PagedChapters.StoryItem.class);
        StateStory.initStateStory(proposal);
        StateStory.saveEpisodeReading("the-proposal", new StateEpisode("the-proposal-2", true, 50, 2, "x"));
        ContainerStoriesActivity home = openHome();
        StoriesFragment popular = storiesOf(home, 5);
        assertEquals(0, ((List<?>) popular.items.get(1)).size());
        // The banner's first page is the most read story.
        RecyclerView list = popular.getView().findViewById(R.id.rv_list_stories);
        View banner = list.findViewHolderForAdapterPosition(0).itemView;
        View page = findViewWithText(banner, "The Proposal");
        assertNotNull(page);
        clickableParent(page).performClick();
        AppHarness.runUntil(() -> AppHarness.current instanceof MainActivity
                && ((MainActivity) AppHarness.current).storyContent != null);
        MainActivity reader = (MainActivity) AppHarness.current;
        assertEquals("the-proposal-2", reader.selectedEpisodeId);
        assertTrue(AppHarness.visibleTexts().contains("Episode 2/2"));
        // Back: the reading row now lists the story.
        reader.onBackPressed();
        AppHarness.runUntil(() -> AppHarness.current == home);
        deliverResult(home, reader);
        AppHarness.run(200);
        List<?> reading = (List<?>) popular.items.get(1);
        assertEquals(1, reading.size());
        assertEquals("The Proposal", ((PagedChapters.StoryItem) reading.get(0)).name);
        assertTrue(AppHarness.visibleTexts().contains("Read to episode 2"));
    }

    /** Hands the finished activity's result back to the one that asked for it, as the system does. */
    private static void deliverResult(android.app.Activity caller, android.app.Activity finished) {
        Intent started = finished.getIntent();
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static View findViewWithText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findViewWithText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View clickableParent(View view) {
        while (view != null && !view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }

    /** A story as the app's lists get it from the server. */
    private static String storyJson(String identifier) throws Exception {
        java.net.URL url = new java.net.URL(api.ApiClient.BASE_URL + "story?story_identifier=" + identifier);
        try (java.io.InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    // Job 4: the chat reader

    /** Opens the reader on a story's episode the way a story list does, at the given level. */
    private static MainActivity openReader(String identifier, String episodeId, int level) throws Exception {
        AppPreferences.INSTANCE.putInt("pref_is_subscription", level);
        String json = storyJson(identifier);
        PagedChapters.StoryItem story = JsonUtils.getGson().fromJson(json, PagedChapters.StoryItem.class);
        if (StateStory.getStateStory(identifier) == null) StateStory.initStateStory(story);
        Intent intent = new Intent(app(), MainActivity.class);
        intent.putExtra("ID_CAT", Integer.parseInt(story.categoryId));
        intent.putExtra("story", json);
        intent.putExtra("id_episode_selected", episodeId);
        MainActivity reader = AppHarness.launch(MainActivity.class, intent);
        AppHarness.runUntil(() -> reader.storyContent != null && reader.contentAdapter.messages != null);
        AppHarness.run(600);
        return reader;
    }

    /** Messages the reader shows, the end card included. */
    private static int shown(MainActivity reader) {
        int count = 0;
        for (ChatMessage message : reader.contentAdapter.messages) if (message != null) count++;
        return count;
    }

    /** One tap on the chat below the last message; taps again while a typing row holds it. */
    private static void tap(MainActivity reader) {
        int before = shown(reader);
        RecyclerView list = reader.findViewById(R.id.rv_content_story);
        for (int i = 0; i < 30 && shown(reader) == before; i++) {
            RecyclerView.ViewHolder bottom = list.findViewHolderForAdapterPosition(reader.contentAdapter.getItemCount() - 1);
            if (bottom != null) bottom.itemView.performClick();
            AppHarness.run(500);
        }
        assertEquals(before + 1, shown(reader));
    }

    private static RecyclerView.ViewHolder row(MainActivity reader, int position) {
        RecyclerView list = reader.findViewById(R.id.rv_content_story);
        list.scrollToPosition(position);
        AppHarness.run(100);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void readerRevealsOneMessageATapInEachPersonsColours() throws Exception {
        MainActivity reader = openReader("first-date", "first-date-1", 0);
        assertTrue(AppHarness.visibleTexts().contains("First Date"));
        assertTrue(AppHarness.visibleTexts().contains("Episode 1/3"));
        assertEquals(1, shown(reader));
        // Lead.
        assertTrue(row(reader, 0) instanceof StoryContentAdapter.LeadVH);
        assertTrue(AppHarness.visibleTexts().contains("Friday, 7 pm. Mia stares at her phone."));
        // Text after a typing line, in Mia's colours.
        tap(reader);
        StoryContentAdapter.TextVH mia = (StoryContentAdapter.TextVH) row(reader, 1);
        assertEquals("Mia", mia.itemView.<TextView>findViewById(R.id.tv_name).getText().toString());
        assertEquals(android.graphics.Color.parseColor("#E91E63"), mia.itemView.<TextView>findViewById(R.id.tv_name).getCurrentTextColor());
        android.graphics.drawable.GradientDrawable bubble = (android.graphics.drawable.GradientDrawable)
                mia.itemView.findViewById(R.id.parentLayout).getBackground();
        assertEquals(android.graphics.Color.parseColor("#FCE4EC"), bubble.getColor().getDefaultColor());
        AppHarness.run(3000);
        assertEquals(View.VISIBLE, mia.itemView.findViewById(R.id.tv_content).getVisibility());
        // Typing row for Leo.
        tap(reader);
        assertTrue(row(reader, 2) instanceof StoryContentAdapter.TypingVH);
        // Leo's text, then Mia's, then an image.
        tap(reader);
        tap(reader);
        tap(reader);
        assertTrue(row(reader, 5) instanceof StoryContentAdapter.ImageVH);
        assertEquals("Of course! I booked a table by the river.",
                row(reader, 3).itemView.<TextView>findViewById(R.id.tv_content).getText().toString());
        assertEquals(6, shown(reader));
    }

    @Test
    public void readerShowsVideoRows() throws Exception {
        MainActivity reader = openReader("first-date", "first-date-2", 4);
        for (int i = 0; i < 4; i++) tap(reader);
        StoryContentAdapter.VideoVH video = (StoryContentAdapter.VideoVH) row(reader, 4);
        assertEquals("Leo", video.itemView.<TextView>findViewById(R.id.tv_name).getText().toString());
    }

    @Test
    public void readerSavesProgressEveryFiveAndResumesThere() throws Exception {
        MainActivity reader = openReader("first-date", "first-date-1", 4);
        for (int i = 0; i < 5; i++) tap(reader);
        // The fifth tap shows message 5 of 7: saved as 5/7 = 71%.
        assertEquals(71, StateStory.getEpisodeById("first-date", "first-date-1").realmGet$percent_read());
        reader.finish();
        AppHarness.run(200);
        MainActivity again = openReader("first-date", "first-date-1", 4);
        assertEquals(5, shown(again));
        tap(again);
        tap(again);
        // The end: 100% and the end card.
        tap(again);
        assertEquals(100, StateStory.getEpisodeById("first-date", "first-date-1").realmGet$percent_read());
        assertTrue(AppHarness.visibleTexts().contains("Next episode"));
        again.finish();
        AppHarness.run(200);
        MainActivity third = openReader("first-date", "first-date-1", 4);
        assertEquals(8, shown(third));
    }

    @Test
    public void readerEndCardLeadsToTheNextEpisodeThenTheNextStory() throws Exception {
        MainActivity reader = openReader("first-date", "first-date-2", 4);
        while (!AppHarness.visibleTexts().contains("Next episode")) tap(reader);
        assertTrue(AppHarness.visibleTexts().contains("A second chance."));
        View card = row(reader, reader.contentAdapter.getItemCount() - 1).itemView;
        card.performClick();
        AppHarness.runUntil(() -> AppHarness.visibleTexts().contains("Let me make it up to you. Tomorrow, same place?"));
        assertEquals("first-date-3", reader.selectedEpisodeId);
        assertEquals("Episode 3/3", reader.<TextView>findViewById(R.id.tv_episode).getText().toString());
        while (!AppHarness.visibleTexts().contains("Next story")) tap(reader);
        assertTrue(AppHarness.visibleTexts().contains("Wrong Number"));
        row(reader, reader.contentAdapter.getItemCount() - 1).itemView.performClick();
        AppHarness.runUntil(() -> AppHarness.visibleTexts().contains("Hey, is this Jake?"));
        assertEquals("wrong-number", reader.currentStory.storyIdentifier);
        assertEquals("Wrong Number", reader.<TextView>findViewById(R.id.tv_name_story).getText().toString());
    }

    @Test
    public void readerEpisodePickerListsEpisodesWithProgressForSubscribers() throws Exception {
        MainActivity reader = openReader("first-date", "first-date-1", 4);
        for (int i = 0; i < 5; i++) tap(reader);
        assertTrue(reader.findViewById(R.id.toolbar).isEnabled());
        reader.findViewById(R.id.toolbar).performClick();
        AppHarness.run(300);
        EpisodesDialogFragment picker = (EpisodesDialogFragment) reader.getSupportFragmentManager().findFragmentByTag("dialogFragment");
        assertNotNull(picker);
        RecyclerView episodes = picker.getDialog().findViewById(R.id.rv_episodes);
        assertEquals(3, episodes.getAdapter().getItemCount());
        View first = episodes.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Episode 1", first.<TextView>findViewById(R.id.tv_name_episode).getText().toString());
        assertEquals(71, first.<android.widget.ProgressBar>findViewById(R.id.progressBarEpisode).getProgress());
        episodes.findViewHolderForAdapterPosition(2).itemView.performClick();
        AppHarness.runUntil(() -> AppHarness.visibleTexts().contains("Let me make it up to you. Tomorrow, same place?"));
        assertEquals("first-date-3", reader.selectedEpisodeId);
    }

    @Test
    public void readerUnpaidCannotPickEpisodesAndLockedImagesOpenThePurchasePanel() throws Exception {
        MainActivity reader = openReader("first-date", "first-date-1", 0);
        assertFalse(reader.findViewById(R.id.toolbar).isEnabled());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.tv_subscription).getVisibility());
        for (int i = 0; i < 5; i++) tap(reader);
        View image = row(reader, 5).itemView;
        assertEquals(View.VISIBLE, image.findViewById(R.id.tv_tab_image).getVisibility());
        image.findViewById(R.id.img_story).performClick();
        AppHarness.run(300);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.frame_subscription).getVisibility());
        assertTrue(reader.isSubscriptionPanelShown);
        // Back closes the panel first.
        reader.onBackPressed();
        assertFalse(reader.isSubscriptionPanelShown);
        assertFalse(reader.isFinishing());
    }

    @Test
    public void readerSubscriberSeesImagesUnlocked() throws Exception {
        MainActivity reader = openReader("first-date", "first-date-1", 4);
        for (int i = 0; i < 5; i++) tap(reader);
        View image = row(reader, 5).itemView;
        assertEquals(View.GONE, image.findViewById(R.id.tv_tab_image).getVisibility());
        image.findViewById(R.id.img_story).performClick();
        AppHarness.run(300);
        assertFalse(reader.isSubscriptionPanelShown);
    }

    @Test
    public void readerUnpaidAfter250TapsShowsTheSpeedUpCountdown() throws Exception {
        AppPreferences.INSTANCE.putInt("PREF_NUMBER_CLICK", 250);
        MainActivity reader = openReader("first-date", "first-date-1", 0);
        RecyclerView list = reader.findViewById(R.id.rv_content_story);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHarness.run(1500);
        assertEquals(1, shown(reader));
        assertTrue(reader.isSpeedUpPanelShown);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.frame_speed_up_time).getVisibility());
        long end = AppPreferences.INSTANCE.getLong("pref_time_count_down", -1);
        long left = end - System.currentTimeMillis();
        assertTrue(left > 24 * 60_000L && left <= 35 * 60_000L);
        String countdown = reader.<TextView>findViewById(R.id.tv_countdown).getText().toString();
        assertTrue(countdown, countdown.matches("(2[4-9]|3[0-5]):\\d\\d"));
        AlarmManager alarms = (AlarmManager) reader.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        // The store button opens the store page.
        reader.findViewById(R.id.btn_goto_market).performClick();
        Intent store = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=touch.chatstories", store.getDataString());
    }

    @Test
    public void readerCountdownOverLetsTheUnpaidReaderGoOn() throws Exception {
        AppPreferences.INSTANCE.putInt("PREF_NUMBER_CLICK", 250);
        AppPreferences.INSTANCE.putLong("pref_time_count_down", System.currentTimeMillis() - 1000);
        MainActivity reader = openReader("first-date", "first-date-1", 0);
        RecyclerView list = reader.findViewById(R.id.rv_content_story);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHarness.run(500);
        assertFalse(reader.isSpeedUpPanelShown);
        assertEquals(-1, AppPreferences.INSTANCE.getLong("pref_time_count_down", -1));
        assertEquals(0, reader.clickCount);
        tap(reader);
    }

    @Test
    public void readerSubscriberGetsTheRateDialogAt200Taps() throws Exception {
        AppPreferences.INSTANCE.putInt("PREF_NUMBER_CLICK", 199);
        MainActivity reader = openReader("first-date", "first-date-1", 4);
        tap(reader);
        AppHarness.run(300);
        assertNotNull(reader.getSupportFragmentManager().findFragmentByTag("RateDialogFragment"));
        assertEquals(200, reader.clickCount);
    }

    @Test
    public void readerCloseButtonFinishesWithResultForSubscribers() throws Exception {
        MainActivity reader = openReader("first-date", "first-date-1", 4);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.img_close).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.tv_subscription).getVisibility());
        reader.findViewById(R.id.img_close).performClick();
        assertTrue(reader.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(reader).getResultCode());
    }
}
