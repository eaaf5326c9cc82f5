/*
 * Fills an ImageVH holder from its inflated row by looking up four required views by id and
 * casting each to the type its field expects, including the ProportionalImageView that shows the
 * story image. unbind drops the holder reference first and then nulls those same four fields.
 */
package prireza.hooked.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import prireza.hooked.R;
import prireza.hooked.widgets.ProportionalImageView;

public class StoryContentAdapter$ImageVH_ViewBinding implements Unbinder {
  public StoryContentAdapter.ImageVH target;

  @UiThread
  public StoryContentAdapter$ImageVH_ViewBinding(StoryContentAdapter.ImageVH target, View source) {
    this.target = target;

    // findRequiredViewAsType fails here when the layout has no view with this id, or when that
    // view has another type, rather than leaving the field null.
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.img_story = Utils.findRequiredViewAsType(source, R.id.img_story, "field 'img_story'", ProportionalImageView.class);
    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.parentLayout, "field 'parentLayout'", LinearLayout.class);
    target.tv_tab_image = Utils.findRequiredViewAsType(source, R.id.tv_tab_image, "field 'tv_tab_image'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryContentAdapter.ImageVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_name = null;
    target.img_story = null;
    target.parentLayout = null;
    target.tv_tab_image = null;
  }
}
