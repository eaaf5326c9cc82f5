/*
 * Shows a paged, vertically scrolling list of new stories. setupListeners builds the list and
 * requests page 1, and the pagination listener requests further pages as the user scrolls. Each
 * successful response goes to the adapter, and the first one reveals the list after a short delay.
 * Tapping a story opens NovelActivity with that StoryInfo, and the back icon acts like system
 * Back.
 */
package prireza.hooked.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import java.util.ArrayList;

import models.PagedRecentResponse;
import models.StoryInfo;

import api.ApiClient;

import prireza.hooked.R;
import prireza.hooked.adapters.NewForViewAllAdapter;
import prireza.hooked.adapters.PaginationScrollListener;

import utils.JsonUtils;

public class ViewAllNewActivity extends BaseActivity {
    /**
     * Package-private so the generated ViewAllNewActivity_ViewBinding can assign it.
     */
    @BindView(R.id.rv_new)
    RecyclerView rvNew;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    public NewForViewAllAdapter adapter;

    @Override
    public void initData() {
        ivBack.setOnClickListener(this::onBackClicked);
    }

    @Override
    public void setupListeners() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The adapter starts empty, and loadPage fills it with each fetched page.
        adapter = new NewForViewAllAdapter(new ArrayList<>(), this::openNovel);
        rvNew.setItemAnimator(new DefaultItemAnimator());
        rvNew.setHasFixedSize(true);
        rvNew.setLayoutManager(layoutManager);
        rvNew.setAdapter(adapter);
        rvNew.addOnScrollListener(new PaginationScrollListener((LinearLayoutManager) rvNew.getLayoutManager()) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount, RecyclerView view) {
                // A page index of -1 is never requested.
                if (currentPage != -1) {
                    loadPage(currentPage);
                }
            }

            @Override
            public void onScrollPosition(int position) {

            }
        });
        // The first page is fetched as soon as the list is set up.
        loadPage(1);
    }

    @Override
    public void loadData() {

    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void openNovel(StoryInfo item) {
        Intent i = new Intent(this, NovelActivity.class);
        // putExtra accepts the item, so StoryInfo is Parcelable or Serializable.
        i.putExtra("OBJ_NOVEL", item);
        startActivity(i);
    }

    public void loadPage(int pageIndex) {
        ApiClient.getNewStories(pageIndex, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String data) {
                PagedRecentResponse.BookPage bookPage = JsonUtils.getGson().fromJson(data, PagedRecentResponse.BookPage.class);
                adapter.updateItems(bookPage.data);

                // Only an INVISIBLE list is revealed, 200 ms later on the main thread; once it is
                // VISIBLE, later pages skip this step.
                if (rvNew.getVisibility() == View.INVISIBLE) {
                    new Handler(Looper.getMainLooper()).postDelayed(this::showRecyclerView, 200);
                }
            }

            // A failed request changes nothing, and this class does not request that page again.
            @Override
            public void onFailure(int statusCode, String errorData, Throwable throwable) {
            }

            private void showRecyclerView(){
                rvNew.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_new);
        setStatusBarColor(R.color.color_white);
        setLightStatusBar(false);
    }
}
