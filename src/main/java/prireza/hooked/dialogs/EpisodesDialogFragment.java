/*
 * Shows a story's episodes in a full-width list dialog and reports the choice through
 * EpisodeSelectionListener. newInstance puts the list, the story id and the selected episode id
 * into the arguments. initViews reads them back, initData builds the EpisodeAdapter from them, and
 * taps come back through onEpisodeClick. A tap on the episode already selected, or a back press,
 * is reported as onCancel. The listener is set from outside with setListener, and nothing is
 * reported while it is null.
 */
package prireza.hooked.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import prireza.hooked.R;
import prireza.hooked.adapters.EpisodeAdapter;
import prireza.hooked.models.Episodes;

import utils.ViewUtils;

public class EpisodesDialogFragment extends BaseDialogFragment implements EpisodeAdapter.EpisodeClickListener {
    public static final String TAG = "EpisodesDialogFragment";
    /**
     * Argument keys shared by newInstance, which writes them, and initViews, which reads them.
     */
    public static final String ARG_EPISODES = "episode_list";
    public static final String ARG_SELECTED_EPISODE_ID = "id_episode_selected";
    public static final String ARG_STORY_ID = "id_story";
    public List<Episodes> episodes;
    @BindView(R.id.rv_episodes)
    RecyclerView rv_episodes;
    public EpisodeSelectionListener listener;


    public String storyId;

    public EpisodeAdapter adapter;
    /**
     * Id of the episode already chosen; it goes to the adapter and is compared ignoring case on
     * each tap.
     */
    public String selectedEpisodeId;

    public static EpisodesDialogFragment newInstance(List<Episodes> episodes, String storyId, String episodeId) {
        Bundle args = new Bundle();
        // Stored as a parcelable list, so the caller must pass an ArrayList of Parcelable episodes
        // for this cast and put to succeed.
        args.putParcelableArrayList(ARG_EPISODES, (ArrayList<? extends Parcelable>) episodes);
        args.putString(ARG_SELECTED_EPISODE_ID, episodeId);
        args.putString(ARG_STORY_ID, storyId);
        EpisodesDialogFragment fragment = new EpisodesDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onEpisodeClick(String episodeId) {
        if (listener != null) {
            // Example: with the selected id "ep1", a tap on "EP1" matches and becomes onCancel,
            // while "ep2" goes to onEpisodeSelected.
            if (episodeId.equalsIgnoreCase(selectedEpisodeId)) {
                listener.onCancel();
            } else {
                listener.onEpisodeSelected(episodeId);
            }
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState, View rootView) {
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_EPISODES)) {
                episodes = getArguments().getParcelableArrayList(ARG_EPISODES);
            }
            if (getArguments().containsKey(ARG_STORY_ID)) {
                storyId = getArguments().getString(ARG_STORY_ID);
            }
            if (getArguments().containsKey(ARG_SELECTED_EPISODE_ID)) {
                selectedEpisodeId = getArguments().getString(ARG_SELECTED_EPISODE_ID);
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_episodes_dialog;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (episodes != null) {
            showEpisodes(episodes);
        }
    }

    public final void showEpisodes(List<Episodes> episodes) {
        // Returns early when detached, because the list setup needs the activity.
        if (getActivity() == null || !isAdded()) return;

        ViewUtils.setupRecyclerView(getActivity(), rv_episodes);
        adapter = new EpisodeAdapter(episodes, storyId, selectedEpisodeId);

        adapter.setListener(this);
        rv_episodes.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog().getWindow() != null) {
            // The dialog exists by now, so its window attributes can take the animation style.
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On a back press this dialog only calls the listener's onCancel and skips the default
        // back handling, so it stays open unless the listener closes it.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (getListener(EpisodesDialogFragment.this) != null) {
                    getListener(EpisodesDialogFragment.this).onCancel();
                }
            }
        };
    }

    public static EpisodeSelectionListener getListener(EpisodesDialogFragment dialogFragment) {
        return dialogFragment.listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called in onStart so the host's decor view already has a width when the window is
        // resized.
        fitWidthToActivity();
    }

    public void setListener(EpisodeSelectionListener listener) {
        this.listener = listener;
    }

    public interface EpisodeSelectionListener {
        void onEpisodeSelected(String episodeId);

        void onCancel();
    }
}
