/*
 * Shows one story category as a two-column RecyclerView whose items list starts with header rows
 * (first stories, recently read ones, more stories, a Recommended label) followed by single story
 * entries. setupData reads the category id from the arguments and binds a cached first page from
 * Database when one exists, otherwise it fetches page 1; later pages come through the scroll
 * listener and are appended. Category id -1 loads nothing, -2 uses the popular-stories endpoint
 * and any other value the category endpoint. Opening a story returns through onActivityResult,
 * which refreshes the recent row, and an UPDATE_COLOR broadcast switches the adapter's background
 * style.
 */
package prireza.hooked.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import java.text.ParseException;
import java.util.ArrayList;

import models.PagedChapters;
import models.RecentStory;
import models.StoriesCache;

import db.Database;

import listeners.StoryClickListener;

import api.ApiClient;

import prireza.hooked.R;
import prireza.hooked.activities.MainActivity;
import prireza.hooked.adapters.ChatStoriesAdapter;
import prireza.hooked.adapters.EndlessScrollListener;

import utils.JsonUtils;

public class StoriesFragment extends BaseFragment implements StoryClickListener {

    public static final String TAG = "StoriesFragment";
    /**
     * Argument key written by newInstance and read by setupData.
     */
    public static final String ARG_CAT_ID = "KEY_CAT_ID";
    /**
     * Links the request made in onStoryClick to its result in onActivityResult.
     */
    public static final int REQUEST_CODE = 100;
    @BindView(R.id.rv_list_stories)
    RecyclerView rv_list_stories;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    public ArrayList<Object> items;
    public ChatStoriesAdapter adapter;
    public GridLayoutManager layoutManager;
    public EndlessScrollListener scrollListener;
    /**
     * Category id from the arguments; it also keys the cache entry and is passed to MainActivity.
     */
    public int catId;
    public PagedChapters storiesResponse;
    public ArrayList<PagedChapters.StoryItem> firstStories = new ArrayList<>();
    public ArrayList<PagedChapters.StoryItem> recentStories = new ArrayList<>();
    public ArrayList<PagedChapters.StoryItem> moreStories = new ArrayList<>();

    /**
     * Only the adapter is restyled; a missing IS_LIGHT extra counts as false. Registered in
     * initViews and unregistered in onDestroy.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            if (adapter != null) {
                adapter.setLightBackground(intent.getBooleanExtra("IS_LIGHT", false));
                adapter.notifyDataSetChanged();
            }
        }
    };

    public static StoriesFragment newInstance(int catId) {
        Bundle args = new Bundle();
        args.putInt(ARG_CAT_ID, catId);
        StoriesFragment fragment = new StoriesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Appends the header sections to items, so items is expected to be empty here. With more than
     * 8 entries the order is first, recent, more, the "Recommended" label, then the rest. For 12
     * entries, first gets 0–3, more gets 4–7, and entries 8–11 follow the label.
     */
    public final void bindStories(PagedChapters response) {
        if (response.data != null) {

            recentStories = (ArrayList<PagedChapters.StoryItem>) RecentStory.getStoriesRecent();

            firstStories = new ArrayList<>();
            moreStories = new ArrayList<>();

            // Smaller pages: with 6 entries, first gets 0–3 and more gets 4–5 with no label; with
            // 3 or fewer, first gets them all, more stays empty and is not added, so only two
            // header rows exist.
            if (response.data.size() > 3) {
                firstStories.addAll(response.data.subList(0, 4));

                if (response.data.size() > 7) {
                    moreStories.addAll(response.data.subList(4, 8));
                } else {

                    if (response.data.size() > 4) {
                        moreStories.addAll(response.data.subList(4, response.data.size()));
                    }
                }
            } else {
                firstStories.addAll(response.data);
            }

            items.add(firstStories);

            // A null recent list still takes slot 1 as an empty list, so onActivityResult can
            // always replace index 1.
            if (recentStories != null)
                items.add(recentStories);
            else
                items.add(new ArrayList<>());


            if (moreStories.size() > 0)
                items.add(moreStories);

            if (response.data.size() > 8) {
                items.add("Recommended");
                // Inserting at index 4 lands right after the label only when all four header rows
                // exist, which holds whenever there are more than 8 entries, since more then has
                // four.
                items.addAll(4, response.data.subList(8, response.data.size()));
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStoryClick(PagedChapters.StoryItem story, String idSelected, int position) {
        // The story goes to MainActivity as JSON along with the category and the selected episode
        // id; the result returns to onActivityResult under REQUEST_CODE.
        String sStory = JsonUtils.getGson().toJson(story);
        Intent i = new Intent(getBaseActivity(), MainActivity.class);
        i.putExtra("ID_CAT", catId);
        i.putExtra("story", sStory);
        i.putExtra("id_episode_selected", idSelected);
        startActivityForResult(i, REQUEST_CODE);
        transitionBackward();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_stories;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for this request refreshes the recent row, reread from RecentStory.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {

            recentStories = (ArrayList<PagedChapters.StoryItem>) RecentStory.getStoriesRecent();
            if (recentStories != null) {
                // items stays empty until bindStories runs, so index 1 is replaced only when it
                // exists; the row notification is sent either way.
                if (items.size() > 1)
                    items.set(1, recentStories);
            } else if (items.size() > 1) {
                items.set(1, new ArrayList<PagedChapters.StoryItem>());
            }
            adapter.notifyItemChanged(1);
        }
    }

    @Override
    public void onDestroy() {
        getContext().unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("UPDATE_COLOR");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getContext().registerReceiver(refreshReceiver, filter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(refreshReceiver, filter);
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
        // Starts empty; bindStories adds the header rows and later pages append after them.
        items = new ArrayList<>();
        adapter = new ChatStoriesAdapter(items, getContext(), this, getLifecycle());
        rv_list_stories.setLayoutManager(layoutManager);
        rv_list_stories.setAdapter(adapter);

        scrollListener = new EndlessScrollListener((GridLayoutManager) rv_list_stories.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Id -1 never loads pages; -2 pages through popular stories and any other id
                // through its category.
                if (catId == -1) return;
                progressBar.setVisibility(View.VISIBLE);
                if (catId == -2) {
                    fetchCategory(page);
                } else {
                    loadStoriesPage(page, catId);
                }
            }
        };

        // Page 1 comes from setupData, from cache or the network, so scrolling starts at page 2.
        scrollListener.setStartingPageIndex(2);
        rv_list_stories.addOnScrollListener(scrollListener);
    }

    /**
     * Loads one page of popular stories. Page 1 is stored under id -2 and bound as header
     * sections; any later page appends its raw entries after the existing rows. A failure only
     * hides the progress bar.
     */
    public final void fetchCategory(int page) {
        ApiClient.getPopularStories(page, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String response) throws ParseException {
                storiesResponse = JsonUtils.getGson().fromJson(response, PagedChapters.class);
                progressBar.setVisibility(View.GONE);

                // The first page is cached for offline display
                if (page == 1) {
                    StoriesCache storiesCache = new StoriesCache();
                    storiesCache.realmSet$idCategory(-2);

                    storiesCache.realmSet$content(JsonUtils.getGson().toJson(storiesResponse));
                    Database.insert(storiesCache);
                    bindStories(storiesResponse);
                } else {
                    items.addAll(storiesResponse.data);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorResponse, Throwable e) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same flow as fetchCategory for a real category id, caching page 1 under that id.
     */
    public final void loadStoriesPage(int page, int id) {
        ApiClient.getStoriesPage(page, id, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String response) throws ParseException {
                storiesResponse = JsonUtils.getGson().fromJson(response, PagedChapters.class);
                progressBar.setVisibility(View.GONE);

                if (page == 1) {
                    StoriesCache storiesCache = new StoriesCache();
                    storiesCache.realmSet$idCategory(id);

                    storiesCache.realmSet$content(JsonUtils.getGson().toJson(storiesResponse));
                    Database.insert(storiesCache);
                    bindStories(storiesResponse);
                } else {
                    items.addAll(storiesResponse.data);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorResponse, Throwable e) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Without arguments nothing loads. A cached entry for the id is bound without a network
     * request; otherwise page 1 is fetched and cached when it arrives.
     */
    @Override
    public void setupData(Bundle savedInstanceState, View view) {
        if (getArguments() != null) {
            catId = getArguments().getInt(ARG_CAT_ID);
            if (catId == -1) return;
            StoriesCache data = StoriesCache.getStoriesByCatId(catId);
            if (data != null) {
                storiesResponse = JsonUtils.getGson().fromJson(data.realmGet$content(), PagedChapters.class);
                bindStories(storiesResponse);
            } else {
                if (catId == -2) {
                    fetchCategory(1);
                } else
                    loadStoriesPage(1, catId);
            }

        }
    }


    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }
}
