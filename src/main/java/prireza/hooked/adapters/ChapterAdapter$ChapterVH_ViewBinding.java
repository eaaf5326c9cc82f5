/*
 * Attaches the chapter row's title TextView to a ChapterVH and detaches it on unbind. Each binding
 * instance can unbind at most once.
 */
package prireza.hooked.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import prireza.hooked.R;

public class ChapterAdapter$ChapterVH_ViewBinding implements Unbinder {
    public ChapterAdapter.ChapterVH target;

    @UiThread
    public ChapterAdapter$ChapterVH_ViewBinding(ChapterAdapter.ChapterVH target, View source) {
        this.target = target;

        // Throws an error naming tvTitle if the row view lacks a TextView with id tv_title.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChapterAdapter.ChapterVH target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping target first makes any repeated unbind throw rather than clear the field twice.
        this.target = null;

        target.tvTitle = null;
    }
}
