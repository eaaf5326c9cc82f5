/*
 * Fills a NextVH holder from its row with the five views that show what comes next: the heading, a
 * thumbnail, the story name, the episode line and the description. Each is found by id and checked
 * against its expected type. It also resolves the light and dark text colors that the holder
 * chooses between for the heading. unbind nulls the five view fields and leaves the colors.
 */
package prireza.hooked.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import prireza.hooked.R;

public class StoryContentAdapter$NextVH_ViewBinding implements Unbinder {
  public StoryContentAdapter.NextVH target;

  @UiThread
  public StoryContentAdapter$NextVH_ViewBinding(StoryContentAdapter.NextVH target, View source) {
    this.target = target;

    target.tv_next = Utils.findRequiredViewAsType(source, R.id.tv_next, "field 'tv_next'", TextView.class);
    target.img_thumbnail_story = Utils.findRequiredViewAsType(source, R.id.img_thumbnail_story, "field 'img_thumbnail_story'", ImageView.class);
    target.tv_name_story = Utils.findRequiredViewAsType(source, R.id.tv_name_story, "field 'tv_name_story'", TextView.class);
    target.tv_episode = Utils.findRequiredViewAsType(source, R.id.tv_episode, "field 'tv_episode'", TextView.class);
    target.tv_description = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tv_description'", TextView.class);
    Context context = source.getContext();
    target.light = ContextCompat.getColor(context, R.color.color_text_light);
    target.dark = ContextCompat.getColor(context, R.color.color_text_dark);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryContentAdapter.NextVH target = this.target;
    // target is cleared before the fields, so a repeated unbind fails fast at the null check
    // above.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_next = null;
    target.img_thumbnail_story = null;
    target.tv_name_story = null;
    target.tv_episode = null;
    target.tv_description = null;
  }
}
