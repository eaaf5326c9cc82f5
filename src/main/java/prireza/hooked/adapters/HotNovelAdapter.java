/*
 * Shows stories as horizontal cards with a cover image and a name, in the item_story_horizontal
 * layout. bindItem takes the StoryInfo at a position, and StoryVH.bindStory fills the card and
 * sets its click handler. The handler passes the whole StoryInfo to the StoryClickListener given
 * to the constructor.
 */
package prireza.hooked.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import models.StoryInfo;

import prireza.hooked.R;

import utils.ViewUtils;

public class HotNovelAdapter extends BaseListAdapter<StoryInfo, HotNovelAdapter.StoryVH> {
    public static final String TAG = "StoriesAdapter";
    public StoryClickListener listener;
    public Boolean lightStyle;


    public HotNovelAdapter(ArrayList<StoryInfo> items, StoryClickListener listener,Boolean lightStyle) {
        super(items);
        this.listener=listener;
        this.lightStyle=lightStyle;


    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_story_horizontal;
    }

    @Override
    public void bindItem(StoryVH holder, int position) {
        StoryInfo story = getItem(position);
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

        public StoryVH(View v) {
            super(v);
            ButterKnife.bind(this, v);

        }

        public void bindStory(StoryInfo storyItem) {
            // The read-count view is always hidden, so these cards show only the image and the
            // name.
            tv_read_count.setVisibility(View.GONE);
            ViewUtils.loadImage(imgStory, storyItem.getImage());
            tv_name_story.setText(storyItem.getName());
            // A new click listener is set on every bind and captures this item. A recycled card
            // therefore reports the story it now shows, not an earlier one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onStoryClick(storyItem);
                }
            });

        }

    }

    public interface StoryClickListener {
        void onStoryClick(StoryInfo storyItem);
    }
}
