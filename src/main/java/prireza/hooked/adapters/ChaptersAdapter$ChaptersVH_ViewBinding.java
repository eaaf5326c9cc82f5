/*
 * Connects the title TextView and lock ImageView of a ChaptersVH row and clears both on unbind.
 * Unbind succeeds only once per instance.
 */
package prireza.hooked.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import prireza.hooked.R;

public class ChaptersAdapter$ChaptersVH_ViewBinding implements Unbinder {
    public ChaptersAdapter.ChaptersVH target;

    @UiThread
    public ChaptersAdapter$ChaptersVH_ViewBinding(ChaptersAdapter.ChaptersVH target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        // Each lookup fails with an error naming its field if the source lacks that id or holds a
        // view of another type.
        target.ivLock = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'ivLock'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChaptersAdapter.ChaptersVH target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes a second unbind throw instead of clearing the fields again.
        this.target = null;

        target.tvTitle = null;
        target.ivLock = null;
    }
}
