/*
 * Looks up the title text view and the nested list in a category row's view and stores them on the
 * holder. On unbind it clears them again, and it can be unbound only once.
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

public class NovelAdapter$CategoryHolder_ViewBinding implements Unbinder {
    private NovelAdapter.CategoryHolder target;

    @UiThread
    public NovelAdapter$CategoryHolder_ViewBinding(NovelAdapter.CategoryHolder target, View source) {
        this.target = target;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.rvData = Utils.findRequiredViewAsType(source, R.id.rv_data, "field 'rvData'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NovelAdapter.CategoryHolder target = this.target;
        // A null target means unbind already ran, so a repeated call throws instead of silently
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tvTitle = null;
        target.rvData = null;
    }
}
