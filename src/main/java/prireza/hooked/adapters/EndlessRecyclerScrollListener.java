package prireza.hooked.adapters;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import androidx.annotation.NonNull;

/**
 * Scroll listener that calls onLoadMore with the next page when the last visible item nears the
 * end, and with page -1 when the first visible item nears the top.
 */
public abstract class EndlessRecyclerScrollListener extends RecyclerView.OnScrollListener {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    public int visibleThreshold = 2;
    // The current offset index of data you have loaded
    public int currentPage = 1;
    // The total number of items in the dataset after the last load
    public int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    public boolean loading = true;
    // Used to enable / disable prepend content events.
    public boolean prependEnabled = true;
    // Used to enable / disable append content events.
    public boolean appendEnabled = true;
    // The starting page index
    public int startingPageIndex = 1;
    // The current item layout manager
    public final RecyclerView.LayoutManager layoutManager;

    /**
     * A GridLayoutManager can be passed here because it extends LinearLayoutManager. It then takes
     * the grid branch in onScrolled, so firstVisibleItem stays 0.
     */
    public EndlessRecyclerScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }


    /**
     * Both finish methods only clear loading. They run from a main-thread Handler 500 ms after a
     * load is requested, so loading is released even if the item count never grows.
     */
    private void finishAppendLoading() {
        loading = false;
    }

    private void finishPrependLoading() {
        loading = false;
    }

    // Defines the process for actually loading more data based on page and prepend type.
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    public abstract void onFirstVisibleChanged(int visibleItemPosition);

    /**
     * Returns the largest entry, e.g. {4, 7, 5} gives 7. An empty array gives 0.
     */
    public int findMax(int[] lastPositions) {
        int max = 0;
        for (int i = 0; i < lastPositions.length; i++) {
            if (i == 0) {
                max = lastPositions[i];
            } else if (lastPositions[i] > max) {
                max = lastPositions[i];
            }
        }
        return max;
    }

    // Call this method whenever performing new operation on recycler view
    public void reset() {
        this.currentPage = this.startingPageIndex;
        this.previousTotalItemCount = 0;
        this.loading = true;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setAppendEnabled(boolean appendEnabled) {
        this.appendEnabled = appendEnabled;
    }

    public void setPrependEnabled(boolean prependEnabled) {
        this.prependEnabled = prependEnabled;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
        int totalItemCount = this.layoutManager.getItemCount();
        int lastVisibleItemPosition = 0;
        int firstVisibleItem = 0;

        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisibleItemPosition = findMax(lastVisibleItemPositions);
        } else if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            firstVisibleItem = ((LinearLayoutManager) this.layoutManager).findFirstVisibleItemPosition();
        }


        // If the total item count dropped below the previous one, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < this.previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            // An empty list is held in the loading state, so no page is requested while the count
            // is 0.
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }
        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the
        // total item count.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading) {

            // Append Next page
            if (appendEnabled && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
                // Example: with a threshold of 2 and 20 items, a load fires once the last visible
                // position reaches 19 (19 + 2 > 20).
                currentPage++;
                onLoadMore(currentPage, totalItemCount, view);
                loading = true;
                new Handler(Looper.getMainLooper()).postDelayed(() -> EndlessRecyclerScrollListener.this.finishAppendLoading(), 500);
            }

            // Prepend Previous page
            if (prependEnabled && (firstVisibleItem - visibleThreshold) < 0) {
                // Page -1 marks a prepend request, and currentPage is left unchanged for it.
                onLoadMore(-1, totalItemCount, view);
                loading = true;
                new Handler(Looper.getMainLooper()).postDelayed(() -> EndlessRecyclerScrollListener.this.finishPrependLoading(), 500);
            }

        }

        // Called on every scroll event, even when the position has not changed.
        onFirstVisibleChanged(firstVisibleItem);
    }
}
