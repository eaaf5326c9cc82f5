/*
 * Connects a ReadingNovelAdapter.StoryVH's six view fields to views looked up by id in the row: an
 * image, the name, two chapter labels, a circular progress indicator and a percent label. unbind
 * nulls them again. Each lookup fails with an exception naming the field when the id is missing or
 * the view has another type.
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

public class ReadingNovelAdapter$StoryVH_ViewBinding implements Unbinder {
  public ReadingNovelAdapter.StoryVH target;
  
  @UiThread
  public ReadingNovelAdapter$StoryVH_ViewBinding(ReadingNovelAdapter.StoryVH target, View source) {
    this.target = target;
    target.imgStory = Utils.findRequiredViewAsType(source, R.id.img_story, "field 'imgStory'", ImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_chapters = Utils.findRequiredViewAsType(source, R.id.tv_chapters, "field 'tv_chapters'", TextView.class);
    target.tv_num_chapter = Utils.findRequiredViewAsType(source, R.id.tv_num_chapter, "field 'tv_num_chapter'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", CircularProgressIndicator.class);
    target.tvPercent = Utils.findRequiredViewAsType(source, R.id.tv_percent, "field 'tvPercent'", TextView.class);
  }
  
  @Override
  @CallSuper
  public void unbind() {
    ReadingNovelAdapter.StoryVH storyVH = this.target;
    if (storyVH != null) {
      // Nulling target makes the next unbind throw, so unbinding works once. Clearing the fields
      // stops the holder from holding the row's views.
      this.target = null;
      storyVH.imgStory = null;
      storyVH.tv_name = null;
      storyVH.tv_chapters = null;
      storyVH.tv_num_chapter = null;
      storyVH.progressBar = null;
      storyVH.tvPercent = null;
      return;
    } 
    throw new IllegalStateException("Bindings already cleared.");
  }
}
