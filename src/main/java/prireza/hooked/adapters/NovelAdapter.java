/*
 * Builds a home feed in one RecyclerView, where each row's kind comes from its position and item
 * type. Index 0 is a horizontal three-row category grid, index 1 a vertical reading list and index
 * 2 a horizontal hot list. Each String entry becomes a heading, and every other entry becomes a
 * StoryInfo cell. The list rows build a fresh nested adapter on each bind. The light or dark
 * choice is read from preferences once and passed to those nested adapters, story taps go to
 * OnNovelClickListener, and category taps open SearchActivity.
 */
package prireza.hooked.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import models.StoryInfo;

import preferences.AppPreferences;

import prireza.hooked.R;
import prireza.hooked.activities.SearchActivity;

import utils.ViewUtils;

public class NovelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Indices 0 and 2 must hold an ArrayList and index 1 any List. Later entries must be either a
     * String (heading) or a StoryInfo, or the holder casts fail.
     */
    private ArrayList<Object> items;
    private Context context;
    private OnNovelClickListener listener;
    /**
     * True for a light background, where titles are drawn black; false gives white titles.
     */
    private Boolean lightStyle;
    /**
     * View type ids returned by getItemViewType and matched in both onCreateViewHolder and
     * onBindViewHolder.
     */
    public static int
            TYPE_CATEGORY = 0,
            TYPE_READING = 1,
            TYPE_HOT = 2,
            TYPE_TITLE = 3,
            TYPE_MORE = 4;

    public NovelAdapter(ArrayList<Object> items, Context context, OnNovelClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        // A missing preference falls back to the dark value. lightStyle is true only when the
        // stored string equals STYLE_BACKGROUND_LIGHT ignoring case, so "style_background_light"
        // also gives true.
        if (AppPreferences.INSTANCE.getString("PREF_STYLE_BACKGROUND", "STYLE_BACKGROUND_DARK").equalsIgnoreCase("STYLE_BACKGROUND_LIGHT"))
            lightStyle = true;
        else lightStyle = false;
    }

    public Boolean getLightStyle() {
        return lightStyle;
    }

    /**
     * Only the field changes; rows already bound keep their colors until they are bound again.
     */
    public void setLightStyle(Boolean lightStyle) {
        this.lightStyle = lightStyle;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The String check runs before the checks for positions 1 and 2, so a String there becomes
        // a heading. Example: [cats, reading, hot, "new", s1, s2] gives types 0, 1, 2, 3, 4, 4.
        if (position == 0) return TYPE_CATEGORY;
        if (items.get(position) instanceof String) return TYPE_TITLE;
        if (position == 1) return TYPE_READING;
        if (position == 2) return TYPE_HOT;
        return TYPE_MORE;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each branch casts to the holder that onCreateViewHolder builds for the same type, so the
        // two methods must stay in step.
        if (getItemViewType(position) == TYPE_CATEGORY)
            ((CategoryHolder) holder).bind();
        else if (getItemViewType(position) == TYPE_READING)
            ((ReadingHolder) holder).bind();
        else if (getItemViewType(position) == TYPE_HOT)
            ((HotHolder) holder).bind();
        else if (getItemViewType(position) == TYPE_TITLE)
            ((TitleHolder) holder).bind();
        else
            ((StoryMoreHolder) holder).bind((StoryInfo) items.get(position));

    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_CATEGORY) {
            // Category and reading rows share layout_list and hot rows use layout_hot; each must
            // contain tv_title and rv_data for its holder.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list, parent, false);
            return new CategoryHolder(view);
        } else if (viewType == TYPE_READING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list, parent, false);
            return new ReadingHolder(view);
        } else if (viewType == TYPE_HOT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_hot, parent, false);
            return new HotHolder(view);
        } else if (viewType == TYPE_TITLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title_type_story, parent, false);
            return new TitleHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_novel_more, parent, false);
            return new StoryMoreHolder(view);
        }

    }

    /**
     * Taps in the reading row and all other story taps arrive on separate callbacks.
     */
    public interface OnNovelClickListener {
        void onReadingStoryClick(StoryInfo storyInfo);

        void onStoryClick(StoryInfo storyInfo);
    }

    public class TitleHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView tvTitle;

        public TitleHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The heading text is always str_new_books; the String item itself is never read.
         */
        public void bind() {
            tvTitle.setText(context.getString(R.string.str_new_books));
            if (lightStyle)
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.color_black));
            else
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.color_white));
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

        public StoryMoreHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The read-count label is always hidden, and a tap reports this story through
         * onStoryClick.
         */
        public void bind(StoryInfo storyInfo) {
            tv_read_count.setVisibility(View.GONE);
            ViewUtils.loadImage(imageView, storyInfo.getImage());
            tv_name_story.setText(storyInfo.getName());
            itemView.setOnClickListener(view -> {
                listener.onStoryClick(storyInfo);
            });
            // Side padding alternates by adapter position: odd positions get 6dp left and 16dp
            // right, even ones 16dp left and 6dp right. In the example order above, s1 sits at
            // position 4 and gets 16dp on the left, and s2 at 5 gets 6dp.
            if (getBindingAdapterPosition() % 2 != 0)
                layoutRoot.setPadding(ViewUtils.dpToPx(context, 6), 0, ViewUtils.dpToPx(context, 16), 0);
            else
                layoutRoot.setPadding(ViewUtils.dpToPx(context, 16), 0, ViewUtils.dpToPx(context, 6), 0);
            itemView.setOnClickListener(view -> {
                listener.onStoryClick(storyInfo);
            });
        }
    }

    public class HotHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rv_data)
        RecyclerView rvData;
        @BindView(R.id.tv_title)
        TextView tvTitle;

        public HotHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind() {
            if (lightStyle)
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.color_black));
            else
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            // The cast requires item layout params of type GridLayoutManager.LayoutParams. An
            // empty hot list sets the row height to 0, hiding it, and a non-empty one restores
            // WRAP_CONTENT.
            ViewGroup.MarginLayoutParams layoutParams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            ArrayList list = (ArrayList) items.get(getBindingAdapterPosition());
            if (list.size() <= 0) layoutParams.height = 0;
            else layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_fire, 0);
            tvTitle.setText("Hot");
            // Every bind creates a new HotNovelAdapter over this row's list and forwards its taps
            // to onStoryClick. The current style is passed down so the nested cells match.
            HotNovelAdapter hotAdapter = new HotNovelAdapter((ArrayList) items.get(getBindingAdapterPosition()), storyInfo -> {
                listener.onStoryClick(storyInfo);
            }, getLightStyle());
            // The hot stories scroll sideways inside the vertical feed.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            rvData.setLayoutManager(layoutManager);
            rvData.setAdapter(hotAdapter);
        }

    }

    public class ReadingHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.rv_data)
        RecyclerView rvData;
        @BindView(R.id.tv_title)
        TextView tvTitle;

        public ReadingHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind() {
            if (lightStyle)
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.color_black));
            else
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            // Same collapse rule as the hot row: a reading list of size 0 gets height 0, otherwise
            // WRAP_CONTENT.
            ViewGroup.MarginLayoutParams layoutParams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            List list = (List) items.get(getBindingAdapterPosition());
            if (list.size() == 0) layoutParams.height = 0;
            else layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            tvTitle.setText("Reading book");
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // Taps in this row go to onReadingStoryClick, not onStoryClick.
            ReadingNovelAdapter readingAdapter = new ReadingNovelAdapter((List) items.get(getBindingAdapterPosition()), storyInfo -> {
                listener.onReadingStoryClick(storyInfo);
            }, getLightStyle());
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            rvData.setLayoutManager(layoutManager);
            rvData.setAdapter(readingAdapter);

        }
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.rv_data)
        RecyclerView rvData;

        public CategoryHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind() {
            tvTitle.setVisibility(View.GONE);
            // Three spans in horizontal orientation give three rows of categories that scroll
            // sideways.
            StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(3, LinearLayoutManager.HORIZONTAL);
            // The category adapter reports a genre id and name, which openSearch forwards.
            CategoryAdapter categoryAdapter = new CategoryAdapter(((ArrayList) items.get(getBindingAdapterPosition())), (id, nameCate) -> openSearch(id, nameCate));
            rvData.setLayoutManager(gridLayoutManager);
            rvData.setAdapter(categoryAdapter);
        }

        /**
         * Starts SearchActivity for one genre, passing its id as ID_GENRE and its name as
         * NAME_GENRE.
         */
        private void openSearch(int id, String nameCate) {
            Intent intent = new Intent(context, SearchActivity.class);
            intent.putExtra("ID_GENRE", id);
            intent.putExtra("NAME_GENRE", nameCate);
            context.startActivity(intent);
        }

    }
}
