/*
 * Robolectric tests for the novels side: the Novels tab on home, novel detail with chapter ranges,
 * the chapter reader, search with its history, view-all, the notifications dialog and the convert
 * screen. setUp starts the HTTP server through AppHarness and sets subscriptionStatus to 0, so
 * every test begins as an unpaid user. The "Jobs" tests walk whole user paths, and the "Rules"
 * tests change the server first (serverDown, a non-JSON handler, a nulled field) or the
 * preferences to check one behaviour. The private helpers do a user's steps: home opens the tab
 * and waits for its lists, openChapter goes from the tab to a chapter, and tap, touch and readOn
 * give input and then run the looper. find and texts walk only shown views, so assertions see what
 * is on screen.
 */
package prireza.hooked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonNull;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import config.AppConfig;
import io.realm.Realm;
import models.ChapterContent;
import models.ReadingNovel;
import models.SearchHistory;
import preferences.AppPreferences;
import prireza.hooked.activities.ContainerStoriesActivity;
import prireza.hooked.activities.MainActivity;
import prireza.hooked.activities.NovelActivity;
import prireza.hooked.activities.ReadingActivity;
import prireza.hooked.activities.SearchActivity;
import prireza.hooked.activities.ViewAllNewActivity;
import prireza.hooked.adapters.ContentAdapter;
import prireza.hooked.adapters.NewForViewAllAdapter;
import prireza.hooked.convertdata.ConvertActivity;
import prireza.hooked.dialogs.NotificationsDialogFragment;

/** Novels (jobs 10-14): the Novels tab, novel detail, the reader, search, view all, notifications, convert. */
@RunWith(RobolectricTestRunner.class)
public class NovelsTest {

    @Before
    public void setUp() throws Exception {
        // The server must be up before any screen starts loading, so it starts first.
        AppHarness.startServer();
        // Resets the static level that earlier tests may have changed, so locks and the subscribe
        // prompt apply.
        AppConfig.subscriptionStatus = 0;
    }

    @After
    public void tearDown() {
        AppHarness.finish();
    }

    // Jobs

    @Test
    public void novelsTabShowsGenresHotAndPagedNewBooksAndOpensSearchAndNovels() {
        // home returns only once the genres and "Hot" lists are shown.
        View tab = home();
        List<String> texts = texts(tab);
        assertTrue(texts.containsAll(Arrays.asList("Romance", "Fantasy", "Mystery", "Sci-Fi", "Hot", "The Silver Orchard")));

        // New books: page 1 holds six, scrolling to the end brings the other two.
        RecyclerView list = tab.findViewById(R.id.rv_data);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHarness.runUntil(() -> list.getAdapter().getItemCount() == 4 + 8);
        // Position 4 + 7 is the eighth and last book, so "Second Spring" gets laid out and shown.
        list.scrollToPosition(4 + 7);
        AppHarness.run(500);
        assertTrue(texts(tab).contains("Second Spring"));

        // tap runs the looper 1500 ms, so NovelActivity is already current afterwards.
        tap(tab, "Second Spring");
        assertTrue(AppHarness.current instanceof NovelActivity);
        AppHarness.current.findViewById(R.id.iv_back).performClick();
        AppHarness.run(500);

        list.scrollToPosition(0);
        AppHarness.run(500);
        tap(tab, "Mystery");
        assertTrue(AppHarness.current instanceof SearchActivity);
        AppHarness.runUntil(() -> AppHarness.visibleTexts().contains("The Quiet Hour"));
        // A genre tap opens search with the field set to the genre, followed by each result's name
        // and its genre line.
        assertEquals(Arrays.asList("Cancel", "Mystery", "Night Train to Brno", "Mystery, Thriller", "The Quiet Hour", "Horror, Mystery"),
                AppHarness.visibleTexts());
        AppHarness.current.onBackPressed();
        AppHarness.run(500);

        tap(tab, "Search novels");
        assertTrue(AppHarness.current instanceof SearchActivity);
        // With the field empty, search shows its "Top searches" section.
        AppHarness.runUntil(() -> AppHarness.visibleTexts().contains("Top searches"));
    }

    @Test
    public void novelDetailShowsInfoAndChapterRangesAndOpensChapters() {
        tap(home(), "The Silver Orchard");
        NovelActivity novel = (NovelActivity) AppHarness.current;
        View root = novel.getWindow().getDecorView();
        // The detail shows title, author, genres, rating line and status; "Ongoing" must be white.
        assertTrue(texts(root).containsAll(Arrays.asList("The Silver Orchard", "Ann Marlow", "Fantasy", "Romance",
                "Rating: 4.6/5 from 312 ratings", "Ongoing")));
        assertEquals(color(R.color.color_white), find(root, "Ongoing").getCurrentTextColor());
        assertEquals("An orchard that grows silver fruit, and the girl who must guard it.",
                ((TextView) novel.findViewById(R.id.tv_description)).getText().toString().trim());

        tap(root, "Chapters");
        AppHarness.runUntil(() -> texts(root).contains("Chapter 101-120"));
        // The ranges are 1-50, 51-100 and 101-120; an unpaid user gets only the first open.
        assertEquals(Arrays.asList(false, true, true), locks(novel));

        // A locked range asks an unpaid user to subscribe.
        tap(root, "Chapter 51-100");
        assertTrue(AppHarness.visibleTexts().containsAll(Arrays.asList("Subscribe", "Invite a friend")));
        // Cancelling the prompt closes it, so the next tap reaches the range list again.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        AppHarness.run(500);

        tap(root, "Chapter 1-50");
        AppHarness.runUntil(() -> texts(root).contains("3. Chapter 3"));
        tap(root, "3. Chapter 3");
        assertTrue(AppHarness.current instanceof ReadingActivity);
        AppHarness.runUntil(() -> AppHarness.visibleTexts().size() > 1);
        // The reader's first shown text is the chapter title.
        assertEquals("Chapter 3", AppHarness.visibleTexts().get(0));
        AppHarness.current.findViewById(R.id.iv_back).performClick();
        AppHarness.run(1000);
        assertEquals(novel, AppHarness.current);
        // Back on the detail, the chapter just read is marked in colorPrimaryNovel and the others
        // stay white.
        assertEquals(color(R.color.colorPrimaryNovel), find(root, "3. Chapter 3").getCurrentTextColor());
        assertEquals(color(R.color.color_white), find(root, "2. Chapter 2").getCurrentTextColor());

        novel.findViewById(R.id.btn_read).performClick();
        AppHarness.runUntil(() -> AppHarness.current instanceof ReadingActivity);
        AppHarness.runUntil(() -> AppHarness.visibleTexts().size() > 1);
        // The read button opened Chapter 1 here, even after Chapter 3 had been read.
        assertEquals("Chapter 1", AppHarness.visibleTexts().get(0));
        AppHarness.current.onBackPressed();
        AppHarness.run(500);
        novel.onBackPressed();
        AppHarness.run(500);
        // Backing out of the reader and then the detail returns to home.
        assertTrue(AppHarness.current instanceof ContainerStoriesActivity);
    }

    @Test
    public void readerFollowsTheVisibleChapterAndSavesWhereTheUserIs() throws Exception {
        // Set before anything opens, so both home and the reader build with the light style.
        AppPreferences.INSTANCE.putString("PREF_STYLE_BACKGROUND", "STYLE_BACKGROUND_LIGHT");
        View tab = home();
        assertTrue(lightStatusBar(AppHarness.current));
        ReadingActivity reader = openChapter(tab, "Night Train to Brno", "5. Chapter 5");
        assertTrue(lightStatusBar(reader));
        TextView title = reader.findViewById(R.id.tv_title);
        RecyclerView content = reader.findViewById(R.id.rv_content);
        assertEquals("Chapter 5", title.getText().toString());
        // With a null text, find returns the first shown TextView in the list, which is the
        // chapter body.
        TextView text = find(content, null);
        assertTrue(text.getText().toString().startsWith("Chapter 5\n\nInspector Hale did not sleep on trains"));
        assertEquals(color(R.color.color_black), text.getCurrentTextColor());
        // Light style means black text on a white background.
        assertEquals(color(R.color.color_white), ((ColorDrawable) reader.findViewById(R.id.layout_parent).getBackground()).getColor());

        // Reading on brings the next chapter; the title follows the chapter at the top.
        LinearLayoutManager layout = (LinearLayoutManager) content.getLayoutManager();
        // A short scroll after the required pause makes the reader load the next chapter.
        readOn(content, 100);
        AppHarness.runUntil(() -> chapters(content).contains("Chapter 6"));
        // Scrolls in 100-pixel steps, at most 30 times, until Chapter 6 is the first visible item;
        // the title must follow it.
        for (int i = 0; i < 30 && !"Chapter 6".equals(chapterAt(content, layout.findFirstVisibleItemPosition())); i++) {
            content.scrollBy(0, 100);
            AppHarness.run(100);
        }
        assertEquals("Chapter 6", chapterAt(content, layout.findFirstVisibleItemPosition()));
        assertEquals("Chapter 6", title.getText().toString());

        reader.onBackPressed();
        AppHarness.run(1000);
        ((RecyclerView) AppHarness.current.findViewById(R.id.rv_chapter)).scrollToPosition(5);
        AppHarness.run(300);
        ReadingNovel saved = Realm.getDefaultInstance().where(ReadingNovel.class).findFirst();
        assertEquals("Chapter 6", saved.getChapterName());
        // The saved position is zero-based: Chapter 6 is stored as 5.
        assertEquals(5, saved.getPositionChapters());
        assertEquals(color(R.color.colorPrimaryNovel), find(AppHarness.current.getWindow().getDecorView(), "6. Chapter 6").getCurrentTextColor());

        AppHarness.current.findViewById(R.id.iv_back).performClick();
        AppHarness.run(1500);
        // The tab's reading row shows the saved chapter and the novel's latest chapter.
        assertTrue(texts(tab).containsAll(Arrays.asList("Reading book", "Have read to Chapter 6", "Updated to chapter 60")));
        tap(tab, "Have read to Chapter 6");
        AppHarness.runUntil(() -> AppHarness.current instanceof NovelActivity && texts(AppHarness.current.getWindow().getDecorView()).contains("Chapter 51-60"));
        View root = AppHarness.current.getWindow().getDecorView();
        // Tapping the reading row opens the detail on its Chapters page (pager item 1). Its last
        // range ends at 60, matching "Updated to chapter 60".
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) AppHarness.current.findViewById(R.id.view_pager)).getCurrentItem());
        tap(root, "Chapter 1-50");
        ((RecyclerView) AppHarness.current.findViewById(R.id.rv_chapter)).scrollToPosition(5);
        AppHarness.runUntil(() -> texts(root).contains("6. Chapter 6"));
        // Reopened from the reading row, the detail still marks the saved chapter.
        assertEquals(color(R.color.colorPrimaryNovel), find(root, "6. Chapter 6").getCurrentTextColor());
    }

    @Test
    public void searchShowsHistoryOnTouchPagesLiveResultsAndOpensANovel() {
        tap(home(), "Search novels");
        SearchActivity search = (SearchActivity) AppHarness.current;
        View root = search.getWindow().getDecorView();
        EditText field = search.findViewById(R.id.edt_search);
        touch(field);
        // Touching the empty field shows the history header with no entries, because nothing has
        // been searched yet.
        assertEquals(Arrays.asList("Cancel", "Recent searches"), AppHarness.visibleTexts());

        field.setText("o");
        AppHarness.runUntil(() -> texts(root).contains("Result"));
        RecyclerView results = search.findViewById(R.id.rv_top_search);
        // Results page in sixes: "o" gives 6 first, and scrolling asks for the page that makes 8.
        assertEquals(6, results.getAdapter().getItemCount());
        results.scrollBy(0, 2000);
        AppHarness.runUntil(() -> results.getAdapter().getItemCount() == 8);

        field.setText("  ");
        AppHarness.run(1500);
        assertEquals(0, results.getAdapter().getItemCount());
        // A query of only spaces clears the results and brings back the history; subList skips the
        // first text on screen.
        assertEquals(Arrays.asList("Cancel", "Recent searches"), texts(root).subList(1, 3));

        // Typed fast: the answer for "n" comes once "night" is typed, and is dropped.
        field.setText("n");
        // "night" is set before the looper runs, so the answer for "n" arrives late. Only one
        // result must remain, even 500 ms after "night"'s answer is shown.
        field.setText("night");
        AppHarness.runUntil(() -> texts(root).contains("Night Train to Brno"));
        AppHarness.run(500);
        assertEquals(1, results.getAdapter().getItemCount());
        tap(root, "Night Train to Brno");
        assertTrue(AppHarness.current instanceof NovelActivity);
        assertTrue(AppHarness.visibleTexts().contains("Lena Vogel"));
        AppHarness.current.onBackPressed();
        AppHarness.run(500);
        field.setText("");
        touch(field);
        // The term "night" is now listed under recent searches.
        assertEquals(Arrays.asList("Cancel", "Recent searches", "night"), AppHarness.visibleTexts());
    }

    @Test
    public void viewAllNotificationsAndConvertWorkWhenStarted() {
        ViewAllNewActivity all = AppHarness.launch(ViewAllNewActivity.class, intent(ViewAllNewActivity.class));
        View root = all.getWindow().getDecorView();
        AppHarness.runUntil(() -> texts(root).contains("Paper Crowns"));
        // The first row shows name, genre and update line, in that order.
        assertEquals(Arrays.asList("Paper Crowns", "Drama", "Updated to chapter 12"), texts(root).subList(0, 3));
        RecyclerView list = all.findViewById(R.id.rv_new);
        list.scrollBy(0, 2000);
        // Scrolling past page 1 brings page 2, for 8 rows in all; the second scroll brings "The
        // Silver Orchard" on screen.
        AppHarness.runUntil(() -> list.getAdapter().getItemCount() == 8);
        list.scrollBy(0, 2000);
        AppHarness.run(500);
        tap(root, "The Silver Orchard");
        assertTrue(AppHarness.current instanceof NovelActivity);
        assertTrue(AppHarness.visibleTexts().contains("Ann Marlow"));

        // The convert screen must open without finishing at once.
        assertFalse(AppHarness.launch(ConvertActivity.class, intent(ConvertActivity.class)).isFinishing());

        NotificationsDialogFragment notifications = NotificationsDialogFragment.newInstance(false);
        notifications.show(((FragmentActivity) AppHarness.current).getSupportFragmentManager(), "notifications");
        AppHarness.runUntil(() -> AppHarness.visibleTexts().contains("Family dinner gets serious."));
        tap(notifications.getDialog().getWindow().getDecorView(), "Family dinner gets serious.");
        // A notification row opens the chat reader on its story.
        AppHarness.runUntil(() -> AppHarness.current instanceof MainActivity && AppHarness.visibleTexts().contains("Family Dinner"));
    }

    // Rules

    @Test
    public void newBooksAskForPageTwoOnlyOncePageOneHasCome() {
        // With the server down, page 1 of new books never arrives.
        ChatApp.serverDown();
        ContainerStoriesActivity home = AppHarness.launch(ContainerStoriesActivity.class, intent(ContainerStoriesActivity.class));
        home.findViewById(R.id.item_novel).performClick();
        AppHarness.run(1000);
        // Page 1 never came: the tab shows only its four header rows and has not asked for page 2.
        assertEquals(4, home.novelFragment.items.size());
        // Only the four header rows exist, and the scroll listener's currentPage stays at 2.
        assertEquals(2, home.novelFragment.scrollListener.currentPage);
    }

    @Test
    public void novelsTabOpensWhenTheGenresAnswerIsNotJson() {
        HttpServer http = (HttpServer) AppHarness.serverField("server");
        // Replaces the genres endpoint with an HTML page sent with status 200.
        http.createContext("/api/novels/genres", exchange -> {
            byte[] page = "<html>Busy</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        try {
            ContainerStoriesActivity home = AppHarness.launch(ContainerStoriesActivity.class, intent(ContainerStoriesActivity.class));
            home.findViewById(R.id.item_novel).performClick();
            View tab = home.novelFragment.getView();
            // The tab still fills Hot and the other lists; only the genre row, checked through
            // "Sci-Fi", stays empty.
            AppHarness.runUntil(() -> texts(tab).contains("Hot") && texts(tab).contains("Starfall Academy"));
            assertFalse(texts(tab).contains("Sci-Fi"));
        } finally {
            // The handler is removed in finally, even when an assertion fails.
            http.removeContext("/api/novels/genres");
        }
    }

    @Test
    public void chapterRangesComeBackForAReadNovelWhoseInfoFailedToLoad() {
        View tab = home();
        // A reading record for the novel is saved while the server is still up, so a last read
        // chapter exists locally.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.copyToRealmOrUpdate(
                new ReadingNovel(1, "silver-orchard", "silver-orchard.png", "The Silver Orchard", "[]", 3, "Chapter 4")));
        ChatApp.serverDown();
        tap(tab, "The Silver Orchard");
        View root = AppHarness.current.getWindow().getDecorView();
        tap(root, "Chapters");
        // With the server down, the novel's info fails and no ranges show.
        assertFalse(texts(root).contains("Chapter 1-50"));
        // Back from another screen: the last read chapter is looked up again, and the ranges come.
        AppHarness.cover();
        AppHarness.runUntil(() -> texts(root).contains("Chapter 1-50"));
    }

    @Test
    public void aNewBookRowMadeAgainForABookWithoutAChapterCountShowsNone() {
        // Sets the eighth server novel's "chapters" field to JSON null before the list loads.
        AppHarness.serverData().getAsJsonArray("novels").get(7).getAsJsonObject().add("chapters", JsonNull.INSTANCE);
        ViewAllNewActivity all = AppHarness.launch(ViewAllNewActivity.class, intent(ViewAllNewActivity.class));
        RecyclerView list = all.findViewById(R.id.rv_new);
        AppHarness.runUntil(() -> list.getAdapter().getItemCount() > 1);
        NewForViewAllAdapter adapter = (NewForViewAllAdapter) list.getAdapter();
        assertEquals("Paper Crowns", adapter.getItem(0).getName());
        NewForViewAllAdapter.NewForViewAllVH row = adapter.onCreateViewHolder(list, 0);
        // Binds position 1 first so the holder holds a chapter count. Rebinding the same holder to
        // position 0, the book without a count, must leave the field empty and not keep position
        // 1's text.
        adapter.onBindViewHolder(row, 1);
        adapter.onBindViewHolder(row, 0);
        assertEquals("", ChatApp.text(row.itemView, R.id.tv_chapters));
    }

    @Test
    public void chapterRangesOpenByLevel() {
        // The stored monthly plan makes every range open.
        AppPreferences.INSTANCE.putInt("pref_is_subscription", AppConfig.PLAN_MONTHLY);
        tap(home(), "The Silver Orchard");
        NovelActivity novel = (NovelActivity) AppHarness.current;
        View root = novel.getWindow().getDecorView();
        tap(root, "Chapters");
        AppHarness.runUntil(() -> texts(root).contains("Chapter 101-120"));
        assertEquals(Arrays.asList(false, false, false), locks(novel));
        tap(root, "Chapter 101-120");
        AppHarness.runUntil(() -> texts(root).contains("1. Chapter 101"));
        // Range rows are numbered within the range ("1. Chapter 101"), and no subscribe dialog was
        // added.
        assertNull(novel.getSupportFragmentManager().findFragmentByTag("OptionSubscibeDialog"));
    }

    @Test
    public void chaptersStayInOrderWhenPagingBothWays() throws Exception {
        ReadingActivity reader = openChapter(home(), "Night Train to Brno", "3. Chapter 3");
        RecyclerView content = reader.findViewById(R.id.rv_content);
        // Reads forward at most 6 times until Chapter 5 is loaded, then backward at most 6 times
        // until Chapter 1 is loaded.
        for (int i = 0; i < 6 && !chapters(content).contains("Chapter 5"); i++) {
            readOn(content, 3000);
        }
        for (int i = 0; i < 6 && !chapters(content).contains("Chapter 1"); i++) {
            readOn(content, -3000);
        }
        List<String> expected = new ArrayList<>();
        // Expects "Chapter 1" up to "Chapter N" with no gaps or swaps, where N is at least 5;
        // paging both ways must keep that order.
        for (int n = 1; n <= Math.max(5, chapters(content).size()); n++) {
            expected.add("Chapter " + n);
        }
        assertEquals(expected, chapters(content));
        int top = ((LinearLayoutManager) content.getLayoutManager()).findFirstVisibleItemPosition();
        // The title must match the chapter at the top after paging both ways.
        assertEquals(chapterAt(content, top), ((TextView) reader.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void unpaidReaderGetsTheSubscribePromptAfterFiftyChapters() throws Exception {
        View tab = home();
        ReadingActivity reader = openChapter(tab, "Night Train to Brno", "49. Chapter 49");
        RecyclerView content = reader.findViewById(R.id.rv_content);
        // Reads on at most 4 times, stopping once the subscribe dialog is added.
        for (int i = 0; i < 4 && reader.getSupportFragmentManager().findFragmentByTag("OptionSubscibeDialog") == null; i++) {
            readOn(content, 3000);
        }
        assertTrue(AppHarness.visibleTexts().containsAll(Arrays.asList("Subscribe", "Invite a friend")));
        assertFalse(chapters(content).contains("Chapter 51"));
        // For an unpaid user, loading stops after Chapter 50; Chapter 51 is never added.
        assertTrue(chapters(content).contains("Chapter 50"));

        // Subscribe shows the plans; back hides them, and the next back leaves the reader.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_subscription).performClick();
        AppHarness.run(1000);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.frame_subscription).getVisibility());
        reader.onBackPressed();
        AppHarness.run(1000);
        // The first back only hides the plans and keeps the reader; the second back leaves for the
        // detail.
        assertEquals(View.GONE, reader.findViewById(R.id.layout_subscription).getVisibility());
        assertFalse(reader.isFinishing());
        reader.onBackPressed();
        AppHarness.run(500);
        assertTrue(AppHarness.current instanceof NovelActivity);
    }

    @Test
    public void searchHistoryKeepsFiveUniqueTermsNewestLast() {
        SearchActivity search = AppHarness.launch(SearchActivity.class, intent(SearchActivity.class));
        EditText field = search.findViewById(R.id.edt_search);
        // The list includes a repeat ("glass") and a trailing space ("spring ") to test both
        // rules.
        for (String term : Arrays.asList("glass", "night", "harbor", "glass", "paper", "spring ", "star")) {
            field.setText(term);
            AppHarness.run(300);
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        List<String> stored = new ArrayList<>();
        for (SearchHistory entry : Realm.getDefaultInstance().where(SearchHistory.class).findAll()) {
            stored.add(entry.realmGet$searchHistory());
        }
        // Stored oldest first. The repeated "glass" moves from its old place to after "harbor",
        // and "spring " is trimmed, which leaves six entries.
        assertEquals(Arrays.asList("night", "harbor", "glass", "paper", "spring", "star"), stored);

        field.setText("");
        touch(field);
        // Newest first and only five: "night", the oldest, is left off the list.
        assertEquals(Arrays.asList("Cancel", "Recent searches", "star", "spring", "paper", "glass", "harbor"), AppHarness.visibleTexts());

        // A history entry searches again and becomes the newest.
        tap(search.getWindow().getDecorView(), "paper");
        AppHarness.runUntil(() -> AppHarness.visibleTexts().contains("Paper Crowns"));
        field.setText("");
        touch(field);
        // Searching again from history moves "paper" to the front.
        assertEquals(Arrays.asList("paper", "star", "spring", "glass", "harbor"), AppHarness.visibleTexts().subList(2, 7));
    }

    // Helpers: a user's steps

    /** Home, on the Novels tab once its lists have come; returns the tab's view. */
    private static View home() {
        // Launches home and switches to the Novels tab.
        ContainerStoriesActivity home = AppHarness.launch(ContainerStoriesActivity.class, intent(ContainerStoriesActivity.class));
        home.findViewById(R.id.item_novel).performClick();
        View tab = home.novelFragment.getView();
        // Waits for both the genre row and Hot, so callers find every list filled.
        AppHarness.runUntil(() -> texts(tab).contains("Sci-Fi") && texts(tab).contains("Hot"));
        return tab;
    }

    /** From the Novels tab: opens the novel, its Chapters tab, the first range and the chapter. */
    private static ReadingActivity openChapter(View tab, String novel, String chapter) {
        tap(tab, novel);
        View root = AppHarness.current.getWindow().getDecorView();
        tap(root, "Chapters");
        // The first range, 1-50, holds every chapter these tests open.
        AppHarness.runUntil(() -> texts(root).contains("Chapter 1-50"));
        tap(root, "Chapter 1-50");
        AppHarness.runUntil(() -> texts(root).contains("1. Chapter 1"));
        RecyclerView list = AppHarness.current.findViewById(R.id.rv_chapter);
        // The number before the dot, minus 1, is the row's position: "49. Chapter 49" scrolls to
        // 48, so the row is bound before the tap.
        list.scrollToPosition(Integer.parseInt(chapter.substring(0, chapter.indexOf('.'))) - 1);
        AppHarness.run(300);
        tap(root, chapter);
        // Waits until the reader's content has at least one chapter, so callers can read it at
        // once.
        AppHarness.runUntil(() -> AppHarness.current instanceof ReadingActivity
                && ((RecyclerView) AppHarness.current.findViewById(R.id.rv_content)).getAdapter().getItemCount() > 0);
        return (ReadingActivity) AppHarness.current;
    }

    /** The user reads a while (the reader asks for more only 0.8 s after its last answer), then scrolls. */
    private static void readOn(RecyclerView content, int dy) throws InterruptedException {
        AppHarness.run(600);
        // Together with the looper run, the 900 ms real sleep passes the reader's 0.8 s gap, so
        // the next scroll may load more.
        Thread.sleep(900);
        content.scrollBy(0, dy);
        AppHarness.run(1000);
    }

    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        // Climbs from the text view to the nearest clickable parent, because rows take the click
        // and not their labels.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHarness.run(1500);
    }

    private static void touch(View view) {
        // Only ACTION_DOWN at (5, 5) is sent, which is enough for the field to show its history
        // here.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        AppHarness.run(300);
    }

    /** The shown text view with this text (any text when null). */
    private static TextView find(View view, String text) {
        // A hidden view hides its whole subtree, so the search does not go into it.
        if (!view.isShown()) {
            return null;
        }
        // Depth-first in child order: the first match on screen wins.
        if (view instanceof TextView && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Collects texts depth-first in child order, so the list follows layout order; EditText
        // counts as a TextView.
        if (view.isShown() && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Whether each chapter range shows a lock. */
    private static List<Boolean> locks(NovelActivity novel) {
        RecyclerView ranges = novel.findViewById(R.id.rv_chapters);
        List<Boolean> locks = new ArrayList<>();
        // Counts only the laid-out children, in screen order, so each flag belongs to a range on
        // screen.
        for (int i = 0; i < ranges.getChildCount(); i++) {
            locks.add(ranges.getChildAt(i).findViewById(R.id.iv_lock).getVisibility() == View.VISIBLE);
        }
        return locks;
    }

    private static List<String> chapters(RecyclerView content) {
        List<String> names = new ArrayList<>();
        // Chapter names in adapter order; paging tests compare this order directly.
        for (ChapterContent chapter : ((ContentAdapter) content.getAdapter()).getItems()) {
            names.add(chapter.getName());
        }
        return names;
    }

    private static String chapterAt(RecyclerView content, int position) {
        // findFirstVisibleItemPosition returns -1 when nothing is visible, and that maps to null.
        return position < 0 ? null : chapters(content).get(position);
    }

    /** Whether the status bar is set for a light background (dark icons). */
    private static boolean lightStatusBar(android.app.Activity screen) {
        // Checks the light-status-bars bit of the window's system bars appearance.
        return (screen.getWindow().getInsetsController().getSystemBarsAppearance()
                & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS) != 0;
    }

    private static int color(int id) {
        // Resolves the colour resource against the test application, so it can be compared with
        // the shown colours.
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    private static Intent intent(Class<?> activity) {
        return new Intent(RuntimeEnvironment.getApplication(), activity);
    }
}
