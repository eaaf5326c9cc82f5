/*
 * Fills and clears the episode list field of an EpisodesDialogFragment for ButterKnife. The
 * constructor looks up rv_episodes in the inflated layout, and unbind sets it and the target to
 * null.
 */
package prireza.hooked.dialogs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import prireza.hooked.R;

public class EpisodesDialogFragment_ViewBinding implements Unbinder {
    public EpisodesDialogFragment target;

    @UiThread
    public EpisodesDialogFragment_ViewBinding(EpisodesDialogFragment target, View source) {
        this.target = target;

        target.rv_episodes = Utils.findRequiredViewAsType(source, R.id.rv_episodes, "field 'rv_episodes'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        EpisodesDialogFragment target = this.target;
        // Throws on a second unbind, because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rv_episodes = null;
    }
}
