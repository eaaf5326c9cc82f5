/*
 * Fills a hot row holder's title text view and nested list from the row's view by id. On unbind it
 * nulls both holder fields and its own target.
 */
package prireza.hooked.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import prireza.hooked.R;

public class NovelAdapter$HotHolder_ViewBinding implements Unbinder {
    private NovelAdapter.HotHolder target;

    @UiThread
    public NovelAdapter$HotHolder_ViewBinding(NovelAdapter.HotHolder target, View source) {
        this.target = target;
        // Each lookup throws, naming the field, when the id is missing from the inflated layout or
        // the view has another type.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.rvData = Utils.findRequiredViewAsType(source, R.id.rv_data, "field 'rvData'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NovelAdapter.HotHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tvTitle = null;
        target.rvData = null;
    }
}
