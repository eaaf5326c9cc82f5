/*
 * Binds a category row's name TextView into its CategoryVH holder and later releases it. The
 * constructor must run first, and each instance can unbind only once.
 */
package prireza.hooked.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import prireza.hooked.R;

public class CategoryAdapter$CategoryVH_ViewBinding implements Unbinder {
    public CategoryAdapter.CategoryVH target;

    @UiThread
    public CategoryAdapter$CategoryVH_ViewBinding(CategoryAdapter.CategoryVH target, View source) {
        this.target = target;

        // Fails with an error naming tvName when the source view has no TextView with this id.
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CategoryAdapter.CategoryVH target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the field means a second unbind throws instead of repeating
        // silently.
        this.target = null;

        target.tvName = null;
    }
}
