/*
 * Runs a novel search screen with two lists: recent search terms stored in Realm, and paged server
 * results for the current query, optionally limited to a genre passed in the starting Intent.
 * Typing updates the shared query, clears the results, resets paging and requests page one.
 * Scrolling near the end asks for later pages through the same loader. Touching the field or
 * clearing the text switches back to history. Confirming a term, tapping a history entry or
 * opening a novel saves the term as the newest history entry and reloads the history list.
 */
package prireza.hooked.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import preferences.AppPreferences;

import models.PagedRecentResponse;
import models.SearchHistory;
import models.StoryInfo;

import api.ApiClient;

import utils.JsonUtils;

import prireza.hooked.R;
import prireza.hooked.adapters.PaginationScrollListener;
import prireza.hooked.adapters.SearchHistoryAdapter;
import prireza.hooked.adapters.TopSearchAdapter;

public class SearchActivity extends BaseActivity {

    @BindView(R.id.rv_search_history)
    RecyclerView rvHistory;

    @BindView(R.id.rv_top_search)
    RecyclerView rvTop;

    @BindView(R.id.tv_history)
    TextView tvHistory;

    @BindView(R.id.tv_top_search)
    TextView tvTop;

    @BindView(R.id.tv_cancel)
    TextView tvCancel;

    @BindView(R.id.edt_search)
    EditText edtSearch;

    @BindView(R.id.iv_clear)
    ImageView ivClear;

    @BindView(R.id.layout_parent)
    ConstraintLayout layoutParent;

    /**
     * Holds the saved background style; only the light value changes the colours, and any other
     * value gets the dark theme.
     */
    public String backgroundStyle;
    /**
     * Null means no genre filter; it is set only when the Intent carries ID_GENRE.
     */
    public Integer genreId = null;

    /**
     * The current trimmed search text, shared by the text watcher, the pager and the reply check
     * in loadSearchResults; it starts null.
     */
    public String query;

    public SearchHistoryAdapter historyAdapter;
    public TopSearchAdapter topSearchAdapter;
    
    public PaginationScrollListener endlessScrollListener;
    
    /**
     * Cleared on the first text change, after which result pages retitle the header "Result"
     * instead of keeping the genre name.
     */
    public boolean firstSearch = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
    }

    @Override
    public void setupListeners() {
        backgroundStyle = AppPreferences.INSTANCE.getString("PREF_STYLE_BACKGROUND", "STYLE_BACKGROUND_DARK");
        if (backgroundStyle.equalsIgnoreCase("STYLE_BACKGROUND_LIGHT")) {
            tvCancel.setTextColor(ContextCompat.getColor(this, R.color.color_black));
            tvTop.setTextColor(ContextCompat.getColor(this, R.color.color_black));
            tvHistory.setTextColor(ContextCompat.getColor(this, R.color.color_black));
            layoutParent.setBackgroundColor(ContextCompat.getColor(this, R.color.color_white));
            setStatusBarColor(R.color.color_white);
            setLightStatusBar(true);
        } else {
            tvCancel.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            tvTop.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            tvHistory.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            layoutParent.setBackgroundColor(ContextCompat.getColor(this, R.color.color_black));
            setStatusBarColor(R.color.color_black);
            setLightStatusBar(false);
        }

        // Each RecyclerView gets its own LinearLayoutManager, because one manager cannot serve two
        // lists.
        LinearLayoutManager llm = new LinearLayoutManager(this);
        historyAdapter = new SearchHistoryAdapter(new ArrayList<>(), this::onHistoryItemClick);
        rvHistory.setItemAnimator(new DefaultItemAnimator());
        rvHistory.setHasFixedSize(true);
        rvHistory.setLayoutManager(llm);
        rvHistory.setAdapter(historyAdapter);

        llm = new LinearLayoutManager(this);
        topSearchAdapter = new TopSearchAdapter(new ArrayList<>(), this::openNovel, this);
        rvTop.setItemAnimator(new DefaultItemAnimator());
        rvTop.setHasFixedSize(true);
        rvTop.setLayoutManager(llm);
        rvTop.setAdapter(topSearchAdapter);

        // With a genre, results show at once in place of history, and the first request below is
        // filtered by that genre.
        if (getIntent().hasExtra("ID_GENRE")) {
            genreId = getIntent().getIntExtra("ID_GENRE", 0);
            tvHistory.setVisibility(View.GONE);
            rvHistory.setVisibility(View.GONE);
            tvTop.setVisibility(View.VISIBLE);
            rvTop.setVisibility(View.VISIBLE);
        }
        
        if (getIntent().hasExtra("NAME_GENRE")) {
            tvTop.setText(getIntent().getStringExtra("NAME_GENRE"));
        }

        // Runs with query still null, so the first page is fetched for the genre alone.
        loadSearchResults(query, 1);
    }

    /**
     * Requests one result page and appends it, so pages 2, 3 and so on stack under page 1 until a
     * text change empties the list.
     */
    public final void loadSearchResults(String query, int page) {
        ApiClient.searchNovels(query, genreId, page, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int code, String body) {
                // A reply for a term the user has since changed is dropped.
                if (!TextUtils.equals(query, SearchActivity.this.query)) return;
                PagedRecentResponse.BookPage result = JsonUtils.getGson().fromJson(body, PagedRecentResponse.BookPage.class);
                if (!firstSearch) {
                    tvTop.setText("Result");
                }
                topSearchAdapter.appendItems(result.data);
                // The delayed reveal runs only for INVISIBLE; the GONE state set elsewhere does
                // not match this check.
                if (rvTop.getVisibility() == View.INVISIBLE) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> showTopResults(), 200);
                }
            }

            @Override
            public void onFailure(int code, String message, Throwable t) {
            }
        });
    }

    private void showTopResults() {
        rvTop.setVisibility(View.VISIBLE);
    }

    /**
     * Reads every SearchHistory row and keeps the tail: with 7 rows, subList(2, 7) takes rows 2 to
     * 6, and reversing puts row 6 first.
     */
    public final void loadHistory() {
        Realm realm = Realm.getDefaultInstance();
        List<SearchHistory> items = new ArrayList<>();

        // Show at most the last five entries, newest first
        RealmResults<SearchHistory> realmResults = realm.where(SearchHistory.class).findAll();
        if (realmResults.size() >= 5) {
            items.addAll(realmResults.subList(realmResults.size() - 5, realmResults.size()));
        } else {
            items.addAll(realmResults);
        }
        Collections.reverse(items);
        historyAdapter.setItems(items);
    }

    /**
     * Registers all input handlers and builds the pager; the text watcher calls
     * endlessScrollListener.reset(), so this method must run before any text change.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initData() {
        tvCancel.setOnClickListener(this::onCancelClick);
        edtSearch.setOnTouchListener(this::onSearchTouch);
        edtSearch.setOnEditorActionListener(this::onEditorAction);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Trimming means a space-only entry counts as empty and shows history instead of
                // searching.
                query = charSequence.toString().trim();
                // Clears the old results and restarts paging before the new request, so its pages
                // do not mix with the previous query's.
                topSearchAdapter.setItems(new ArrayList<>());
                endlessScrollListener.reset();
                firstSearch = false;
                if (!TextUtils.isEmpty(query)) {
                    ivClear.setVisibility(View.VISIBLE);
                    tvHistory.setVisibility(View.GONE);
                    rvHistory.setVisibility(View.GONE);
                    tvTop.setVisibility(View.VISIBLE);
                    rvTop.setVisibility(View.VISIBLE);
                    loadSearchResults(query, 1);
                } else {
                    ivClear.setVisibility(View.GONE);
                    tvHistory.setVisibility(View.VISIBLE);
                    rvHistory.setVisibility(View.VISIBLE);
                    tvTop.setVisibility(View.GONE);
                    rvTop.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        ivClear.setOnClickListener(this::onClearClick);

        endlessScrollListener = new PaginationScrollListener((LinearLayoutManager) rvTop.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // A page of -1 is skipped, so no request is made for it.
                if (page != -1) {
                    loadSearchResults(query, page);
                }
            }

            @Override
            public void onScrollPosition(int i) {
            }
        };
        rvTop.addOnScrollListener(endlessScrollListener);
    }

    @Override
    public void loadData() {
    }

    private void onCancelClick(View view) {
        finish();
    }

    private boolean onSearchTouch(View view, MotionEvent motionEvent) {
        loadHistory();
        tvHistory.setVisibility(View.VISIBLE);
        rvHistory.setVisibility(View.VISIBLE);
        tvTop.setVisibility(View.GONE);
        rvTop.setVisibility(View.GONE);
        // Returning false lets the EditText still handle the touch, keeping focus and cursor
        // placement working.
        return false;
    }

    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Because && binds tighter than ||, this saves on an Enter key event or on the Done
        // action, whichever comes.
        if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
            if (!TextUtils.isEmpty(edtSearch.getText().toString().trim())) {
                SearchHistory searchHistory = new SearchHistory();
                searchHistory.realmSet$searchHistory(edtSearch.getText().toString().trim());
                saveSearchHistory(searchHistory);
            }
        }
        // False leaves the default editor action, such as closing the keyboard, in place.
        return false;
    }

    private void onClearClick(View view) {
        // Setting empty text triggers the watcher, which hides results and shows history.
        edtSearch.setText("");
    }

    private void onHistoryItemClick(String query) {
        // The text change already starts a search; query is then set again to the same value.
        edtSearch.setText(query);
        this.query = query;
        SearchHistory searchHistory = new SearchHistory();
        searchHistory.realmSet$searchHistory(query);
        saveSearchHistory(searchHistory);
    }

    private void openNovel(StoryInfo storyObject) {
        if (!TextUtils.isEmpty(edtSearch.getText().toString().trim())) {
            SearchHistory searchHistory = new SearchHistory();
            searchHistory.realmSet$searchHistory(edtSearch.getText().toString().trim());
            saveSearchHistory(searchHistory);
        }
        Intent intent = new Intent(SearchActivity.this, NovelActivity.class);
        intent.putExtra("OBJ_NOVEL", storyObject);
        startActivity(intent);
    }

    /**
     * Saves a non-empty term in one transaction, then refreshes the history list; empty terms are
     * ignored.
     */
    public final void saveSearchHistory(SearchHistory searchHistory) {
        if (!TextUtils.isEmpty(searchHistory.realmGet$searchHistory())) {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            // Remove an existing equal entry so the term is stored again as the newest one
            if (realm.where(SearchHistory.class).equalTo("searchHistory", searchHistory.realmGet$searchHistory()).findFirst() != null) {
                Objects.requireNonNull(realm.where(SearchHistory.class).equalTo("searchHistory", searchHistory.realmGet$searchHistory()).findFirst()).deleteFromRealm();
            }
            realm.copyToRealmOrUpdate(searchHistory);
            realm.commitTransaction();
            realm.close();

            loadHistory();
        }
    }
}
