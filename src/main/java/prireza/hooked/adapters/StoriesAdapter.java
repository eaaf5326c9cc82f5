/*
 * RecyclerView adapter for story rows, where each row shows a thumbnail, name, read count and
 * either the episode being read or the story's first episode, with a progress bar. bindItem passes
 * getItem(position) to StoryVH.bindStory. bindStory looks up saved reading state through
 * StateStory and stores in idEpisode the episode a tap should open. onClick sends the item, that
 * id and the position to the StoryClickListener set through setStoryListener. StoryVH is an inner
 * class, so it reads the adapter's listener and items directly.
 */
package prireza.hooked.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.bumptech.glide.request.RequestOptions;

import listeners.StoryClickListener;

import models.PagedChapters;
import models.StateEpisode;
import models.StateStory;

import prireza.hooked.R;
import prireza.hooked.models.Episodes;

public class StoriesAdapter extends BaseListAdapter<PagedChapters.StoryItem, StoriesAdapter.StoryVH> {
    public static final String TAG = "StoriesAdapter";

    public StoryClickListener storyListener;

    public StoriesAdapter(List<PagedChapters.StoryItem> dataSet) {
        super(dataSet);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_story;
    }

    @Override
    public void bindItem(StoryVH holder, int position) {
        holder.bindStory(getItem(position));
    }

    @Override
    public StoryVH createViewHolder(View parentView) {
        return new StoryVH(parentView);
    }

    public void setStoryListener(StoryClickListener storyListener) {
        this.storyListener = storyListener;
    }

    /**
     * Views are assigned by the generated StoriesAdapter$StoryVH_ViewBinding through
     * ButterKnife.bind, which is why the view fields are package-visible rather than private.
     */
    public class StoryVH extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        /**
         * Set by every bindStory call and read by onClick, so a tap reports the episode chosen for
         * the item last bound to this holder.
         */
        public String idEpisode;

        @BindView(R.id.rl_container)
        RelativeLayout rl_container;

        @BindView(R.id.img_thumbnail_story)
        ImageView img_thumbnail_story;

        @BindView(R.id.tv_name_story)
        TextView tv_name_story;

        @BindView(R.id.tv_episode)
        TextView tv_episode;

        @BindView(R.id.tv_description)
        TextView tv_description;

        @BindView(R.id.progressBar)
        ProgressBar progressBar;

        @BindView(R.id.tv_read_count)
        TextView tv_read_count;


        public StoryVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        /**
         * Matches episode ids case-insensitively and returns the first match's description. A null
         * or empty id, or no match, gives an empty string.
         */
        public final String getEpisodeDescriptionById(String id, PagedChapters.StoryItem item) {
            if (!TextUtils.isEmpty(id)) {
                for (Episodes episode : item.episodes) {
                    if (episode.id.equalsIgnoreCase(id)) {
                        return episode.description;
                    }
                }
            }

            return "";
        }

        /**
         * Returns the id of the first episode in list order that has the smallest order value.
         * Example: orders 3, 1, 2 give a minimum of 1, so the second episode's id is returned.
         * Collections.min needs at least one episode and throws on an empty list.
         */
        public final String getFirstEpisodeId(PagedChapters.StoryItem item) {
            List<Integer> intList = new ArrayList<>();
            for (Episodes episode : item.episodes) {
                intList.add(episode.order);
            }

            int lowestOrder = Collections.min(intList);

            new StringBuilder().append("getIdEpisodeFirst: ").append(lowestOrder);

            for (Episodes episode : item.episodes) {
                if (episode.order == lowestOrder) {
                    return episode.id;
                }
            }

            return null;
        }

        public void bindStory(PagedChapters.StoryItem storyModel) {

            Context context = itemView.getContext();

            //image
            if (storyModel.ishooked.equals("0")) {
                tv_read_count.setText(String.valueOf(storyModel.readCount));
                // Spaces in the image URL are percent-encoded before loading, and skipMemoryCache
                // keeps Glide from using its in-memory cache for this request.
                Glide.with(context)
                        .load(storyModel.image.replace(" ", "%20"))
                        .apply(new RequestOptions().skipMemoryCache(true))
                        .into(img_thumbnail_story);
            } else {
                tv_read_count.setText(String.valueOf(storyModel.readCount));
                Glide.with(context)
                        .load(storyModel.image.replace(" ", "%20"))
                        .apply(new RequestOptions().skipMemoryCache(true))
                        .into(img_thumbnail_story);
            }

            //name
            tv_name_story.setText(storyModel.name);


            // episode
            int totalEpisode = 0;
            // The episode total comes from the first episode's episodeCount, so episodes must be
            // non-empty here. The episode label is hidden unless the total is at least two.
            totalEpisode = storyModel.episodes.get(0).episodeCount;
            if (totalEpisode > 1) {
                tv_episode.setVisibility(View.VISIBLE);
            } else {
                tv_episode.setVisibility(View.GONE);
            }
            String firstEpisodeId = getFirstEpisodeId(storyModel);

            String firstEpisodeDescription = getEpisodeDescriptionById(firstEpisodeId, storyModel);

            //status
            StateStory stateStory = StateStory.getStateStory(storyModel.storyIdentifier);

            if (stateStory != null) {
                StateEpisode episodeReading = StateStory.getEpisodeReading(stateStory);

                // A saved reading episode takes precedence: its number, description and percent
                // read are shown. R.string.episode is formatted with the episode number and the
                // total.
                if (episodeReading != null) {
                    tv_episode.setText(context.getString(R.string.episode, episodeReading.realmGet$number_episode(), totalEpisode));
                    tv_description.setText(episodeReading.realmGet$description_episode());

                    progressBar.setProgress(episodeReading.realmGet$percent_read());


                    idEpisode = episodeReading.realmGet$id_episode();
                    new StringBuilder().append("setStory: episode is reading ")
                            .append(episodeReading.realmGet$id_episode());
                } else {
                    // State exists but no episode is being read, so the row falls back to episode
                    // 1 with the first episode's description and zero progress.
                    tv_episode.setText(context.getString(R.string.episode, 1, totalEpisode));
                    tv_description.setText(firstEpisodeDescription);
                    progressBar.setProgress(0);

                    idEpisode = firstEpisodeId;
                }
            } else {

                // With no saved state, StateStory.initStateStory is called with this story, and
                // the row then shows the same episode-1 defaults.
                StateStory.initStateStory(storyModel);


                idEpisode = firstEpisodeId;

                tv_episode.setText(context.getString(R.string.episode, 1, totalEpisode));
                tv_description.setText(firstEpisodeDescription);
                progressBar.setProgress(0);
            }

        }

        @Override
        public void onClick(View view) {
            // getBindingAdapterPosition is -1 (NO_POSITION) while the item is detached from the
            // adapter; such a tap is dropped.
            if (storyListener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                storyListener.onStoryClick(getItem(getBindingAdapterPosition()), idEpisode, getBindingAdapterPosition());
                new StringBuilder().append("onClick: ").append(idEpisode);
            }
        }
    }
}
