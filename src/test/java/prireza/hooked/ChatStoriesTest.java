/*
 * Robolectric tests that run the chat-stories screens the way a user would: home launch, tabs and
 * back-to-exit, collection pages and the reader. Each test opens a screen through ChatApp helpers,
 * then clicks and scrolls. It lets the main looper run with AppHarness.run or runUntil before it
 * checks views, AppPreferences, StoriesCache and StateStory. setUp and tearDown frame every test,
 * so each one starts from ChatApp.start and ends with AppHarness.finish.
 */
package prireza.hooked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prireza.hooked.ChatApp.openHome;
import static prireza.hooked.ChatApp.row;
import static prireza.hooked.ChatApp.shown;
import static prireza.hooked.ChatApp.storiesOf;
import static prireza.hooked.ChatApp.tap;
import static prireza.hooked.ChatApp.text;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import config.AppConfig;
import models.PagedChapters;
import models.StateEpisode;
import models.StateStory;
import models.StoriesCache;
import preferences.AppPreferences;
import prireza.hooked.activities.ContainerStoriesActivity;
import prireza.hooked.activities.MainActivity;
import prireza.hooked.adapters.StoryContentAdapter;
import prireza.hooked.fragments.StoriesFragment;
import prireza.hooked.services.NotifyService;

/**
 * Chat stories end to end, one test per job of the plan (1-4), each run from its start against
 * the content-server stand-in as a new user would.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatStoriesTest {

    @Before
    public void setUp() throws Exception {
        // JUnit runs this before every test, so each test begins from ChatApp.start and not from
        // the state the previous test left.
        ChatApp.start();
    }

    @After
    public void tearDown() {
        // JUnit runs this even when the test threw, so AppHarness.finish always follows
        // ChatApp.start.
        AppHarness.finish();
    }

    @Test
    public void launchRollsOnceThenLandsOnHomeUnpaid() {
        ContainerStoriesActivity home = openHome();
        // free_rate 0: the roll says "must pay", and billing answers unpaid: level 0.
        assertTrue(AppPreferences.INSTANCE.getBoolean("PREF_IS_USER_MUST_PAY", false));
        // Level 0 is the unpaid subscription status that billing reports for this user.
        assertEquals(0, AppConfig.subscriptionStatus);
        assertTrue(AppHarness.visibleTexts().contains("Chat Stories"));
        assertTrue(AppHarness.visibleTexts().contains("Popular"));
        assertFalse(home.isFinishing());
    }

    @Test
    public void homeSwitchesTabsAndBackTwiceExitsArmingTheReminder() {
        ContainerStoriesActivity home = openHome();
        // item_novel is the bottom item for Novels; it is shown only because the server's version
        // is above the installed one.
        View novels = home.findViewById(R.id.item_novel);
        ViewPager pages = home.findViewById(R.id.view_pager);
        // The server's version (2) is above the installed one (1): Novels shows.
        assertEquals(View.VISIBLE, novels.getVisibility());
        novels.performClick();
        // Pager pages are indexed from 0: Novels is page 1 and Chat Stories, item_story, is page
        // 0.
        assertEquals(1, pages.getCurrentItem());
        home.findViewById(R.id.item_story).performClick();
        assertEquals(0, pages.getCurrentItem());

        // Category -2 is cached while home is open; the second back must clear it.
        assertNotNull(StoriesCache.getStoriesByCatId(-2));
        // The first back only shows a toast and keeps the activity; the second back finishes it.
        home.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertNull(StoriesCache.getStoriesByCatId(-2));
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        // The inner shadowOf reads the next alarm from the AlarmManager, and the outer one reads
        // that alarm's saved intent, which must target NotifyService.
        assertEquals(NotifyService.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void collectionsShowSectionsPageAndOpenTheReaderAtTheSavedEpisode() throws Exception {
        // The reader left "The Proposal" (the most read) in its second episode.
        StateStory.initStateStory(ChatApp.story("the-proposal"));
        // Progress is seeded before home opens, so the reader must later open at "the-proposal-2"
        // and not at episode 1.
        StateStory.saveEpisodeReading("the-proposal", new StateEpisode("the-proposal-2", true, 50, 2, "x"));
        ContainerStoriesActivity home = openHome();
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        String[] names = {"Romance", "Horror", "Mystery", "Drama", "Comedy", "Popular", "Sci-Fi", "Thriller"};
        assertEquals(names.length, tabs.getTabCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(tabs.getTabAt(i).getCustomView(), R.id.tv_tab_name));
        }
        // Tabs keep the server's order, and Popular, at index 5, is selected on arrival.
        assertEquals(5, tabs.getSelectedTabPosition());

        // Popular, page 1 (12 most read): banner 0-3, reading row, new 4-7, "Recommended", 8-11.
        StoriesFragment popular = storiesOf(home, 5);
        // items mixes list rows and plain strings: index 0 is the banner list, 1 the reading row,
        // 2 the new row and 3 the "Recommended" heading.
        assertEquals("The Proposal", ((List<PagedChapters.StoryItem>) popular.items.get(0)).get(0).name);
        // The reading row is still empty here despite the seeded state; it fills only after the
        // reader returns its result below.
        assertEquals(0, ((List<?>) popular.items.get(1)).size());
        assertEquals(4, ((List<?>) popular.items.get(2)).size());
        assertEquals("Recommended", popular.items.get(3));
        assertTrue(AppHarness.visibleTexts().containsAll(List.of("Daily books", "New books")));
        // The end of the list brings the next pages: 12 more, then the last of the 25.
        RecyclerView list = popular.getView().findViewById(R.id.rv_list_stories);
        // Each pass scrolls to the last row until paging stops. Page 1 gave 8 entries, and later
        // pages add one entry per story: 12 for page 2 and 1 for page 3 (25 = 12 + 12 + 1), so 8 +
        // 12 + 1 = 21.
        AppHarness.runUntil(() -> {
            list.scrollToPosition(popular.items.size() - 1);
            return popular.items.size() == 8 + 12 + 1;
        });

        // Another tab shows its collection.
        tabs.getTabAt(0).select();
        // storiesOf can be null before the pager has created that page, so the null check comes
        // first.
        AppHarness.runUntil(() -> storiesOf(home, 0) != null && !storiesOf(home, 0).items.isEmpty());
        assertEquals("First Date", ((List<PagedChapters.StoryItem>) storiesOf(home, 0).items.get(0)).get(0).name);
        tabs.getTabAt(5).select();
        AppHarness.run(300);

        // The banner's first story opens the reader at the saved episode.
        list.scrollToPosition(0);
        AppHarness.run(100);
        // tappable finds the clickable view holding "The Proposal" inside the banner row at
        // position 0.
        ChatApp.tappable(list.findViewHolderForAdapterPosition(0).itemView, "The Proposal").performClick();
        // Waits for the reader to be current and for its storyContent to load before its fields
        // are read.
        AppHarness.runUntil(() -> AppHarness.current instanceof MainActivity && ((MainActivity) AppHarness.current).storyContent != null);
        MainActivity reader = (MainActivity) AppHarness.current;
        assertEquals("the-proposal-2", reader.selectedEpisodeId);
        assertEquals("Episode 2/2", text(reader.getWindow().getDecorView(), R.id.tv_episode));
        // Back: the reading row now lists it.
        reader.onBackPressed();
        AppHarness.runUntil(() -> AppHarness.current == home);
        // The reader's result is passed to home explicitly before the reading row is checked.
        ChatApp.deliverResult(home, reader);
        AppHarness.run(200);
        assertEquals("The Proposal", ((List<PagedChapters.StoryItem>) storiesOf(home, 5).items.get(1)).get(0).name);
        // The reading row names the story and the episode saved above.
        assertTrue(AppHarness.visibleTexts().contains("Read to episode 2"));
    }

    @Test
    public void readerRevealsATapAtATimeSavesProgressAndGoesOn() throws Exception {
        // Opens the reader at episode 1 with the monthly plan, so locked media is open to this
        // user.
        MainActivity reader = ChatApp.openReader("first-date", "first-date-1", AppConfig.PLAN_MONTHLY);
        assertEquals("First Date", text(reader.getWindow().getDecorView(), R.id.tv_name_story));
        assertEquals("Episode 1/3", text(reader.getWindow().getDecorView(), R.id.tv_episode));
        // The lead first; then Mia's text after a typing line, in her colours.
        assertTrue(row(reader, 0) instanceof StoryContentAdapter.LeadVH);
        // Before any tap, only the lead row is shown.
        assertEquals(1, shown(reader));
        tap(reader);
        View mia = row(reader, 1).itemView;
        assertEquals("Mia", text(mia, R.id.tv_name));
        assertEquals(Color.parseColor("#E91E63"), mia.<android.widget.TextView>findViewById(R.id.tv_name).getCurrentTextColor());
        assertEquals(Color.parseColor("#FCE4EC"),
                ((GradientDrawable) mia.findViewById(R.id.parentLayout).getBackground()).getColor().getDefaultColor());
        assertEquals(View.VISIBLE, mia.findViewById(R.id.tv_typing).getVisibility());
        // The typing line comes first, and the message text becomes visible after 3000 ms of
        // looper time.
        AppHarness.run(3000);
        assertEquals(View.VISIBLE, mia.findViewById(R.id.tv_content).getVisibility());
        // Leo typing, Leo, Mia, then the picture (unlocked for a subscriber).
        tap(reader);
        assertTrue(row(reader, 2) instanceof StoryContentAdapter.TypingVH);
        tap(reader);
        assertEquals("Of course! I booked a table by the river.", text(row(reader, 3).itemView, R.id.tv_content));
        tap(reader);
        tap(reader);
        // The picture's lock tab is gone because the monthly plan unlocks it.
        assertEquals(View.GONE, row(reader, 5).itemView.findViewById(R.id.tv_tab_image).getVisibility());
        // Message 5 of 7 saved the place: 71%.
        assertEquals(71, StateStory.getEpisodeById("first-date", "first-date-1").realmGet$percent_read());
        reader.finish();
        AppHarness.run(200);

        // Reopened: back at message 5; the end saves 100% and shows the next-episode card.
        reader = ChatApp.openReader("first-date", "first-date-1", AppConfig.PLAN_MONTHLY);
        // On reopening, all five shown messages come back at once.
        assertEquals(5, shown(reader));
        tap(reader);
        tap(reader);
        tap(reader);
        // Three more taps show messages 6 and 7 and then the end card; the end saves 100.
        assertEquals(100, StateStory.getEpisodeById("first-date", "first-date-1").realmGet$percent_read());
        assertTrue(AppHarness.visibleTexts().containsAll(List.of("Next episode", "Episode 2/3", "Dinner does not go as planned.")));
        // The last adapter row is the next-episode card. Clicking it loads episode 2 in the same
        // activity, so `second` is the same instance.
        row(reader, reader.contentAdapter.getItemCount() - 1).itemView.performClick();
        AppHarness.runUntil(() -> AppHarness.visibleTexts().contains("Forty minutes later."));
        MainActivity second = reader;
        assertEquals("Episode 2/3", text(second.getWindow().getDecorView(), R.id.tv_episode));
        // Episode 2 has the video.
        for (int i = 0; i < 4; i++) tap(second);
        // After four taps, row 4 of episode 2 is the video holder.
        assertTrue(row(second, 4) instanceof StoryContentAdapter.VideoVH);

        // The picker jumps to episode 3; its end leads to the next story of the collection.
        second.findViewById(R.id.toolbar).performClick();
        AppHarness.run(300);
        // The toolbar click opens the episode picker, added under the tag "dialogFragment".
        RecyclerView episodes = ((androidx.fragment.app.DialogFragment) second.getSupportFragmentManager()
                .findFragmentByTag("dialogFragment")).getDialog().findViewById(R.id.rv_episodes);
        // Episode 1 shows full progress, because finishing it saved 100.
        assertEquals(100, episodes.findViewHolderForAdapterPosition(0).itemView
                .<android.widget.ProgressBar>findViewById(R.id.progressBarEpisode).getProgress());
        episodes.findViewHolderForAdapterPosition(2).itemView.performClick();
        AppHarness.runUntil(() -> AppHarness.visibleTexts().contains("Let me make it up to you. Tomorrow, same place?"));
        while (!AppHarness.visibleTexts().contains("Next story")) tap(second);
        assertTrue(AppHarness.visibleTexts().contains("Wrong Number"));
        row(second, second.contentAdapter.getItemCount() - 1).itemView.performClick();
        AppHarness.runUntil(() -> AppHarness.visibleTexts().contains("Hey, is this Jake?"));
        assertEquals("Wrong Number", text(second.getWindow().getDecorView(), R.id.tv_name_story));

        // Close.
        second.findViewById(R.id.img_close).performClick();
        assertTrue(second.isFinishing());
        // Closing the reader returns RESULT_OK to the screen that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
    }
}
