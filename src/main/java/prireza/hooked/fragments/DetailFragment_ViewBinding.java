/*
 * Links DetailFragment's five view fields to views in its inflated layout; it has no click
 * listeners. Call unbind once to set those fields back to null.
 */
package prireza.hooked.fragments;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import prireza.hooked.R;

public class DetailFragment_ViewBinding implements Unbinder {
    public DetailFragment target;

    @UiThread
    public DetailFragment_ViewBinding(DetailFragment target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing from the layout or the view has the
        // wrong type.
        target.tvRate = Utils.findRequiredViewAsType(source, R.id.tv_rate, "field 'tvRate'", TextView.class);
        target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
        target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
        target.layoutParent = Utils.findRequiredViewAsType(source, R.id.layout_parent, "field 'layoutParent'", ConstraintLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DetailFragment target = this.target;
        // A second unbind throws because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvRate = null;
        target.tvDescription = null;
        target.tvStatus = null;
        target.ratingBar = null;
        target.layoutParent = null;
    }
}
