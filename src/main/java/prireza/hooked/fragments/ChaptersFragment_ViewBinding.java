/*
 * Binds ChaptersFragment's four @BindView fields to views in its inflated layout and clears them
 * again on unbind. The constructor fails if any of the four ids is missing from the view tree.
 * unbind sets the fields to null so the fragment holds no views, and it throws if called a second
 * time.
 */
package prireza.hooked.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import prireza.hooked.R;

public class ChaptersFragment_ViewBinding implements Unbinder {
  public ChaptersFragment target;

  @UiThread
  public ChaptersFragment_ViewBinding(ChaptersFragment target, View source) {
    this.target = target;

    // Each lookup also checks the view's class, so an id that points at a different widget type
    // fails here instead of at first use.
    target.tvChapters = Utils.findRequiredViewAsType(source, R.id.tv_chapters, "field 'tvChapters'", TextView.class);
    target.rvChapters = Utils.findRequiredViewAsType(source, R.id.rv_chapters, "field 'rvChapters'", RecyclerView.class);
    target.rvChapter = Utils.findRequiredViewAsType(source, R.id.rv_chapter, "field 'rvChapter'", RecyclerView.class);
    target.layoutParent = Utils.findRequiredViewAsType(source, R.id.layout_parent, "field 'layoutParent'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChaptersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvChapters = null;
    target.rvChapters = null;
    target.rvChapter = null;
    target.layoutParent = null;
  }
}
