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
}
