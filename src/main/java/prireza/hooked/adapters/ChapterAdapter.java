/*
 * Lists BookChapter entries as numbered titles in item_chapters rows, tints one selected row and
 * reports taps with the row position and chapter. The background style preference is read once in
 * the constructor, so unselected text stays black or white for the adapter's lifetime. A row is
 * highlighted only when selectionEnabled is true and selectedPosition matches it and is not
 * negative. setSelectedPosition redraws every row, while setSelectionEnabled shows no change until
 * rows are rebound.
 */
package prireza.hooked.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.core.content.ContextCompat;

import java.util.List;

import models.BookChapter;

import preferences.AppPreferences;

import prireza.hooked.R;

import utils.ViewUtils;

public class ChapterAdapter extends BaseListAdapter<BookChapter, ChapterAdapter.ChapterVH> {

    public interface OnChapterClickListener {
        void onChapterClick(int position, BookChapter chapter);
    }

    /**
     * Off by default, so no row is highlighted until setSelectionEnabled(true) is called and the
     * rows rebind.
     */
    public boolean selectionEnabled = false;
    public boolean loading = false;
    public OnChapterClickListener listener;
    public Context context;
    public int selectedPosition;
    public Boolean lightBackground;

    public ChapterAdapter(List<BookChapter> list, OnChapterClickListener listener, Context context, int selectedPosition) {
        super(list);
        this.listener = listener;
        this.context = context;
        this.selectedPosition = selectedPosition;

        // Only a stored value equal to STYLE_BACKGROUND_LIGHT, ignoring case, picks the light
        // style. A missing preference falls back to the dark one.
        String style = AppPreferences.INSTANCE.getString("PREF_STYLE_BACKGROUND", "STYLE_BACKGROUND_DARK");
        if (style.equalsIgnoreCase("STYLE_BACKGROUND_LIGHT")) {
            lightBackground = true;
        } else {
            lightBackground = false;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_chapters;
    }

    @Override
    public void bindItem(ChapterVH holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public ChapterVH createViewHolder(View v) {
        return new ChapterVH(v);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full refresh redraws both the previously highlighted row and the new one.
        notifyDataSetChanged();
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
    }

    public class ChapterVH extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView tvTitle;

        public ChapterVH(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        @SuppressLint("SetTextI18n")
        public void bind(BookChapter chapter) {
            // A negative selectedPosition such as -1 never highlights a row. With selectedPosition
            // 2 and selection enabled, only the third row takes the primary colour.
            if (selectedPosition == getBindingAdapterPosition() && selectedPosition >= 0 && selectionEnabled) {
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryNovel));
            } else {
                // Text color follows the reading background style
                if (lightBackground) {
                    tvTitle.setTextColor(ContextCompat.getColor(context, R.color.color_black));
                } else {
                    tvTitle.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                }
            }
            // Numbering is one-based from the row position, so a chapter named Intro in row 0
            // reads "1. Intro".
            tvTitle.setText((getBindingAdapterPosition() + 1) + ". " + chapter.name);
            itemView.setOnClickListener(v -> this.onItemClick(chapter, v));
        }

        private void onItemClick(BookChapter chapter, View view) {
            // The position is read at click time rather than captured at bind, so it follows the
            // row if items shift.
            listener.onChapterClick(getBindingAdapterPosition(), chapter);
            ViewUtils.afterClick(itemView);
        }
    }
}
