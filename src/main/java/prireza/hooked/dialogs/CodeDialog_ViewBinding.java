/*
 * Fills and clears the four TextView fields of a CodeDialog for ButterKnife. The constructor looks
 * up each view by id in the inflated layout, and unbind sets those fields and the target to null.
 */
package prireza.hooked.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import prireza.hooked.R;

public class CodeDialog_ViewBinding implements Unbinder {
    public CodeDialog target;

    @UiThread
    public CodeDialog_ViewBinding(CodeDialog target, View source) {
        this.target = target;

        // The required lookup throws if the id is missing or has another view type; the field
        // string names the field in that error.
        target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", TextView.class);
        target.tvCopy = Utils.findRequiredViewAsType(source, R.id.tv_copy, "field 'tvCopy'", TextView.class);
        target.tvInput = Utils.findRequiredViewAsType(source, R.id.tv_input, "field 'tvInput'", TextView.class);
        target.tvInputTitle = Utils.findRequiredViewAsType(source, R.id.tv_input_title, "field 'tvInputTitle'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        CodeDialog target = this.target;
        // A second unbind throws here because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvCode = null;
        target.tvCopy = null;
        target.tvInput = null;
        target.tvInputTitle = null;
    }
}
