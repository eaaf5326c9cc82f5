/*
 * Shows a list of ReadingNovel items, each with name, cover image, genres and last chapter read,
 * and passes a tapped row's novel to the OnBookClickListener given at construction. The adapter
 * supplies the row layout, makes a ReadingVH for each row view and binds the item at each
 * position. The holder turns the stored genre array into one comma-separated line.
 */
package prireza.hooked.adapters;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import models.ReadingNovel;

import prireza.hooked.R;

import utils.ViewUtils;

public class ReadingAdapter extends BaseListAdapter<ReadingNovel, ReadingAdapter.ReadingVH> {
    /**
     * Receives the tapped novel from each row's click handler.
     */
    public OnBookClickListener listener;

    public ReadingAdapter(List<ReadingNovel> books, OnBookClickListener listener) {
        super(books);
        this.listener = listener;
    }

    public interface OnBookClickListener {
        void onBookClicked(ReadingNovel book);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_reading_novel;
    }

    @Override
    public void bindItem(ReadingVH holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public ReadingVH createViewHolder(View view) {
        return new ReadingVH(view);
    }

    public class ReadingVH extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_book)
        ImageView ivBook;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_category)
        TextView tvCategory;
        @BindView(R.id.tv_reading)
        TextView tvReading;

        public ReadingVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @SuppressLint("SetTextI18n")
        public void bind(ReadingNovel novel) {
            tvName.setText(novel.getNovelName());
            ViewUtils.loadImage(ivBook, novel.getNovelImage());
            // Genres are stored as a JSON array of strings
            Type listType = new TypeToken<List<String>>() {
            }.getType();
            // listGenres holds the strings parsed from getNovelGenres, e.g. ["Fantasy","Romance"].
            List<String> listGenres = new Gson().fromJson(novel.getNovelGenres(), listType);
            StringBuilder genres = new StringBuilder();
            for (int i = 0; i < listGenres.size(); i++) {
                genres.append(listGenres.get(i)).append(", ");
            }
            // Every genre is followed by ", ", so the last two characters are dropped:
            // ["Fantasy","Romance"] builds "Fantasy, Romance, " (18 chars) and shows "Fantasy,
            // Romance". An empty array leaves the builder empty, and the text is set to empty.
            if (genres.length() > 2)
                tvCategory.setText(genres.subSequence(0, genres.length() - 2));
            else
                tvCategory.setText(genres);
            tvReading.setText("Have read to " + novel.getChapterName());

            // The handler captures this novel and is replaced on every bind, so a reused holder
            // reports the item it was last bound to.
            itemView.setOnClickListener(v -> onItemClicked(novel, v));
        }

        private void onItemClicked(ReadingNovel item, View view) {
            listener.onBookClicked(item);
            ViewUtils.afterClick(itemView);
        }
    }
}
