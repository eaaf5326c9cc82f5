/*
 * Shows stories as fixed-size cells, each with a name and a loaded cover image. It does this by
 * handing BaseListAdapter a layout id, a view holder factory and a per-position bind step. Taps on
 * a cell are forwarded to the listener given at construction.
 */
package prireza.hooked.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import models.StoryInfo;

import prireza.hooked.R;

import utils.ViewUtils;

public class NovelAdapterForHorizontalLayout extends BaseListAdapter<StoryInfo, NovelAdapterForHorizontalLayout.NovelForHorizontalLayoutVH> {
    private OnHorizontalNovelClickListener listener;

    public NovelAdapterForHorizontalLayout(List<StoryInfo> arrayList, OnHorizontalNovelClickListener listener) {
        super(arrayList);
        this.listener = listener;
    }

    /**
     * Every cell uses item_novel_fix_size, so that layout must contain the iv_book and tv_name
     * views the holder binds.
     */
    @Override
    public int getLayoutResId() {
        return R.layout.item_novel_fix_size;
    }

    @Override
    public void bindItem(NovelForHorizontalLayoutVH holder, int position) {
        // The story for this position comes from BaseListAdapter's getItem, and the holder does
        // all the view work.
        holder.bind(getItem(position));
    }

    @Override
    public NovelForHorizontalLayoutVH createViewHolder(View view) {
        return new NovelForHorizontalLayoutVH(view);
    }

    public class NovelForHorizontalLayoutVH extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_book)
        ImageView ivBook;
        @BindView(R.id.tv_name)
        TextView tvName;

        public NovelForHorizontalLayoutVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Text and click listener are replaced on each bind, so a recycled cell's tap reports the
         * newly bound story.
         */
        public void bind(StoryInfo storyInfo) {
            tvName.setText(storyInfo.getName());
            ViewUtils.loadImage(ivBook, storyInfo.getImage());
            itemView.setOnClickListener(view -> {
                // The story listener runs first, then ViewUtils.afterClick is applied to the
                // cell.
                listener.onStoryClick(storyInfo);
                ViewUtils.afterClick(itemView);
            });
        }
    }

    /**
     * Receives the story whose cell was tapped.
     */
    public interface OnHorizontalNovelClickListener {
        void onStoryClick(StoryInfo storyInfo);
    }
}
