/*
 * RecyclerView adapter that lists StoryInfo search results with a cover image, name and
 * comma-joined genres, built on BaseListAdapter. The constructor reads the background style
 * preference once, and every bound row picks a black or white name color from it. Tapping a row
 * calls OnTopSearchItemClickListener.onItemClick with that book, then ViewUtils.afterClick on the
 * row view.
 */
package prireza.hooked.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Type;
import java.util.List;

import models.StoryInfo;

import preferences.AppPreferences;

import prireza.hooked.R;

import utils.ViewUtils;

public class TopSearchAdapter extends BaseListAdapter<StoryInfo, TopSearchAdapter.TopSearchVH> {

    public OnTopSearchItemClickListener onItemClickListener;
    public Context context;
    public Boolean isLightBackground;

    public interface OnTopSearchItemClickListener {
        void onItemClick(StoryInfo book);
    }

    public TopSearchAdapter(final List<StoryInfo> books, final OnTopSearchItemClickListener listener, Context context) {
        super(books);
        this.onItemClickListener = listener;
        this.context = context;
        // The background counts as light only when the saved style equals STYLE_BACKGROUND_LIGHT
        // ignoring case; a missing preference defaults to the dark style.
        if (AppPreferences.INSTANCE.getString("PREF_STYLE_BACKGROUND", "STYLE_BACKGROUND_DARK").equalsIgnoreCase("STYLE_BACKGROUND_LIGHT"))
            isLightBackground = true;
        else
            isLightBackground = false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_top_search;
    }

    @Override
    public void bindItem(final TopSearchVH holder, final int position) {
        holder.bindBook(getItem(position));
    }

    @Override
    public TopSearchVH createViewHolder(final View parentView) {
        return new TopSearchVH(parentView);
    }

    /**
     * addItems already announces the inserted range, and notifyDataSetChanged then makes every row
     * rebind as well.
     */
    public void appendItems(List<StoryInfo> allItems) {
        addItems(allItems);
        notifyDataSetChanged();
    }

    /**
     * Inner class, so rows read the adapter's context, isLightBackground and listener directly.
     * The view fields are filled by TopSearchAdapter$TopSearchVH_ViewBinding.
     */
    public class TopSearchVH extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_book)
        ImageView ivBook;

        @BindView(R.id.tv_name)
        TextView tvName;

        @BindView(R.id.tv_category)
        TextView tvCategory;

        public TopSearchVH(final View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        public void bindBook(final StoryInfo book) {
            if (isLightBackground)
                tvName.setTextColor(ContextCompat.getColor(context, R.color.color_black));
            else
                tvName.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            tvName.setText(book.getName());
            ViewUtils.loadImage(ivBook, book.getImage());
            Type type = new TypeToken<List<String>>() {
            }.getType();
            // Genres arrive as a JSON string array and are parsed into a list of strings.
            List<String> arrayCategory = new Gson().fromJson(book.getGenres(), type);
            StringBuilder stringCategory = new StringBuilder();
            for (int i = 0; i < arrayCategory.size(); i++) {
                stringCategory.append(arrayCategory.get(i));
                stringCategory.append(", ");
            }
            // Each genre is followed by ", ", and the last two characters are cut off. Example:
            // Romance and Horror build "Romance, Horror, " of 17 characters, trimmed to the first
            // 15, "Romance, Horror". No genres leave the text empty.
            if (stringCategory.length() > 2)
                tvCategory.setText(stringCategory.subSequence(0, stringCategory.length() - 2));
            else
                tvCategory.setText(stringCategory);

            itemView.setOnClickListener(view -> {
                dispatchClick(book, view);
            });

        }

        private void dispatchClick(StoryInfo book, View view) {
            onItemClickListener.onItemClick(book);
            ViewUtils.afterClick(itemView);
        }
    }

}
