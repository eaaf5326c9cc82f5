/*
 * Fills a BottomVH holder from its inflated row. The constructor finds the required view_bottom
 * view by id and resolves the white and black colors from the row's context into light and dark.
 * unbind later clears the view field.
 */
package prireza.hooked.adapters;

import android.content.Context;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import prireza.hooked.R;

public class StoryContentAdapter$BottomVH_ViewBinding implements Unbinder {
  public StoryContentAdapter.BottomVH target;

  @UiThread
  public StoryContentAdapter$BottomVH_ViewBinding(StoryContentAdapter.BottomVH target, View source) {
    this.target = target;

    target.view_bottom = Utils.findRequiredView(source, R.id.view_bottom, "field 'view_bottom'");
    Context context = source.getContext();
    target.light = ContextCompat.getColor(context, R.color.color_white);
    target.dark = ContextCompat.getColor(context, R.color.color_black);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryContentAdapter.BottomVH target = this.target;
    // A second unbind finds target already null and throws, rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_bottom = null;
  }
}
