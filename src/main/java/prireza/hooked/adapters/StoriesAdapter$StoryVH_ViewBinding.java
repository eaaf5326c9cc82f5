/*
 * Holds ButterKnife's view lookups for a StoriesAdapter.StoryVH. The constructor finds each
 * required child view in the item layout by id and assigns it to the holder's matching field.
 * unbind clears those fields and the target reference. Unbind may run only once; a second call
 * finds target already null and throws IllegalStateException.
 */
package prireza.hooked.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import prireza.hooked.R;

public class StoriesAdapter$StoryVH_ViewBinding implements Unbinder {
  public StoriesAdapter.StoryVH target;

  @UiThread
  public StoriesAdapter$StoryVH_ViewBinding(StoriesAdapter.StoryVH target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the field when the id is missing or the
    // view has another type, so the layout must contain all seven views.
    target.rl_container = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'rl_container'", RelativeLayout.class);
    target.img_thumbnail_story = Utils.findRequiredViewAsType(source, R.id.img_thumbnail_story, "field 'img_thumbnail_story'", ImageView.class);
    target.tv_name_story = Utils.findRequiredViewAsType(source, R.id.tv_name_story, "field 'tv_name_story'", TextView.class);
    target.tv_episode = Utils.findRequiredViewAsType(source, R.id.tv_episode, "field 'tv_episode'", TextView.class);
    target.tv_description = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tv_description'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.tv_read_count = Utils.findRequiredViewAsType(source, R.id.tv_read_count, "field 'tv_read_count'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoriesAdapter.StoryVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl_container = null;
    target.img_thumbnail_story = null;
    target.tv_name_story = null;
    target.tv_episode = null;
    target.tv_description = null;
    target.progressBar = null;
    target.tv_read_count = null;
  }
}
