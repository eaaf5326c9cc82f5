/*
 * Fills a VideoVH holder from its row with the speaker name, the VideoView that plays the clip,
 * the play-control image and the FrameLayout around the video, each required and checked against
 * its type. The holder's constructor attaches its click and completion listeners to these right
 * after, so a missing id fails here first. unbind nulls all four fields.
 */
package prireza.hooked.adapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import prireza.hooked.R;

public class StoryContentAdapter$VideoVH_ViewBinding implements Unbinder {
  public StoryContentAdapter.VideoVH target;

  @UiThread
  public StoryContentAdapter$VideoVH_ViewBinding(StoryContentAdapter.VideoVH target, View source) {
    this.target = target;

    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.vi_story = Utils.findRequiredViewAsType(source, R.id.vi_story, "field 'vi_story'", VideoView.class);
    target.img_controller = Utils.findRequiredViewAsType(source, R.id.img_controller, "field 'img_controller'", ImageView.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'frameLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryContentAdapter.VideoVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_name = null;
    target.vi_story = null;
    target.img_controller = null;
    target.frameLayout = null;
  }
}
