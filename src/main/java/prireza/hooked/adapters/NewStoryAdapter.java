/*
 * Shows stories as horizontal cards with cover, name and read count, and works out which episode a
 * tap should open. bindStory fills the card, then checks the story's saved reading state. It uses
 * the episode being read if the state has one, and otherwise the lowest-ordered episode from
 * getFirstEpisodeId. A story with no saved state gets one from initStateStory. The chosen id is
 * kept in selectedEpisodeId, and a tap passes the story, that id and the row position to the
 * StoryClickListener given to the constructor.
 */
package prireza.hooked.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.GenericTransitionOptions;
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

public class NewStoryAdapter extends BaseListAdapter<PagedChapters.StoryItem, NewStoryAdapter.StoryVH> {
    public static final String TAG = "StoriesAdapter";
    public StoryClickListener listener;


    public NewStoryAdapter(List<PagedChapters.StoryItem> items, StoryClickListener listener) {
        super(items);
        this.listener=listener;

    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_story_horizontal;
    }

    @Override
    public void bindItem(StoryVH holder, int position) {
        PagedChapters.StoryItem story = getItem(position);
        holder.bindStory(story);
    }

    @Override
    public StoryVH createViewHolder(View v) {
        return new StoryVH(v);
    }

    public class StoryVH extends RecyclerView.ViewHolder {

        @BindView(R.id.img_story)
        ImageView imgStory;
        @BindView(R.id.tv_name)
        TextView tv_name_story;
        @BindView(R.id.tv_view)
        TextView tv_read_count;
        /**
         * Every bindStory sets this and the click handler reads it, so it belongs to the story
         * this holder last bound.
         */
        public String selectedEpisodeId;

        public StoryVH(View v) {
            super(v);
            ButterKnife.bind(this, v);

        }
        private void handleClick(PagedChapters.StoryItem storyItem,View v){
            // The position is read at click time and is NO_POSITION if the row is no longer bound.
            listener.onStoryClick(storyItem, selectedEpisodeId, getBindingAdapterPosition());

        }

        public void bindStory(PagedChapters.StoryItem storyItem) {
            Context context = itemView.getContext();
            if (storyItem.ishooked.equals("0")){
                tv_read_count.setText(String.valueOf(storyItem.readCount));
                // Spaces in the image URL are encoded as %20 before loading. If the load fails,
                // the card shows ic_picture_nodata.
                Glide.with(context)
                        .load(storyItem.image.replace(" ", "%20"))
                        .transition(GenericTransitionOptions.with(R.anim.fade_in))
                        .error(R.drawable.ic_picture_nodata)
                        .into(imgStory);
            }else {
                tv_read_count.setText(String.valueOf(storyItem.readCount));
                Glide.with(context)
                        .load(storyItem.image.replace(" ", "%20"))
                        .transition(GenericTransitionOptions.with(R.anim.fade_in))
                        .error(R.drawable.ic_picture_nodata)
                        .into(imgStory);
            }

            tv_name_story.setText(storyItem.name);
            // Computed before the state lookup; a story with no episodes gets null.
            String idEpisodeFirst=getFirstEpisodeId(storyItem);
            StateStory stateStory=StateStory.getStateStory(storyItem.storyIdentifier);
            if(stateStory!=null){
                StateEpisode stateEpisode= StateStory.getEpisodeReading(stateStory);
                if(stateEpisode!=null){
                    selectedEpisodeId = stateEpisode.realmGet$id_episode();
                }else {
                    selectedEpisodeId = idEpisodeFirst;
                }
            }else {
                StateStory.initStateStory(storyItem);
                selectedEpisodeId=idEpisodeFirst;
            }

            itemView.setOnClickListener(view -> {
                handleClick(storyItem,view);


            });
        }

        /**
         * Returns the description of the first episode whose id matches idEpisode, ignoring case.
         * It returns "" for an empty or null id, or when no episode matches.
         */
        public final String getEpisodeDescription(String idEpisode, PagedChapters.StoryItem storyItem) {
            if (TextUtils.isEmpty(idEpisode)) return "";
            for (Episodes episode : storyItem.episodes) {
                if (episode.id.equalsIgnoreCase(idEpisode)) {
                    return episode.description;
                }
            }
            return "";
        }

        public final String getFirstEpisodeId(PagedChapters.StoryItem storyItem){
            // Collects every episode's order so the smallest can be found. For orders [3, 1, 2]
            // the minimum is 1, and the second loop returns the id of the first episode with order
            // 1.
            List<Integer> sequenceEpisodes = new ArrayList<>();
            for(Episodes episode : storyItem.episodes){
                sequenceEpisodes.add(episode.order);
            }
            // No episodes, no first episode.
            if (sequenceEpisodes.isEmpty()) return null;
            int minSequence = Collections.min(sequenceEpisodes);
            new StringBuilder().append("getIdEpisodeFirst: ").append(minSequence);
            for(Episodes episode : storyItem.episodes){
                // If several episodes share the lowest order, the one earliest in the list wins.
                if(episode.order == minSequence)return episode.id;
            }
            return null;

        }


    }


}
