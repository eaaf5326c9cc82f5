/*
 * Lists PagedChapters.StoryItem entries with each story's image, name and reading progress. A tap
 * sends the item, the episode to open and the row position to a StoryClickListener. During bind
 * the holder asks StateStory for the story's state. An in-progress episode supplies the chapter
 * number, percent and episode id. With no such episode the row falls back to chapter 1, zero
 * percent and the episode with the lowest order, and a null state also triggers
 * StateStory.initStateStory. The episode id chosen at bind time is kept on the holder and passed
 * out on click.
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

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import listeners.StoryClickListener;

import models.PagedChapters;
import models.StateEpisode;
import models.StateStory;

import prireza.hooked.R;
import prireza.hooked.models.Episodes;

public class ReadingStoryAdapter extends BaseListAdapter<PagedChapters.StoryItem, ReadingStoryAdapter.StoryVH> {

    public static final String TAG = "StoriesAdapter";
    public StoryClickListener listener;
    public Context context;
    /**
     * True gives black name and percent text, false gives white.
     */
    public Boolean lightBackground;

    public ReadingStoryAdapter(List<PagedChapters.StoryItem> items, StoryClickListener listener, Boolean lightBackground) {
        super(items);
        this.listener = listener;
        this.lightBackground = lightBackground;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_reading;
    }

    @Override
    public void bindItem(ReadingStoryAdapter.StoryVH holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public ReadingStoryAdapter.StoryVH createViewHolder(View view) {
        context = view.getContext();
        return new ReadingStoryAdapter.StoryVH(view);
    }

    public class StoryVH extends RecyclerView.ViewHolder {

        @BindView(R.id.img_story)
        ImageView imgStory;

        @BindView(R.id.tv_name)
        TextView tv_name_story;

        @BindView(R.id.tv_chapters)
        TextView tv_chapters;

        @BindView(R.id.progressBar)
        CircularProgressIndicator progressBar;

        @BindView(R.id.tv_percent)
        TextView tvPercent;
        /**
         * Episode id chosen in the last bind; the click handler reads it, so it matches the item
         * the row currently shows.
         */
        public String currentEpisodeId;

        public StoryVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(PagedChapters.StoryItem story) {
            // Uses the row view's own Context rather than the adapter's context field, so binding
            // does not depend on which holder was created last.
            Context context = itemView.getContext();
            if (lightBackground) {
                tv_name_story.setTextColor(ContextCompat.getColor(context, R.color.color_black));
                tvPercent.setTextColor(ContextCompat.getColor(context, R.color.color_black));
            } else {
                tv_name_story.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                tvPercent.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            }
            if (story.ishooked.equals("0")) {
                // Spaces in the image path become %20 before loading, e.g. "covers/my book.jpg"
                // loads as "covers/my%20book.jpg". The image fades in, and ic_picture_nodata is
                // shown if loading fails.
                Glide.with(context)
                        .load(story.image.replace(" ", "%20"))
                        .transition(
                                GenericTransitionOptions.with(R.anim.fade_in))
                        .error(R.drawable.ic_picture_nodata)
                        .into(imgStory);
            } else {
                Glide.with(context)
                        .load(story.image.replace(" ", "%20"))
                        .transition(
                                GenericTransitionOptions.with(R.anim.fade_in))
                        .error(R.drawable.ic_picture_nodata)
                        .into(imgStory);
            }

            tv_name_story.setText(story.name);
            // Computed before the state lookup because two of the three branches below fall back
            // to it. It throws if the story has no episodes.
            String idEpisodeFirst = findFirstEpisodeId(story);
            StateStory stateStory = StateStory.getStateStory(story.storyIdentifier);
            if (stateStory != null) {
                // An in-progress episode drives all three views and the click target. For example,
                // number_episode 5 and percent_read 40 fill the have-read-to-chapter string with
                // 5, set progress to 40 and fill the percent string with 40.
                StateEpisode episodeIsReading = StateStory.getEpisodeReading(stateStory);
                if (episodeIsReading != null) {
                    tv_chapters.setText(context.getString(R.string.str_have_read_to_chapter, episodeIsReading.realmGet$number_episode()));
                    progressBar.setProgress(episodeIsReading.realmGet$percent_read());
                    tvPercent.setText(context.getString(R.string.str_percent, episodeIsReading.realmGet$percent_read()));
                    currentEpisodeId = episodeIsReading.realmGet$id_episode();
                    new StringBuilder().append("setStory: episode is reading ")
                            .append(episodeIsReading.realmGet$id_episode());
                } else {
                    tv_chapters.setText(context.getString(R.string.str_have_read_to_chapter, 1));
                    progressBar.setProgress(0);
                    tvPercent.setText(context.getString(R.string.str_percent, 0));
                    currentEpisodeId = idEpisodeFirst;
                }
            } else {
                // With a null state, StateStory.initStateStory is called with the item. The row
                // then shows chapter 1 at 0 percent with the first episode as the click target,
                // the same as the branch where no episode is reading.
                StateStory.initStateStory(story);
                tvPercent.setText(context.getString(R.string.str_percent, 0));
                currentEpisodeId = idEpisodeFirst;
                tv_chapters.setText(context.getString(R.string.str_have_read_to_chapter, 1));
                progressBar.setProgress(0);
            }

            itemView.setOnClickListener(v -> onItemClicked(story, v));
        }

        private void onItemClicked(PagedChapters.StoryItem item, View view) {
            // getBindingAdapterPosition returns RecyclerView.NO_POSITION (-1) if the holder is no
            // longer bound to an item, and the listener then receives that value.
            listener.onStoryClick(item, currentEpisodeId, getBindingAdapterPosition());
        }

        /**
         * Returns the id of the episode with the smallest order: orders 3, 1, 2 give the id of the
         * order-1 episode. If several episodes share the minimum, the first in list order wins. An
         * empty episodes list makes Collections.min throw NoSuchElementException.
         */
        public final String findFirstEpisodeId(PagedChapters.StoryItem item) {
            List<Integer> listNumberEpisode = new ArrayList<>();
            for (Episodes episodes : item.episodes) {
                listNumberEpisode.add(episodes.order);
            }
            int min = Collections.min(listNumberEpisode);
            new StringBuilder().append("getIdEpisodeFirst: ").append(min);

            for (Episodes episodes : item.episodes) {
                if (episodes.order == min) {
                    return episodes.id;
                }
            }
            return null;
        }
    }
}
