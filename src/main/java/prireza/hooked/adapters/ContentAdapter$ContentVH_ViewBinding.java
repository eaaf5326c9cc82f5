/*
 * Ties a chapter content holder's text field and divider line to views in its row and clears them
 * on unbind. The divider is looked up as a plain View, so any view type under view_line is
 * accepted, while the text must be a TextView.
 */
package prireza.hooked.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import prireza.hooked.R;

public class ContentAdapter$ContentVH_ViewBinding implements Unbinder {
  public ContentAdapter.ContentVH target;

  @UiThread
  public ContentAdapter$ContentVH_ViewBinding(ContentAdapter.ContentVH target, View source) {
    this.target = target;

    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.viewLine = Utils.findRequiredView(source, R.id.view_line, "field 'viewLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ContentAdapter.ContentVH target = this.target;
    // A second unbind throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
    target.viewLine = null;
  }
}
