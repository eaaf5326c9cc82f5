/*
 * Builds a discovery screen as one RecyclerView whose items list mixes header slots and book
 * entries: index 0 holds genres, 1 the reading history, 2 recommended books, 3 a section label,
 * and every later index an entry from the paged feed. setupData starts the genre, recommended,
 * first-page and history loads, and each network callback replaces its own header slot or appends
 * entries before notifying the adapter. History is read from Realm and cut to three entries, and
 * each entry's details are fetched and merged with its saved progress before they fill slot 1.
 * Both the stored style preference and an UPDATE_COLOR broadcast drive applyTheme, which recolours
 * the bars, title, search icon and adapter.
 */
package prireza.hooked.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import models.NamedId;
import models.PagedRecentResponse;
import models.ReadingNovel;
import models.StoryInfo;

import preferences.AppPreferences;

import api.ApiClient;

import prireza.hooked.R;
import prireza.hooked.activities.NovelActivity;
import prireza.hooked.activities.SearchActivity;
import prireza.hooked.adapters.EndlessScrollListener;
import prireza.hooked.adapters.NovelAdapter;

import utils.JsonUtils;

public class NovelFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener, NovelAdapter.OnNovelClickListener {

    @BindView(R.id.img_search)
    ImageView ivSearch;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_data)
    RecyclerView rvData;
    @BindView(R.id.layout_parent)
    ConstraintLayout layoutParent;
    /**
     * Shared row list handed to NovelAdapter; the loaders replace the four header slots in place
     * by index, so their positions must not shift.
     */
    public ArrayList<Object> items;
    public GridLayoutManager layoutManager;
    public NovelAdapter adapter;
    public EndlessScrollListener scrollListener;
    /**
     * Up to three ReadingNovel entries, newest first; each loadHistory call builds a new list.
     */
    public ArrayList<ReadingNovel> history;
    /**
     * Detail responses collected for history; loadNovelDetail compares its size with history to
     * tell when every detail has arrived.
     */
    public ArrayList<StoryInfo> novels;
    /**
     * Lets onResume skip its first call.
     */
    public boolean firstResume = true;


    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads arguments.
     */
    public static NovelFragment newInstance() {
        Bundle args = new Bundle();
        NovelFragment fragment = new NovelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * backgroundColor is the background colour resource and textColor the foreground one for the
     * title and search icon. Only a white background switches to light status bar icons and the
     * dark search drawable.
     */
    public void applyTheme(int backgroundColor, int textColor) {
        // The check compares resource ids, so any colour other than color_white, including another
        // light colour, takes the dark branch.
        if (backgroundColor == R.color.color_white) {
            setStatusBarColorRes(R.color.color_white);
            setLightStatusBar(true);
            tvSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_search_b, 0);

            // adapter is null if applyTheme runs before initViews creates it; the view colours
            // below are still applied in that case.
            if (adapter != null) {
                adapter.setLightStyle(true);
                adapter.notifyDataSetChanged();
            }

        } else {
            setStatusBarColorRes(R.color.color_black);
            setLightStatusBar(false);
            tvSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_search_w, 0);
            if (adapter != null) {
                adapter.setLightStyle(false);
                adapter.notifyDataSetChanged();
            }
        }

        // ContextCompat.getColor needs a context, so the fragment must be attached when this runs.
        layoutParent.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColor));
        appBarLayout.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColor));
        toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColor));
        tvTitle.setTextColor(ContextCompat.getColor(getContext(), textColor));
        ivSearch.setColorFilter(ContextCompat.getColor(getContext(), textColor), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Registered in initViews and unregistered in onDestroy. An intent without IS_LIGHT counts as
     * false and selects the dark theme.
     */
    public BroadcastReceiver themeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {

                if (intent.getBooleanExtra("IS_LIGHT", false)) {
                    applyTheme(R.color.color_white, R.color.color_black);
                } else {
                    applyTheme(R.color.color_black, R.color.color_white);
                }
            }
        }
    };

    /**
     * The search icon and the search text both open SearchActivity with no extras.
     */
    private void onSearchClick(View view) {
        startActivity(new Intent(getContext(), SearchActivity.class));
    }

    private void onSearchTextClick(View view) {
        startActivity(new Intent(getContext(), SearchActivity.class));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_discover;
    }


    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException, so this
     * must stay paired with the registration in initViews.
     */
    @Override
    public void onDestroy() {
        getContext().unregisterReceiver(themeReceiver);
        super.onDestroy();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Fraction of the app bar collapsed, 0 when expanded and 1 when fully collapsed. Example:
        // offset -30 with range 100 gives 0.3, and 0.3*2*255 = 153 is below 255, so alpha becomes
        // 153 and the icon is hidden; from 0.5 on the icon shows at full alpha. With range 0 and
        // offset 0 the division yields NaN, the comparison is false, and the icon shows.
        float percentage = Math.abs(verticalOffset / (float) appBarLayout.getTotalScrollRange());
        Drawable imageIcon = ivSearch.getDrawable();

        if ((percentage * 2 * 255) < 255) {
            imageIcon.setAlpha(Math.round(2 * percentage * 255));
            ivSearch.setVisibility(View.GONE);
        } else {
            imageIcon.setAlpha(255);
            ivSearch.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume after the first reloads the history so the reading row picks up changes to
        // the stored ReadingNovel entries; the first is skipped, leaving the initial load to
        // setupData.
        if (!firstResume) {
            loadHistory();
        } else {
            firstResume = false;
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Only STYLE_BACKGROUND_LIGHT, matched without regard to case, selects the light theme; a
        // missing value falls back to dark.
        final String colorBg = AppPreferences.INSTANCE.getString("PREF_STYLE_BACKGROUND", "STYLE_BACKGROUND_DARK");
        IntentFilter filter = new IntentFilter();
        filter.addAction("UPDATE_COLOR");
        // The overload that takes flags exists from API 26; older versions use the two-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getContext().registerReceiver(themeReceiver, filter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(themeReceiver, filter);
        }

        layoutManager = new GridLayoutManager(getContext(), 2);
        // The first four rows (header sections) span the full width
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position < 4) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });

        // Index 0 starts as an empty list later replaced by genres, 1 by history, 2 by recommended
        // books; index 3 is the label string. loadPage appends from index 4 on, matching the span
        // lookup above.
        items = new ArrayList<>();
        items.add(new ArrayList<StoryInfo>());
        items.add(new ArrayList<>());
        items.add(new ArrayList<>());
        items.add(getString(R.string.str_new_books));

        adapter = new NovelAdapter(items, getContext(), this);
        rvData.setLayoutManager(layoutManager);
        rvData.setAdapter(adapter);

        // Runs after the adapter exists, so the adapter's style is set along with the views.
        if (colorBg.equalsIgnoreCase("STYLE_BACKGROUND_LIGHT")) {
            applyTheme(R.color.color_white, R.color.color_black);
        } else {
            applyTheme(R.color.color_black, R.color.color_white);
        }

        // Requests the next page of the book feed when scrolling nears the end;
        // EndlessScrollListener supplies the page number.
        scrollListener = new EndlessScrollListener((GridLayoutManager) rvData.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadPage(page);
            }
        };

        // Page 1 is requested by setupData, so scrolling starts at page 2.
        scrollListener.setStartingPageIndex(2);
        // The four header rows are no page: page 2 waits until page 1 has come.
        scrollListener.previousTotalItemCount = items.size();

        rvData.addOnScrollListener(scrollListener);

        ivSearch.setOnClickListener((v) -> onSearchClick(v));
        tvSearch.setOnClickListener((v) -> onSearchTextClick(v));
        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    public void setupData(Bundle savedInstanceState, View view) {
        // The four loads run independently and each callback writes only its own slot, so their
        // completion order does not matter; every network callback calls hideProgress.
        loadGenres();
        loadRecommended();
        loadPage(1);
        loadHistory();

    }


    /**
     * Fetches one book's details and merges them with its history entry. Example: with history [A,
     * B, C] the responses may arrive as C, A, B; each is added to novels on arrival, and when the
     * third lands the list is rebuilt as A, B, C and placed in slot 1. A book matching no history
     * entry is dropped, and a failed request leaves novels short, so slot 1 is then not updated.
     */
    public void loadNovelDetail(String novelName) {
        ApiClient.getNovelDetail(novelName, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                StoryInfo book = JsonUtils.getGson().fromJson(response, StoryInfo.class);
                if (book != null) {
                    for (ReadingNovel item : history
                    ) {
                        if (!Objects.equals(book.getId(), item.getNovelId())) {
                            continue;
                        }
                        // Copies the saved id, chapter position and chapter name onto the fetched
                        // book, so onReadingStoryClick can pass them on.
                        book.id = item.getNovelId();
                        book.progress = item.getPositionChapters();
                        book.chapterName = item.getChapterName();
                        novels.add(book);
                        break;
                    }

                    // Once every history entry is loaded, show them in history order
                    if (novels.size() == history.size()) {
                        ArrayList list = new ArrayList();
                        for (ReadingNovel his : history) {
                            for (StoryInfo item : novels) {
                                if (his.getNovelId() == item.getId()) {
                                    list.add(item);
                                    break;
                                }
                            }
                        }


                        // Slot 1 is replaced as a whole list rather than appended to.
                        items.set(1, list);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String errorResponse, Throwable e) {
                hideProgress();
            }
        });
    }


    /**
     * Shows the wait dialog, then fills slot 0 with the genre list. An empty list leaves the
     * placeholder in place; malformed JSON is printed and otherwise ignored.
     */
    public void loadGenres() {
        showProgress("Please wait…");
        ApiClient.getNovelGenres(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                hideProgress();
                try {
                    List<NamedId> list = JsonUtils.getGson().fromJson(response, new TypeToken<List<NamedId>>() {
                    }.getType());
                    if (list.size() > 0) {
                        items.set(0, list);
                        adapter.notifyDataSetChanged();
                    }
                } catch (IllegalStateException | JsonParseException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorResponse, Throwable e) {
                hideProgress();

            }
        });
    }

    /**
     * Fills slot 2 with page 1 of the recommended feed and refreshes only that row. An empty page
     * leaves the placeholder, and parse errors are printed.
     */
    public void loadRecommended() {
        showProgress("Please wait…");
        ApiClient.getRecommended(1, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                hideProgress();
                try {

                    PagedRecentResponse.BookPage list = JsonUtils.getGson().fromJson(response, PagedRecentResponse.BookPage.class);
                    if (list.data.size() > 0) {
                        items.set(2, list.data);
                        adapter.notifyItemChanged(2);
                    }
                } catch (IllegalStateException | JsonParseException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorResponse, Throwable e) {
                hideProgress();
            }
        });
    }

    /**
     * Appends each page's entries after the four header rows. The wait dialog shows only for the
     * first page.
     */
    public void loadPage(int page) {
        if (page == 1) {
            showProgress("Please wait…");
        }

        ApiClient.getPage(page, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                hideProgress();

                PagedRecentResponse.BookPage list = JsonUtils.getGson().fromJson(response, PagedRecentResponse.BookPage.class);

                // Appends the page's entries after all current rows, in the order the responses
                // arrive.
                items.addAll(list.data);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(int statusCode, String errorResponse, Throwable e) {
                hideProgress();
            }
        });
    }


    /**
     * Reads every stored ReadingNovel from the default Realm. Example: with five entries e0..e4,
     * subList(2, 5) keeps e2, e3, e4, and the reverse gives e4, e3, e2. With no entries, history
     * stays empty, no details are requested and slot 1 keeps its old value.
     */
    public final void loadHistory() {
        Realm realm = Realm.getDefaultInstance();
        history = new ArrayList<>();
        RealmResults<ReadingNovel> result = realm.where(ReadingNovel.class).findAll();
        if (result.size() != 0) {
            // Keep the three most recent entries, newest first
            if (result.size() >= 3) {
                history.addAll(result.subList(result.size() - 3, result.size()));
            } else {
                history.addAll(result);
            }
            Collections.reverse(history);
            // Unsubscribes the topic of every stored entry, then subscribes only those kept in
            // history, so topics of older entries are dropped.
            for (ReadingNovel item :
                    result
            ) {
                unsubscribeTopic(item.getNovelIdentifier());
            }

            // Reset before the detail requests start, because loadNovelDetail counts its size
            // against history.
            novels = new ArrayList<>();
            for (ReadingNovel item : history
            ) {
                subscribeTopic(item.getNovelIdentifier());
                loadNovelDetail(item.getNovelName());
            }
        }
    }

    /**
     * Subscription runs asynchronously; the completion listener receives the topic and the
     * finished task.
     */
    public final void subscribeTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(task -> logSubscribe(topic, task));
    }

    public final void unsubscribeTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnCompleteListener(task -> logUnsubscribe(topic, task));
    }

    public static void logSubscribe(String key, Task<Void> task) {

        String msg = "bookId: " + key;
    }

    public static void logUnsubscribe(String key, Task<Void> task) {

        String msg = "bookId: " + key;
    }

    /**
     * Opens NovelActivity with the book object and its name.
     */
    @Override
    public void onStoryClick(StoryInfo book) {
        Intent intent = new Intent(getContext(), NovelActivity.class);
        intent.putExtra("OBJ_NOVEL", book);
        intent.putExtra("BOOK_NAME", book.getName());
        startActivity(intent);
    }

    /**
     * Also passes the chapter name, chapter position and IS_READING true, using the progress that
     * loadNovelDetail copied from the history entry.
     */
    @Override
    public void onReadingStoryClick(StoryInfo book) {
        Intent intent = new Intent(getContext(), NovelActivity.class);
        intent.putExtra("CHAPTER_NAME", book.getChapterName());
        intent.putExtra("POSITION_CHAPTER", book.getProgress());
        intent.putExtra("BOOK_NAME", book.getName());
        intent.putExtra("OBJ_NOVEL", book);
        intent.putExtra("IS_READING", true);
        startActivity(intent);
    }
}
