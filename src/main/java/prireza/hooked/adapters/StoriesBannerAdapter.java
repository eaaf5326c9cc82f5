/*
 * Banner-page adapter for the zhpan BannerView that shows one story per page: image, name, read
 * count and an episode label. createPageHolder records the page's Context in the adapter field
 * that bindData later uses to format text, so a holder must be created before any page binds.
 * bindPage forwards to BannerVH.bindData, which picks the episode to open from StateStory state or
 * from the first episode. bindData then installs a click handler that passes the story, that
 * episode id and the position to the StoryClickListener given to the constructor.
 */
package prireza.hooked.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import banner.BaseBannerHolder;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import listeners.StoryClickListener;

import models.PagedChapters;
import models.StateEpisode;
import models.StateStory;

import prireza.hooked.R;
import prireza.hooked.models.Episodes;

public class StoriesBannerAdapter extends com.zhpan.bannerview.BaseBannerAdapter<PagedChapters.StoryItem, StoriesBannerAdapter.BannerVH> {

    public StoryClickListener storyListener;
    public Context context;


    /**
     * The listener is required, since dispatchClick calls it without a null check.
     */
    public StoriesBannerAdapter(StoryClickListener storyListener) {
        this.storyListener = storyListener;
    }

    @Override
    public int getPageLayout(int viewType) {
        return R.layout.item_banner;
    }

    @Override
    public StoriesBannerAdapter.BannerVH createPageHolder(@NonNull ViewGroup parent, View itemView, int viewType) {
        context = itemView.getContext();
        return new StoriesBannerAdapter.BannerVH(itemView);
    }

    /**
     * Picks the lowest order, and the first in list order on ties. An empty episodes list gives
     * null, and otherwise the second loop always matches.
     */
    public final String findFirstEpisodeId(PagedChapters.StoryItem item) {
        List<Integer> intList = new ArrayList<>();
        for (Episodes episode : item.episodes) {
            intList.add(episode.order);
        }

        // Returning here keeps Collections.min from running on an empty list, which it rejects.
        if (intList.isEmpty()) return null;
        int lowestOrder = Collections.min(intList);


        for (Episodes episode : item.episodes) {
            if (episode.order == lowestOrder) {
                return episode.id;
            }
        }

        return null;

    }

    @Override
    public void bindPage(StoriesBannerAdapter.BannerVH holder, PagedChapters.StoryItem data, int position, int pageSize) {
        holder.bindData(data, position, pageSize);
    }


    public class BannerVH extends BaseBannerHolder<PagedChapters.StoryItem> {


        public ImageView imgStory;
        public TextView tvName;
        public TextView tvEpisode;
        public TextView tvViewCount;
        /**
         * Episode id handed to the listener on a tap; rewritten on each bindData call.
         */
        public String episodeId;

        public BannerVH(@NonNull View itemView) {
            super(itemView);
            imgStory = (ImageView) findView(R.id.img_story);
            tvName = (TextView) findView(R.id.tv_name);
            tvEpisode = (TextView) findView(R.id.tv_episode);
            tvViewCount = (TextView) findView(R.id.tv_view);
        }

        @Override
        public void bindData(PagedChapters.StoryItem data, int position, int pageSize) {
            if (data.ishooked.equals("0")) {
                tvViewCount.setText(String.valueOf(data.readCount));
                // The image URL gets its spaces percent-encoded. Glide fades the image in with
                // R.anim.fade_in and shows ic_picture_nodata if loading fails.
                Glide.with(imgStory.getContext())
                        .load(data.image.replace(" ", "%20"))
                        .transition(com.bumptech.glide.GenericTransitionOptions.with(R.anim.fade_in))
                        .error(R.drawable.ic_picture_nodata)
                        .into(imgStory);

            } else {
                tvViewCount.setText(String.valueOf(data.readCount));
                Glide.with(imgStory.getContext())
                        .load(data.image.replace(" ", "%20"))
                        .transition(com.bumptech.glide.GenericTransitionOptions.with(R.anim.fade_in))
                        .error(R.drawable.ic_picture_nodata)
                        .into(imgStory);

            }

            //name
            tvName.setText(data.name);

            // episode
            int totalEpisode = 0;
            // The total comes from the first episode; a story with no episodes shows 0.
            if (!data.episodes.isEmpty()) totalEpisode = data.episodes.get(0).episodeCount;

            String firstEpisodeId = findFirstEpisodeId(data);

            //status
            StateStory stateStory = StateStory.getStateStory(data.storyIdentifier);

            // A saved reading episode sets both the label number and episodeId. Otherwise episode
            // 1 and the first episode's id are used, and that id is null for a story without
            // episodes.
            if (stateStory != null) {
                StateEpisode episodeReading = StateStory.getEpisodeReading(stateStory);
                if (episodeReading != null) {
                    tvEpisode.setText(context.getString(R.string.episode, episodeReading.realmGet$number_episode(), totalEpisode));
                    episodeId = episodeReading.realmGet$id_episode();
                } else {
                    tvEpisode.setText(context.getString(R.string.episode, 1, totalEpisode));
                    episodeId = firstEpisodeId;
                }
            } else {
                // Missing state is passed to StateStory.initStateStory before the defaults are
                // applied.
                StateStory.initStateStory(data);

                episodeId = firstEpisodeId;
                tvEpisode.setText(context.getString(R.string.episode, 1, totalEpisode));
            }

            // The handler is replaced on every bind and captures this page's data, while episodeId
            // is read from the holder at the moment of the tap.
            itemView.setOnClickListener(v -> {
                dispatchClick(data, v);
            });
        }

        private void dispatchClick(PagedChapters.StoryItem data, View view) {
            // getBindingAdapterPosition gives the holder's position in the adapter at click time.
            storyListener.onStoryClick(data, episodeId, getBindingAdapterPosition());
        }
    }
}
