/*
 * Feeds a home-screen RecyclerView whose row kinds are chosen by index and item type from one
 * mixed list of objects. Index 0 holds the banner's story list, and indices 1 and 2 hold the
 * reading and new story lists. Later entries are either String section headers or single story
 * items shown as tiles. getItemViewType picks the row kind, onCreateViewHolder inflates the
 * matching layout, and each holder's bind reads its own entry back from items by adapter position.
 * Every click ends in the shared StoryClickListener, and text colour comes from one light or dark
 * flag read from preferences at construction.
 */
package prireza.hooked.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.zhpan.bannerview.BannerViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import models.PagedChapters;
import models.StateEpisode;
import models.StateStory;
import listeners.StoryClickListener;
import preferences.AppPreferences;
import utils.ViewUtils;

import prireza.hooked.R;
import prireza.hooked.models.Episodes;

public class ChatStoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row-kind codes returned by getItemViewType and compared in both create and bind; they are
     * mutable statics, so changing one affects every adapter instance.
     */
    public static int typeBanner = 0;
    public static int typeReading = 1;
    public static int typeNew = 2;
    public static int typeTitle = 3;
    public static int typeStoryMore = 4;
    /**
     * Used for colour lookups, dp conversion and nested layout managers in every holder.
     */
    public Context context;
    /**
     * Mixed content list; the element each position must hold is fixed by getItemViewType, and the
     * binds cast without checking.
     */
    public ArrayList<Object> items;
    public Lifecycle lifecycle;
    /**
     * Boxed flag; if it is null, every holder's bind throws when it unboxes it.
     */
    public Boolean lightBackground;
    public StoryClickListener listener;

    public ChatStoriesAdapter(ArrayList<Object> items, Context context, StoryClickListener listener, Lifecycle lifecycle) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.lifecycle = lifecycle;
        // A missing preference falls back to the dark style, and only a value equal to
        // STYLE_BACKGROUND_LIGHT ignoring case turns light on, e.g. "style_background_light" gives
        // true and "" gives false.
        if (AppPreferences.INSTANCE.getString("PREF_STYLE_BACKGROUND", "STYLE_BACKGROUND_DARK").equalsIgnoreCase("STYLE_BACKGROUND_LIGHT")) {
            lightBackground = true;
        } else {
            lightBackground = false;
        }


    }

    public Boolean isLightBackground() {
        return lightBackground;
    }

    /**
     * Only stores the flag; rows already on screen keep their text colour until rebound, and a
     * reading adapter already built keeps the value it was given.
     */
    public void setLightBackground(Boolean lightBackground) {
        this.lightBackground = lightBackground;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the banner whatever its item holds, and a String elsewhere wins over the
        // position checks; for items [list, list, list, "Top", storyA, storyB] the types are 0, 1,
        // 2, 3, 4, 4, while a String at position 1 gives a title row instead of the reading row.
        if (position == 0) {
            return typeBanner;
        } else {
            if (items.get(position) instanceof String) {
                return typeTitle;
            } else {
                if(position==1){
                    return typeReading;
                }else if(position ==2){
                    return typeNew;
                }else{
                    return typeStoryMore;
                }

            }

        }


    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each branch recomputes the type from position; the casts hold because RecyclerView binds
        // a holder created for the view type of that position.
        if (getItemViewType(position) == typeBanner) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            bannerViewHolder.bind();
        } else if (getItemViewType(position) == typeReading) {
            ReadingHolder readingHolder = (ReadingHolder) holder;
            readingHolder.bind();
        } else if (getItemViewType(position) == typeNew) {
            NewHolder newHolder = (NewHolder) holder;
            newHolder.bind();
        } else if (getItemViewType(position) == typeTitle) {
            TitleHolder titleHolder = (TitleHolder) holder;
            titleHolder.bind();
        } else {
            StoryMoreHolder storyMoreHolder = (StoryMoreHolder) holder;
            // Only tiles receive their item here, while the other holders fetch their entry
            // through getBindingAdapterPosition; a non-String entry at position 3 or later that is
            // not a StoryItem fails this cast.
            storyMoreHolder.bind((PagedChapters.StoryItem) items.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == typeBanner) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_banner, parent, false);
            return new BannerViewHolder(view);
        } else if (viewType == typeReading) {
            // Reading and new rows share layout_list and differ only in the nested adapter and
            // orientation set when bound.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list, parent, false);
            return new ReadingHolder(view);
        } else if (viewType == typeNew) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list, parent, false);
            return new NewHolder(view);
        } else if (viewType == typeTitle) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title_type_story, parent, false);
            return new TitleHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_story_more, parent, false);
            return new StoryMoreHolder(view);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Banner row whose entry must be a List of StoryItem; its pager is configured again on every
     * bind.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.banner_view)
        BannerViewPager<PagedChapters.StoryItem, StoriesBannerAdapter.BannerVH> banner;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind() {
            if (lightBackground) {
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.color_black));
            } else {
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            }
            tvTitle.setText("Daily books");
            // Each bind sets up the pager anew with a fresh StoriesBannerAdapter whose clicks are
            // forwarded to listener, passes on the lifecycle given to the constructor, and calls
            // create().
            banner
                    .setAutoPlay(false)
                    .setPageMargin(0)
                    .setLifecycle(lifecycle)
                    .setIndicatorStyle(BannerViewPager.STYLE_ROUND_RECT)
                    .setIndicatorSlideMode(BannerViewPager.SLIDE_SMOOTH)
                    .setIndicatorColors(
                            ContextCompat.getColor(context, R.color.color_dot_transparent),
                            ContextCompat.getColor(context, R.color.color_dark_pink)
                    )
                    .setIndicatorVisibility(View.VISIBLE)
                    .setAdapter(new StoriesBannerAdapter((item, id_episode, position) -> onStoryClick(item, id_episode, position)))
                    .create();
            // The cast only checks that the entry is a List; its elements are not checked here.
            banner.refreshData((List<PagedChapters.StoryItem>) items.get(getBindingAdapterPosition()));
        }

        private void onStoryClick(PagedChapters.StoryItem item, String id_episode, int position) {
            listener.onStoryClick(item, id_episode, position);
        }


    }

    /**
     * Vertical list of stories in progress, collapsed to zero height when its list is empty.
     */
    public class ReadingHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.rv_data)
        RecyclerView rvData;

        public ReadingHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind() {
            if (lightBackground) {
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.color_black));
            } else {
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            }

            // Casting to GridLayoutManager.LayoutParams means the outer RecyclerView must use a
            // GridLayoutManager; params from any other layout manager are rejected by this cast.
            RecyclerView.MarginLayoutParams layoutParams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            List<PagedChapters.StoryItem> list = ((List<PagedChapters.StoryItem>) items.get(getBindingAdapterPosition()));
            // An empty list sets height 0, so the row, title included, takes no space; a non-empty
            // one restores WRAP_CONTENT because a recycled holder may have been collapsed before.
            if (list.size() > 0) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams.height = 0;
            }
            tvTitle.setText("Reading books");

            // A new adapter and layout manager are built on each bind, and the current
            // lightBackground is passed in, so nested rows follow the flag as it was at this bind.
            ReadingStoryAdapter readingStoryAdapter = new ReadingStoryAdapter(((List<PagedChapters.StoryItem>) items.get(getBindingAdapterPosition())), (item, id_episode, position) -> onStoryClick(item, id_episode, position), lightBackground);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            rvData.setLayoutManager(linearLayoutManager);
            rvData.setAdapter(readingStoryAdapter);
        }

        private void onStoryClick(PagedChapters.StoryItem item, String id_episode, int position) {
            listener.onStoryClick(item, id_episode, position);
        }
    }

    /**
     * Same collapsing rule as the reading row, but laid out horizontally and without the light
     * flag.
     */
    public class NewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.rv_data)
        RecyclerView rvData;

        public NewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind() {
            if (lightBackground) {
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.color_black));
            } else {
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            }
            RecyclerView.MarginLayoutParams layoutParams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            List<PagedChapters.StoryItem> list = ((List<PagedChapters.StoryItem>) items.get(getBindingAdapterPosition()));
            if (list.size() > 0) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams.height = 0;
            }
            tvTitle.setText("New books");
            NewStoryAdapter newStoryAdapter = new NewStoryAdapter(((List<PagedChapters.StoryItem>) items.get(getBindingAdapterPosition())), (item, id_episode, position) -> onStoryClick(item, id_episode, position));
            // HORIZONTAL with reverseLayout false makes new stories scroll sideways, starting from
            // the start edge.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            rvData.setLayoutManager(linearLayoutManager);
            rvData.setAdapter(newStoryAdapter);
        }

        private void onStoryClick(PagedChapters.StoryItem item, String id_episode, int position) {
            listener.onStoryClick(item, id_episode, position);
        }
    }

    /**
     * Header row for String entries; it shows a fixed "Recommended" text and never reads the
     * String itself.
     */
    public class TitleHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView tvTitle;

        public TitleHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind() {
            if (lightBackground) {
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.color_black));
            } else {
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            }
            tvTitle.setText("Recommended");
        }

    }

    public class StoryMoreHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_name)
        TextView tv_name_story;
        @BindView(R.id.tv_view)
        TextView tv_read_count;
        @BindView(R.id.img_story)
        ImageView imageView;
        @BindView(R.id.layout_root)
        LinearLayout layoutRoot;

        /**
         * Episode chosen at the last bind and sent with each click; it stays null when a story has
         * neither a saved episode nor any episodes.
         */
        public String episodeId;

        public StoryMoreHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(PagedChapters.StoryItem item) {
            // ishooked, image and episodes must be non-null; spaces in the image path are encoded
            // as %20 before Glide loads it, and ic_picture_nodata is shown when loading fails.
            if (item.ishooked.equals("0")) {
                tv_read_count.setText(String.valueOf(item.readCount));
                Glide.with(imageView.getContext())
                        .load(item.image.replace(" ", "%20"))
                        .transition(GenericTransitionOptions.with(R.anim.fade_in))
                        .error(R.drawable.ic_picture_nodata)
                        .into(imageView);

            } else {
                tv_read_count.setText(String.valueOf(item.readCount));
                Glide.with(imageView.getContext())
                        .load(item.image.replace(" ", "%20"))
                        .transition(GenericTransitionOptions.with(R.anim.fade_in))
                        .error(R.drawable.ic_picture_nodata)
                        .into(imageView);
            }
            tv_name_story.setText(item.name);
            // This runs even when a saved episode is found; a story with no episodes gets null.
            String firstEpisodeId = findFirstEpisodeId(item);
            // Resume from the saved episode, otherwise start with the first one
            StateStory stateStory = StateStory.getStateStory(item.storyIdentifier);
            if (stateStory != null) {
                StateEpisode stateEpisode = StateStory.getEpisodeReading(stateStory);
                if(stateEpisode != null){
                    episodeId = stateEpisode.realmGet$id_episode();
                }else{
                    episodeId = firstEpisodeId;
                }
            }else{
                // State for an unseen story is set up during binding, so simply scrolling its tile
                // into view calls initStateStory.
                StateStory.initStateStory(item);
                episodeId = firstEpisodeId;
            }
                // Odd positions get 6 dp on the left and 16 dp on the right, and even ones the
                // reverse; position 5 pads 6/16 and position 6 pads 16/6. The parity counts
                // banner, list and header rows too.
                if (getBindingAdapterPosition() % 2 != 0) {
                    layoutRoot.setPadding(ViewUtils.dpToPx(context, 6), 0, ViewUtils.dpToPx(context, 16), 0);
                } else {
                    layoutRoot.setPadding(ViewUtils.dpToPx(context, 16), 0, ViewUtils.dpToPx(context, 6), 0);
                }

            // The listener is replaced on each bind, so a recycled tile never reports the story it
            // showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read again at click time; while the holder is being removed or
                    // is unbound it is NO_POSITION, and the click is dropped.
                    if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The item is taken from items at click time while episodeId was fixed at
                    // bind, so the two match only if the list has not shifted since that bind.
                    listener.onStoryClick((PagedChapters.StoryItem) items.get(getBindingAdapterPosition()), episodeId, getBindingAdapterPosition());
                }
            });
        }
    }

    /**
     * Returns the episode id with the lowest order, and on ties the first in list order. Orders [3,
     * 1, 2] return the second episode's id. An empty episodes list gives null, the only way to
     * reach the final null, because min comes from the same episodes.
     */
    public final String findFirstEpisodeId(PagedChapters.StoryItem storyItem) {
        ArrayList<Integer> list = new ArrayList<>();
        for (Episodes ep : storyItem.episodes) {
            list.add(ep.order);
        }
        if (list.isEmpty()) return null;
        // The isEmpty check above keeps Collections.min from throwing on an empty list.
        int min = Collections.min(list);
        for (Episodes episodes : storyItem.episodes) {
            if (episodes.order == min) {
                return episodes.id;
            }
        }
        return null;
    }
}
