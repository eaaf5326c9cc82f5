/*
 * Lists plain chapter titles as item_chapters rows, colours the selected row and shows a lock icon
 * on restricted rows. Each tap reports the row position and whether the row was drawn as selected.
 * The background style is read once in the constructor. selectedPosition has no setter, so the
 * highlight moves only when that field is assigned and the rows rebind.
 */
package prireza.hooked.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.core.content.ContextCompat;

import config.AppConfig;

import java.util.List;

import preferences.AppPreferences;

import prireza.hooked.R;

public class ChaptersAdapter extends BaseListAdapter<String, ChaptersAdapter.ChaptersVH> {

    public interface OnChaptersClickListener {
        void onChapterClick(int position, boolean isSelected);
    }

    public OnChaptersClickListener listener;
    public Context context;
    /**
     * Changing this field directly leaves visible rows in their old colour until they are rebound.
     */
    public int selectedPosition;
    public boolean selectionEnabled;
    public Boolean lightBackground;

    public ChaptersAdapter(List<String> list, OnChaptersClickListener listener, Context context, int selectedPosition, boolean selectionEnabled) {
        super(list);
        this.listener = listener;
        this.context = context;
        this.selectedPosition = selectedPosition;
        this.selectionEnabled = selectionEnabled;

        // Only STYLE_BACKGROUND_LIGHT, compared case-insensitively, gives black text. Any other
        // value, including an absent one, gives white.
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
    public void bindItem(ChaptersVH holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public ChaptersVH createViewHolder(View v) {
        return new ChaptersVH(v);
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        // Stores the flag only, so rows already on screen keep their colours until rebound.
        this.selectionEnabled = selectionEnabled;
    }

    public class ChaptersVH extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.iv_lock)
        ImageView ivLock;

        public ChaptersVH(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        public void bind(String chapter) {
            // Set at bind time and captured by the click handler below, so a tap reports the
            // selection state the row was drawn with.
            boolean isSelected = false;
            if (selectedPosition == getBindingAdapterPosition() && selectionEnabled) {
                isSelected = true;
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryNovel));
            } else {
                if (lightBackground) {
                    tvTitle.setTextColor(ContextCompat.getColor(context, R.color.color_black));
                } else {
                    tvTitle.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                }
            }
            tvTitle.setText(chapter);

            // The first chapter is always open; the rest are locked unless access is granted
            if (getBindingAdapterPosition() == 0 || AppConfig.subscriptionStatus > 0) {
                // With subscriptionStatus 0, row 0 hides the lock and rows 1 onward show it. Any
                // positive status hides the lock on every row.
                ivLock.setVisibility(View.GONE);
            } else {
                ivLock.setVisibility(View.VISIBLE);
            }

            // Copied into an effectively final local because the lambda cannot capture isSelected,
            // which may be reassigned above.
            boolean finalIsSelected = isSelected;
            itemView.setOnClickListener(v -> this.onItemClick(finalIsSelected, v));
        }

        private void onItemClick(boolean isSelected, View view) {
            // The position comes from the holder at click time, while the selection flag is the
            // one captured at bind.
            listener.onChapterClick(getBindingAdapterPosition(), isSelected);
        }
    }
}
