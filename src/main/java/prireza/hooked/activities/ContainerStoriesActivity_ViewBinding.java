/*
 * ButterKnife view binding for ContainerStoriesActivity. The constructors look up each bound ID in
 * the given root, the decor view by default, and assign the view to its field; a missing view or
 * one of another type throws. unbind clears the fields again. ButterKnife.bind in
 * BaseActivity.setContentView reaches this class.
 */
package prireza.hooked.activities;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import prireza.hooked.R;
import prireza.hooked.widgets.ViewPagerWithoutSwipe;

public class ContainerStoriesActivity_ViewBinding implements Unbinder {
  public ContainerStoriesActivity target;

  @UiThread
  public ContainerStoriesActivity_ViewBinding(ContainerStoriesActivity target) {
    // Uses the window's decor view, so the layout must already be set, as setContentView ensures.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ContainerStoriesActivity_ViewBinding(ContainerStoriesActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPagerWithoutSwipe.class);
    target.itemStory = Utils.findRequiredViewAsType(source, R.id.item_story, "field 'itemStory'", ConstraintLayout.class);
    target.itemNovel = Utils.findRequiredViewAsType(source, R.id.item_novel, "field 'itemNovel'", ConstraintLayout.class);
    target.imgStory = Utils.findRequiredViewAsType(source, R.id.img_story, "field 'imgStory'", ImageView.class);
    target.imgLineStory = Utils.findRequiredViewAsType(source, R.id.img_line_story, "field 'imgLineStory'", ImageView.class);
    target.imgNovel = Utils.findRequiredViewAsType(source, R.id.img_novel, "field 'imgNovel'", ImageView.class);
    target.imgLineNovel = Utils.findRequiredViewAsType(source, R.id.img_line_novel, "field 'imgLineNovel'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContainerStoriesActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.itemStory = null;
    target.itemNovel = null;
    target.imgStory = null;
    target.imgLineStory = null;
    target.imgNovel = null;
    target.imgLineNovel = null;
  }
}
