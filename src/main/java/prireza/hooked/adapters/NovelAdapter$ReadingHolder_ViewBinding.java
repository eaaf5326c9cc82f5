/*
 * Wires a reading row holder to the title text view and nested list found in the row's view, and
 * undoes that wiring once on unbind.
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

public class NovelAdapter$ReadingHolder_ViewBinding implements Unbinder {
    private NovelAdapter.ReadingHolder target;

    @UiThread
    public NovelAdapter$ReadingHolder_ViewBinding(NovelAdapter.ReadingHolder target, View source) {
        this.target = target;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.rvData = Utils.findRequiredViewAsType(source, R.id.rv_data, "field 'rvData'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is copied to a local so the field can be cleared before the holder's views
        // are nulled. A null here means unbind already ran, and it raises IllegalStateException.
        NovelAdapter.ReadingHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tvTitle = null;
        target.rvData = null;
    }
}
