/*
 * Lists a story's episodes, marks the one now playing and shows each episode's saved reading
 * progress. bindItem fetches the Episodes at a position and hands it to EpisodeVH.bindEpisode,
 * which reads the storyId and currentEpisodeId given to the constructor. A tap on a row goes
 * through EpisodeVH.onClick to the EpisodeClickListener set with setListener, and only the episode
 * id is passed on.
 */
package prireza.hooked.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import models.StateEpisode;
import models.StateStory;

import prireza.hooked.R;
import prireza.hooked.models.Episodes;

public class EpisodeAdapter extends BaseListAdapter<Episodes, EpisodeAdapter.EpisodeVH> {
    public static final String TAG = "EpisodeAdapter";
    /**
     * Both start as an empty string and are overwritten by the constructor. bindEpisode compares
     * each episode id with currentEpisodeId, ignoring case.
     */
    public String storyId="",currentEpisodeId="";
    public class EpisodeVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.img_controller_episode)
        ImageView img_controller_episode;
        @BindView(R.id.tv_name_episode)
        TextView tv_name_episode;
        @BindView(R.id.tv_description_episode)
        TextView tv_description_episode;
        @BindView(R.id.progressBarEpisode)
        ProgressBar progressBarEpisode;
        public EpisodeVH(View view){
            super(view);
            ButterKnife.bind(this,view);
            // One listener is set per holder, once, here. The row it applies to is found at click
            // time, so a recycled holder still reports the episode it now shows.
            itemView.setOnClickListener(this);

        }

        public void bindEpisode(Episodes episode){
            Context context=itemView.getContext();
            if(episode.id.equalsIgnoreCase(currentEpisodeId)){
                img_controller_episode.setImageResource(R.drawable.ic_episode_playing);
            }else{
                img_controller_episode.setImageResource(R.drawable.ic_episode_play);}
            // Orders count from zero, so an episode with order 0 is shown as part 1 through the
            // episode_part format string.
            tv_name_episode.setText(context.getString(R.string.episode_part,episode.order+1));
            tv_description_episode.setText(episode.description);
            // Progress is looked up by storyId and episode id. With no saved state, the bar shows 0.
            StateEpisode stateEpisode=StateStory.getEpisodeById(storyId,episode.id);
            if(stateEpisode!=null){
                progressBarEpisode.setProgress(stateEpisode.realmGet$percent_read());
                new StringBuilder().append("setEpisode: ").append(stateEpisode.realmGet$percent_read());
            } else {
                progressBarEpisode.setProgress(0);
            }

        }

        @Override
        public void onClick(View view) {
            // A holder whose row was just removed or is not yet laid out reports NO_POSITION. The
            // click then does nothing, as it does when no listener is set.
            if(listener!=null && getBindingAdapterPosition()!=RecyclerView.NO_POSITION){
                String idEpisode=getItem(getBindingAdapterPosition()).id;
                listener.onEpisodeClick(idEpisode);
            }
        }

    }
    public void setListener(EpisodeClickListener listener) {
        this.listener = listener;
    }

    public EpisodeClickListener listener;
    public interface EpisodeClickListener{
        void onEpisodeClick(String idEpisode);
    }
    public EpisodeAdapter(List<Episodes> items,String storyId,String currentEpisodeId) {
        super(items);
        this.storyId=storyId;
        this.currentEpisodeId=currentEpisodeId;
        new StringBuilder().append("EpisodeAdapter: ").append(storyId).append(" ").append(currentEpisodeId);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_episode;
    }

    @Override
    public void bindItem(EpisodeVH holder, int position) {
        Episodes episode=getItem(position);
        holder.bindEpisode(episode);
    }

    @Override
    public EpisodeVH createViewHolder(View v) {
        return new EpisodeVH(v);
    }
}
