/*
 * Binds HotNovelAdapter.StoryVH's image, name and count fields to views in an item view, and nulls
 * them on unbind. The field names differ from the ids: tv_name_story comes from R.id.tv_name and
 * tv_read_count from R.id.tv_view. Renaming either side needs the other kept in step.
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

public class HotNovelAdapter$StoryVH_ViewBinding implements Unbinder {
  public HotNovelAdapter.StoryVH target;

  @UiThread
  public HotNovelAdapter$StoryVH_ViewBinding(HotNovelAdapter.StoryVH target, View source) {
    this.target = target;

    target.imgStory = Utils.findRequiredViewAsType(source, R.id.img_story, "field 'imgStory'", ImageView.class);
    target.tv_name_story = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name_story'", TextView.class);
    target.tv_read_count = Utils.findRequiredViewAsType(source, R.id.tv_view, "field 'tv_read_count'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HotNovelAdapter.StoryVH target = this.target;
    // A second unbind throws here instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgStory = null;
    target.tv_name_story = null;
    target.tv_read_count = null;
  }
}
