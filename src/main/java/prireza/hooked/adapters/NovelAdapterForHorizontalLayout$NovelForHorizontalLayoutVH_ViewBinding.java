/*
 * Attaches a horizontal book cell holder to its cover image and name label by id. On unbind it
 * drops the holder reference first, then the two views, so the binder holds nothing afterward.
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

public class NovelAdapterForHorizontalLayout$NovelForHorizontalLayoutVH_ViewBinding implements Unbinder {
    private NovelAdapterForHorizontalLayout.NovelForHorizontalLayoutVH target;

    @UiThread
    public NovelAdapterForHorizontalLayout$NovelForHorizontalLayoutVH_ViewBinding(NovelAdapterForHorizontalLayout.NovelForHorizontalLayoutVH target, View source) {
        this.target = target;
        // The lookup throws when iv_book is absent or is not an ImageView, so the cell layout must
        // carry both ids with the right view types.
        target.ivBook = Utils.findRequiredViewAsType(source, R.id.iv_book, "field 'ivBook'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NovelAdapterForHorizontalLayout.NovelForHorizontalLayoutVH target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.ivBook = null;
        target.tvName = null;
    }
}
