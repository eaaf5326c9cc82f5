/*
 * Shows a list of NamedId categories as item_category rows, each displaying the category name.
 * Tapping a row hands that category's id and name to the listener given at construction.
 * createViewHolder builds the holders, and bindItem fills each one with the item fetched by its
 * position.
 */
package prireza.hooked.adapters;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import models.NamedId;

import prireza.hooked.R;

public class CategoryAdapter extends BaseListAdapter<NamedId, CategoryAdapter.CategoryVH> {

    public interface OnCategoryClickListener {
        void onItemClick(int id, String name);
    }

    /**
     * Read at click time, so assigning a new listener redirects later taps, including taps on rows
     * already bound.
     */
    public OnCategoryClickListener listener;

    public CategoryAdapter(ArrayList<NamedId> list, OnCategoryClickListener listener) {
        super(list);
        this.listener = listener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_category;
    }

    @Override
    public void bindItem(CategoryVH holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public CategoryVH createViewHolder(View v) {
        return new CategoryVH(v);
    }

    public class CategoryVH extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_name)
        TextView tvName;

        public CategoryVH(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        @SuppressLint("SetTextI18n")
        public void bind(NamedId category) {
            tvName.setText(category.getName());
            // The lambda captures this row's category, so rebinding a recycled holder replaces the
            // handler with one for the new item.
            itemView.setOnClickListener(v -> this.onItemClick(category, v));
        }

        private void onItemClick(NamedId category, View view) {
            listener.onItemClick(category.getId(), category.getName());
        }
    }
}
