/*
 * Gives a section heading holder its single title text view, looked up by id in the row's view,
 * and clears it on unbind.
 */
package prireza.hooked.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import prireza.hooked.R;

public class NovelAdapter$TitleHolder_ViewBinding implements Unbinder {
    private NovelAdapter.TitleHolder target;

    @UiThread
    public NovelAdapter$TitleHolder_ViewBinding(NovelAdapter.TitleHolder target, View source) {
        this.target = target;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NovelAdapter.TitleHolder target = this.target;
        // A second unbind finds the target already null and throws IllegalStateException rather
        // than clearing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tvTitle = null;
    }
}
