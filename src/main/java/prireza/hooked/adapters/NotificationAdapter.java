/*
 * Lists notifications, each with a story thumbnail and its text, in the item_notification layout.
 * bindItem passes the StoryEntry at a position to NoticationVH.bindNotification, which loads the
 * image with Glide and sets the content text. Taps go through NoticationVH.onClick to the
 * NotificationClickListener set with setListener, along with the entry at the row's current
 * position.
 */
package prireza.hooked.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.List;

import listeners.NotificationClickListener;

import models.PagedStories;

import prireza.hooked.R;

public class NotificationAdapter extends BaseListAdapter<PagedStories.StoryEntry, NotificationAdapter.NoticationVH> {
    public static final String TAG = "NotificationAdapter";
    /**
     * Starts null because the constructor takes no listener, so taps are ignored until setListener
     * is called.
     */
    public NotificationClickListener listener;

    public NotificationAdapter(List<PagedStories.StoryEntry> items) {
        super(items);

    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_notification;
    }

    @Override
    public void bindItem(NoticationVH holder, int position) {
        PagedStories.StoryEntry story = getItem(position);
        holder.bindNotification(story);
    }

    @Override
    public NoticationVH createViewHolder(View v) {
        return new NoticationVH(v);
    }

    public void setListener(NotificationClickListener listener){
        this.listener=listener;
    }

    public class NoticationVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.img_thumbnail_story)
        ImageView img_thumbnail_story;
        @BindView(R.id.tv_content_notification)
        TextView tv_content_notification;


        public NoticationVH(View v) {
            super(v);
            ButterKnife.bind(this, v);
            itemView.setOnClickListener(this);

        }

        public void bindNotification(PagedStories.StoryEntry story){
            Glide.with(itemView.getContext()).load(story.getImage()).into(img_thumbnail_story);
            tv_content_notification.setText(story.getContent());
        }

        @Override
        public void onClick(View view) {
            // Reads the position at tap time. A row being removed reports NO_POSITION, and the tap
            // is dropped.
            if(listener !=null && getBindingAdapterPosition() != RecyclerView.NO_POSITION){
                listener.onNotificationClick(getItem(getBindingAdapterPosition()));
            }
        }

    }

}
