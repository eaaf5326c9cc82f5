/*
 * Binds ReadingStoryAdapter.StoryVH's image, name, chapter label, circular progress indicator and
 * percent label to their ids in the row view, and nulls them in unbind. The tv_name_story field is
 * filled from R.id.tv_name. Any missing or mistyped view raises an exception naming the quoted
 * field.
 */
package prireza.hooked.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import prireza.hooked.R;

public class ReadingStoryAdapter$StoryVH_ViewBinding implements Unbinder {
  public ReadingStoryAdapter.StoryVH target;
  
  @UiThread
  public ReadingStoryAdapter$StoryVH_ViewBinding(ReadingStoryAdapter.StoryVH target, View source) {
    this.target = target;
    target.imgStory = Utils.findRequiredViewAsType(source, R.id.img_story, "field 'imgStory'", ImageView.class);
    target.tv_name_story = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name_story'", TextView.class);
    target.tv_chapters = Utils.findRequiredViewAsType(source, R.id.tv_chapters, "field 'tv_chapters'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", CircularProgressIndicator.class);
    target.tvPercent = Utils.findRequiredViewAsType(source, R.id.tv_percent, "field 'tvPercent'", TextView.class);
  }
  
  @Override
  @CallSuper
  public void unbind() {
    ReadingStoryAdapter.StoryVH storyVH = this.target;
    if (storyVH != null) {
      // Dropping target before clearing the fields means a repeated unbind finds null and throws
      // IllegalStateException.
      this.target = null;
      storyVH.imgStory = null;
      storyVH.tv_name_story = null;
      storyVH.tv_chapters = null;
      storyVH.progressBar = null;
      storyVH.tvPercent = null;
      return;
    } 
    throw new IllegalStateException("Bindings already cleared.");
  }
}
