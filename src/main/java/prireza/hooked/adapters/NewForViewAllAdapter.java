/*
 * Lists stories with their name, cover, genre list and latest chapter. bindItem hands the
 * StoryInfo at a position to NewForViewAllVH.bindItem, which parses the genres JSON, formats the
 * row and wires each click to handleClick. updateItems passes more stories to addItems and then
 * redraws every row with notifyDataSetChanged.
 */
package prireza.hooked.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import models.StoryInfo;

import prireza.hooked.R;

import utils.ViewUtils;

public class NewForViewAllAdapter extends BaseListAdapter<StoryInfo, NewForViewAllAdapter.NewForViewAllVH> {


    public ItemClickListener listener;

    public NewForViewAllAdapter(List<StoryInfo> items, ItemClickListener listener) {
        super(items);
        this.listener = listener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_new_for_view_all;
    }

    @Override
    public void bindItem(NewForViewAllVH holder, int position) {
        holder.bindItem(getItem(position));
    }

    @Override
    public NewForViewAllVH createViewHolder(View v) {
        return new NewForViewAllVH(v);
    }


    public class NewForViewAllVH extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_category)
        TextView tvCategory;
        @BindView(R.id.tv_chapters)
        TextView tvChapters;
        @BindView(R.id.iv_book)
        ImageView ivBook;

        public NewForViewAllVH(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        public void bindItem(StoryInfo storyInfo){
            tvName.setText(storyInfo.getName());
            ViewUtils.loadImage(ivBook,storyInfo.getImage());
            // getGenres is read as a JSON array of strings, such as ["Drama","Romance"]. The
            // TypeToken gives Gson the List<String> type to build.
            Type genreType=new TypeToken<List<String>>(){}.getType();
            List<String> genres = new Gson().fromJson(storyInfo.getGenres(),genreType );
            StringBuilder genreText=new StringBuilder();
            // For ["Drama","Romance"] the loop builds "Drama, Romance, ", and the step below cuts
            // it to "Drama, Romance". An empty array leaves the builder empty, so the category is
            // blank.
            for (int i = 0; i < genres.size(); i++){
                genreText.append(genres.get(i)).append(", ");

            }
            // drop the trailing ", "
            if (genreText.length()>2){
                tvCategory.setText(genreText.subSequence(0,genreText.length()-2));
            }else {
                tvCategory.setText(genreText);
            }
            // With a null chapter count, tvChapters is emptied.
            if (storyInfo.getNumChapters() != null){
                // For example, a count of 12 shows "Updated to chapter 12".
                tvChapters.setText("Updated to chapter "+storyInfo.getNumChapters());
            } else {
                tvChapters.setText("");
            }
            // Set on each bind, so the lambda captures the story this recycled row now shows.
            itemView.setOnClickListener(view -> {
                handleClick(storyInfo,view);
            });
        }

        private void handleClick(StoryInfo storyInfo,View v){
            // The listener runs before ViewUtils.afterClick(itemView), and it must be non-null.
            listener.onItemClick(storyInfo);
            ViewUtils.afterClick(itemView);

        }

    }

    public void updateItems(List<StoryInfo> items) {
        addItems(items);
        // notifyDataSetChanged rebinds all rows, not just the ones added.
        notifyDataSetChanged();
    }

    public interface ItemClickListener {
        void onItemClick(StoryInfo storyInfo);
    }
}
