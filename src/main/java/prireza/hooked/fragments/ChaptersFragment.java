/*
 * Shows a novel's chapters in two lists: one of page ranges of chaptersPerPage chapters each, and
 * one of the chapters on the selected page. setupData reads the arguments and starts
 * loadNovelInfo. Its success stores the chapter total and calls findChapterPosition, which finds
 * the page holding chapterName and calls initChaptersAdapter; that fills the range list through
 * buildChapterRanges. Picking a range goes through onChapterSelected and loadChapterPage to fill
 * and slide in the chapter list, and tapping the header then returns to the ranges. Every resume
 * after the first runs restoreLastRead, which reloads the reading position from Realm and repeats
 * the lookup.
 */
package prireza.hooked.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;

import config.AppConfig;

import androidx.core.content.ContextCompat;

import io.realm.Realm;
import io.realm.RealmResults;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import models.BookChapter;
import models.NameOnly;
import models.ReadingNovel;
import models.StoryInfo;
import models.StoryPageResponse;

import preferences.AppPreferences;

import prireza.hooked.R;
import prireza.hooked.activities.NovelActivity;
import prireza.hooked.activities.ReadingActivity;
import prireza.hooked.adapters.ChapterAdapter;
import prireza.hooked.adapters.ChaptersAdapter;

import utils.JsonUtils;
import utils.ViewUtils;

/**
 * Lists the chapters of a novel, grouped into pages.
 *
 */

public class ChaptersFragment extends BaseFragment {

    @BindView(R.id.tv_chapters)
    TextView tvChapters;
    @BindView(R.id.rv_chapters)
    RecyclerView rvChapters;
    @BindView(R.id.rv_chapter)
    RecyclerView rvChapter;
    @BindView(R.id.layout_parent)
    ConstraintLayout layoutParent;

    /**
     * Read from the OBJ_NOVEL argument; most methods dereference it without a check and so rely on
     * setupData having found it.
     */
    public StoryInfo novel = null;
    public int positionChapter = 0;
    public String bookName = "";
    public String chapterName = "";
    public String backgroundStyle;
    /**
     * Replaced by a new list holding each loaded page's data; null until the first page arrives.
     */
    public List<BookChapter> chapters;

    public ChapterAdapter chapterAdapter;
    public ChaptersAdapter chaptersAdapter;
    /**
     * One label per page, built by buildChapterRanges; a label's index is the page index passed to
     * onChapterSelected.
     */
    public ArrayList<String> chapterRanges = new ArrayList<>();
    public boolean isReading = false;
    /**
     * Page size used both to label the ranges and to map a chapter index to its page.
     */
    public int chaptersPerPage = 50;
    /**
     * True only for the first resume, which follows setupData's own loading.
     */
    public boolean skipNextResume = true;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_chapters;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (skipNextResume) {
            skipNextResume = false;
        } else {
            // Posted 200 ms later on the current thread's looper instead of running inline, so
            // restoreLastRead runs after onResume has returned.
            new Handler(Looper.myLooper()).postDelayed(this::restoreLastRead, 200);
        }
    }

    @Override
    public void initViews(Bundle bundle) {
        // Falls back to the dark style when no preference is stored; any value other than
        // STYLE_BACKGROUND_LIGHT, compared ignoring case, is treated as dark.
        backgroundStyle = AppPreferences.INSTANCE.getString("PREF_STYLE_BACKGROUND", "STYLE_BACKGROUND_DARK");
        if (backgroundStyle.equalsIgnoreCase("STYLE_BACKGROUND_LIGHT")) {
            tvChapters.setTextColor(ContextCompat.getColor(tvChapters.getContext(), R.color.color_black));
            layoutParent.setBackgroundColor(ContextCompat.getColor(tvChapters.getContext(), R.color.color_white));
        } else {
            tvChapters.setTextColor(ContextCompat.getColor(tvChapters.getContext(), R.color.color_white));
            layoutParent.setBackgroundColor(ContextCompat.getColor(tvChapters.getContext(), R.color.color_black));

        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setupData(Bundle bundle, View view) {
        // Without arguments the fields keep their defaults, novel stays null and nothing is
        // loaded.
        if (getArguments() != null) {
            novel = (StoryInfo) getArguments().getSerializable("OBJ_NOVEL");
            positionChapter = getArguments().getInt("POSITION_CHAPTER");
            bookName = getArguments().getString("BOOK_NAME");
            chapterName = getArguments().getString("CHAPTER_NAME");
            isReading = getArguments().getBoolean("IS_READING");
        }
        if (novel != null) {
            loadNovelInfo(novel.getId());
            // The chapter list starts empty until loadChapterPage fills it; positionChapter marks
            // the row that starts selected.
            chapterAdapter = new ChapterAdapter(
                    new ArrayList<>(),
                    this::openReading,
                    tvChapters.getContext(), positionChapter
            );
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            rvChapter.setLayoutManager(linearLayoutManager);
            rvChapter.setAdapter(chapterAdapter);
        }
    }

    /**
     * Opens ReadingActivity with the chapter name, the position reported by ChapterAdapter and the
     * whole novel object as extras.
     */
    private void openReading(int position, BookChapter chapter) {
        Intent intent = new Intent(getContext(), ReadingActivity.class);
        intent.putExtra("CHAPTER_NAME", chapter.getName());
        intent.putExtra("POSITION_CHAPTER", position);
        intent.putExtra("OBJ_NOVEL", novel);
        startActivity(intent);
    }

    /**
     * Returns from a page's chapters to the range list. The header shows the chapter total again,
     * stops acting as a button and loses its back icon.
     */
    private void onBackToRangesClick(View view) {
        tvChapters.setText("Updated" + " to chapter " + novel.getNumChapters());
        tvChapters.setEnabled(false);
        // The range list fades in and the chapter list slides out; toggleVisibility skips any view
        // already in the target state.
        toggleVisibility(rvChapters, View.VISIBLE, R.anim.fade_in);
        toggleVisibility(rvChapter, View.GONE, R.anim.slide_out_right);
        tvChapters.setCompoundDrawablePadding(ViewUtils.dpToPx(getContext(), 0));
        tvChapters.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * index is the zero-based range position; the request uses the one-based page index + 1. Page
     * 0 always opens. Other pages open only when AppConfig.subscriptionStatus > 0; otherwise the
     * host, which must be a NovelActivity, shows the subscribe dialog.
     */
    private void onChapterSelected(int index, boolean selected) {
        if (index == 0 || AppConfig.subscriptionStatus > 0) {
            tvChapters.setText(chapterRanges.get(index));
            loadChapterPage(novel.getId(), index + 1, selected);
            // The back icon and enabled state make the header the control that onBackToRangesClick
            // handles.
            tvChapters.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_back_gray, 0, 0, 0);
            tvChapters.setCompoundDrawablePadding(ViewUtils.dpToPx(getContext(), 8));
            tvChapters.setEnabled(true);

            tvChapters.setOnClickListener(this::onBackToRangesClick);

            // The range list is hidden at once with no animation, while the chapter list appears
            // only after its page loads.
            rvChapters.setVisibility(View.GONE);
        } else {
            ((NovelActivity) requireActivity()).showSubscribeDialog();
        }
    }

    /**
     * The bookName parameter is only passed to the API; the name matched against the results is
     * the chapterName field.
     */
    public void findChapterPosition(String bookName) {
        showProgress("Please wait…");
        ApiClient.fetchChapterNames(
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(int code, String rawJson) {
                        try {
                            Type type = new TypeToken<List<NameOnly>>(){}.getType();
                            List<NameOnly> items = JsonUtils.getGson().fromJson(rawJson, type);

                            int positionChapter = 0;
                            // There is no break, so when several names match, the last match wins;
                            // with no match the index stays 0 and page 0 is used.
                            for (int i = 0; i < items.size(); i++) {
                                NameOnly chapter = items.get(i);
                                if (getChapterNameOf(ChaptersFragment.this).equals(chapter.name)) {
                                    positionChapter = i;
                                }
                            }
                            // Integer division maps a zero-based chapter index to its page: with
                            // 50 per page, index 120 gives 120 / 50 = 2, the third range, "Chapter
                            // 101-150".
                            int pagePosition = positionChapter / getChaptersPerPageOf(ChaptersFragment.this);
                            initChaptersAdapterAt(ChaptersFragment.this, pagePosition);

                        } catch (Exception e) {
                            e.printStackTrace();
                            initChaptersAdapterAt(ChaptersFragment.this, 0);
                        }
                        hideProgress();
                    }

                    @Override
                    public void onFailure(int statusCode, String rawJson, Throwable error) {
                        initChaptersAdapterAt(ChaptersFragment.this, 0);
                        hideProgress();
                    }
                },
                bookName
        );
    }

    public final void loadChapterPage(int novelId, int page, boolean selected) {
        // Set before the request, so selection mode changes even if the page then fails to load.
        chapterAdapter.setSelectionEnabled(selected);
        ApiClient.fetchChapterPage(
                novelId, page, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(int code, String body) {
                        StoryPageResponse.ChapterPage pageRes =
                                JsonUtils.getGson().fromJson(body, StoryPageResponse.ChapterPage.class);
                        getChapterAdapterOf(ChaptersFragment.this).setItems(pageRes.data);
                        // The chapters field gets a fresh list, so it holds only the most recently
                        // loaded page.
                        setChaptersOf(ChaptersFragment.this, new ArrayList<>());
                        getChaptersOf(ChaptersFragment.this).addAll(pageRes.data);
                        toggleViewOf(ChaptersFragment.this, rvChapter, View.VISIBLE, R.anim.slide_in_right);
                    }

                    @Override
                    public void onFailure(int statusCode, String rawJson, Throwable error) {}
                });
    }

    /**
     * These static accessors read or write the given fragment's fields; the anonymous callbacks in
     * this class use them.
     */
    public static String getBookNameOf(ChaptersFragment chaptersFragment) {
        return chaptersFragment.bookName;
    }

    public static String getChapterNameOf(ChaptersFragment chaptersFragment) {
        return chaptersFragment.chapterName;
    }

    public static int getChaptersPerPageOf(ChaptersFragment chaptersFragment) {
        return chaptersFragment.chaptersPerPage;
    }

    public static void initChaptersAdapterAt(ChaptersFragment chaptersFragment, int pagePosition) {
        chaptersFragment.initChaptersAdapter(pagePosition);
    }

    public final void loadNovelInfo(int novelId) {
        ApiClient.fetchNovelInfo(novelId, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int code, String novelRawJson) {
                StoryPageResponse.ChapterPage novelFromJson = JsonUtils.getGson().fromJson(novelRawJson, StoryPageResponse.ChapterPage.class);
                // The total from the response overwrites the novel's chapter count, which
                // buildChapterRanges later splits into pages.
                getNovelOf(ChaptersFragment.this).setNumChapters(novelFromJson.total);
                if (getNovelOf(ChaptersFragment.this).numChapters != null) {
                    tvChapters.setText("Updated to chapter " + getNovelOf(ChaptersFragment.this).getNumChapters());
                }
                // The position lookup starts only after the total is stored, so the range list is
                // built from the fresh count; on failure nothing more is loaded.
                findChapterPosition(getBookNameOf(ChaptersFragment.this));
            }

            @Override
            public void onFailure(int statusCode, String errorRawJson, Throwable error) {

            }
        });
    }

    /**
     * Logic to take last 3 information edited in database
     */
    public final void restoreLastRead() {
        // Precondition: novel is non-null; either adapter may still be null.
        // Only the last three ReadingNovel rows, in result order, are checked for this novel.
        Realm realm = Realm.getDefaultInstance();
        List<ReadingNovel> lastReads = new ArrayList<>();

        // Reads every ReadingNovel row in the default Realm; only the last three in result order
        // are then kept.
        RealmResults<ReadingNovel> readingNovels = realm.where(ReadingNovel.class).findAll();
        if (readingNovels.size() != 0) {
            if (readingNovels.size() >= 3) {
                lastReads.addAll(readingNovels.subList(readingNovels.size() - 3, readingNovels.size()));
            } else lastReads.addAll(readingNovels);
        }
        for (int j = 0; j < lastReads.size(); j++) {
            // Only the first matching row among those three is used, because of the break below.
            if (novel.id == lastReads.get(j).realmGet$novelId()) {
                chapterName = lastReads.get(j).getChapterName();
                positionChapter = lastReads.get(j).getPositionChapters();
                bookName = lastReads.get(j).getNovelName();
                isReading = true;
                if (chaptersAdapter != null) {
                    chaptersAdapter.setSelectionEnabled(isReading);
                }
                if (chapterAdapter != null) {
                    chapterAdapter.setSelectionEnabled(isReading);
                    chapterAdapter.setSelectedPosition(positionChapter);
                }
                // Repeats the lookup with the stored novel name, which rebuilds the range adapter
                // at the page holding the stored chapter.
                findChapterPosition(bookName);
                break;
            }
        }
        realm.close();
    }


    /**
     * Example: 125 chapters at 50 per page give totalPages 2, the labels "Chapter 1-50" and
     * "Chapter 51-100", then the rest label "Chapter 101-125". Exactly 100 chapters give only the
     * first two labels, and 0 chapters give an empty list.
     */
    public final void buildChapterRanges() {
        if (novel.getNumChapters() != null) {
            chapterRanges = new ArrayList<>();
            int totalPages = novel.getNumChapters() / chaptersPerPage;
            for (int i = 1; i <= totalPages; i++) {
                // For page i with 50 per page this is 50 * i - 49, the first chapter number of
                // that page, counting from 1.
                int firstChapterOfPage = chaptersPerPage * i - (chaptersPerPage - 1);
                int lastChapterOfPage = chaptersPerPage * i;
                chapterRanges.add("Chapter " + firstChapterOfPage + "-" + lastChapterOfPage);
            }
            // chapters left over that do not fill a whole page
            if (novel.getNumChapters() % chaptersPerPage != 0) {
                int firstChapterOfRest = (chaptersPerPage * totalPages) + 1;
                chapterRanges.add("Chapter " + firstChapterOfRest + "-" + novel.numChapters);
            }
            // Needs chaptersAdapter to exist already, which holds because only initChaptersAdapter
            // calls this, right after creating it.
            chaptersAdapter.setItems(chapterRanges);
        }

    }

    /**
     * Writes the same argument keys that setupData reads; it returns a new fragment and leaves the
     * one it is called on unchanged.
     */
    public ChaptersFragment withArguments(StoryInfo novel, int positionChapter, String bookName, String chapterName, boolean isReading) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("OBJ_NOVEL", novel);
        bundle.putInt("POSITION_CHAPTER", positionChapter);
        bundle.putString("BOOK_NAME", bookName);
        bundle.putString("CHAPTER_NAME", chapterName);
        bundle.putBoolean("IS_READING", isReading);
        ChaptersFragment chaptersFragment = new ChaptersFragment();
        chaptersFragment.setArguments(bundle);
        return chaptersFragment;
    }

    public void refreshAdapter() {
        if (chaptersAdapter != null) {
            chaptersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each call creates a fresh adapter, so the highlighted range follows pagePosition and the
     * current isReading value.
     */
    public final void initChaptersAdapter(int pagePosition) {
        chaptersAdapter = new ChaptersAdapter(
                new ArrayList<>(),
                this::onChapterSelected,
                tvChapters.getContext(), pagePosition, isReading
        );
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvChapters.setLayoutManager(linearLayoutManager);
        rvChapters.setAdapter(chaptersAdapter);
        buildChapterRanges();
    }

    public final void toggleVisibility(View view, int visibility, int animationRes) {
        // Skipping views already in the target state keeps repeated calls from replaying the
        // animation.
        if (view.getVisibility() != visibility) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), animationRes);
            view.startAnimation(animation);
            view.setVisibility(visibility);
        }
    }

    public static StoryInfo getNovelOf(ChaptersFragment chaptersFragment) {
        return chaptersFragment.novel;
    }

    public static ChapterAdapter getChapterAdapterOf(ChaptersFragment chaptersFragment) {
        return chaptersFragment.chapterAdapter;
    }

    public static List getChaptersOf(ChaptersFragment chaptersFragment) {
        return chaptersFragment.chapters;
    }

    public static List setChaptersOf(ChaptersFragment chaptersFragment, List chapters) {
        chaptersFragment.chapters = chapters;
        return chapters;
    }

    public static void toggleViewOf(ChaptersFragment chaptersFragment, View view, int visibility, int animationRes) {
        chaptersFragment.toggleVisibility(view, visibility, animationRes);
    }
}
