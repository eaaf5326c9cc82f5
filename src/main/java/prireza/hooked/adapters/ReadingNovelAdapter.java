/*
 * Lists StoryInfo rows and reports a tapped row's StoryInfo to the OnStoryClickListener.
 * createViewHolder stores the row's Context in the shared context field, and each holder's bind
 * reads that field for colour lookups. A holder must therefore come from createViewHolder before
 * it binds. The chapter-count label appears only when a count is present, and the progress
 * indicator and percent label are hidden on every bind.
 */
package prireza.hooked.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.List;

import models.StoryInfo;

import prireza.hooked.R;

import utils.ViewUtils;

/**
 * Lists StoryInfo entries with name, latest chapter and last chapter read. Text colour follows the
 * lightStyle flag passed in.
 */
public class ReadingNovelAdapter extends BaseListAdapter<StoryInfo, ReadingNovelAdapter.StoryVH> {

    public static final String TAG = "StoriesAdapter";
    public ReadingNovelAdapter.OnStoryClickListener listener;
    /**
     * Set from the most recently created row view; every holder of this adapter reads it when
     * resolving colours.
     */
    public Context context;
    public Boolean lightStyle;

    public ReadingNovelAdapter(List<StoryInfo> items, OnStoryClickListener listener, Boolean lightStyle) {
        super(items);
        this.listener = listener;
        this.lightStyle = lightStyle;
    }

    public interface OnStoryClickListener {
        void onStoryClicked(StoryInfo story);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_reading;
    }

    @Override
    public void bindItem(ReadingNovelAdapter.StoryVH holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public ReadingNovelAdapter.StoryVH createViewHolder(View view) {
        // Saves the Context before the holder exists so that StoryVH.bind can resolve colour
        // resources. It is overwritten on each call, so holders use the Context of the last row
        // view created.
        context = view.getContext();
        return new ReadingNovelAdapter.StoryVH(view);
    }

    public class StoryVH extends RecyclerView.ViewHolder {

        @BindView(R.id.img_story)
        ImageView imgStory;

        @BindView(R.id.tv_name)
        TextView tv_name;

        @BindView(R.id.tv_chapters)
        TextView tv_chapters;

        @BindView(R.id.tv_num_chapter)
        TextView tv_num_chapter;

        @BindView(R.id.progressBar)
        CircularProgressIndicator progressBar;

        @BindView(R.id.tv_percent)
        TextView tvPercent;

        public StoryVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The light style gets black text and the dark one white, on the name and percent label.
         */
        public void bind(StoryInfo story) {
            if (lightStyle) {
                tv_name.setTextColor(ContextCompat.getColor(context, R.color.color_black));
                tvPercent.setTextColor(ContextCompat.getColor(context, R.color.color_black));
            } else {
                tv_name.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                tvPercent.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            }
            tv_name.setText(story.getName());

            // A null count hides the label with GONE so it takes no space. Otherwise a count of
            // 42, for example, shows "Updated to chapter 42".
            if (story.getNumChapters() != null) {
                tv_num_chapter.setVisibility(View.VISIBLE);
                tv_num_chapter.setText("Updated to chapter " + story.getNumChapters());
            } else {
                tv_num_chapter.setVisibility(View.GONE);
            }

            // Both views are hidden on every bind, including on reused holders, so rows in this
            // list show no reading progress.
            tvPercent.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            ViewUtils.loadImage(imgStory, story.getImage());
            tv_chapters.setText("Have read to " + story.getChapterName());
            // The handler captures the story bound here and is replaced on each rebind, so a
            // reused holder reports its current item.
            itemView.setOnClickListener(v -> onItemClicked(story, v));
        }

        private void onItemClicked(StoryInfo item, View view) {
            listener.onStoryClicked(item);
            ViewUtils.afterClick(itemView);
        }
    }
}
