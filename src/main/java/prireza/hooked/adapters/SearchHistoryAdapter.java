/*
 * Shows saved SearchHistory entries, one title per row. A tap hands the entry's search text, not
 * the SearchHistory object, to the OnHistoryClickListener. The adapter supplies the
 * item_search_history layout and creates a SearchHistoryVH per row, and each bind sets the title
 * and a click handler for the item at that position.
 */
package prireza.hooked.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import models.SearchHistory;

import prireza.hooked.R;

import utils.ViewUtils;

public class SearchHistoryAdapter extends BaseListAdapter<SearchHistory, SearchHistoryAdapter.SearchHistoryVH> {
    public OnHistoryClickListener listener;

    public SearchHistoryAdapter(List<SearchHistory> list, OnHistoryClickListener listener) {
        super(list);
        this.listener = listener;
    }

    public interface OnHistoryClickListener {
        void onHistoryClicked(String history);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_search_history;
    }

    @Override
    public void bindItem(SearchHistoryVH holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public SearchHistoryVH createViewHolder(View view) {
        return new SearchHistoryVH(view);
    }

    public class SearchHistoryVH extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView tvTitle;

        public SearchHistoryVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(SearchHistory item) {
            tvTitle.setText(item.realmGet$searchHistory());

            // The lambda captures this item, so a reused holder reports the entry from its latest
            // bind. The listener receives the same realmGet$searchHistory value that tvTitle
            // shows.
            itemView.setOnClickListener(v -> onItemClicked(item, v));
        }

        private void onItemClicked(SearchHistory item, View view) {
            listener.onHistoryClicked(item.realmGet$searchHistory());
            ViewUtils.afterClick(itemView);
        }
    }
}
