/*
 * Binds and releases the view fields of ViewAllNewActivity. The one-argument constructor searches
 * the activity's decor view, and each lookup throws if the id is missing or the view has another
 * type. unbind clears the fields and the stored target, so a second call throws
 * IllegalStateException.
 */
package prireza.hooked.activities;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import prireza.hooked.R;

public class ViewAllNewActivity_ViewBinding implements Unbinder {
  public ViewAllNewActivity target;

  @UiThread
  public ViewAllNewActivity_ViewBinding(ViewAllNewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ViewAllNewActivity_ViewBinding(ViewAllNewActivity target, View source) {
    this.target = target;

    target.rvNew = Utils.findRequiredViewAsType(source, R.id.rv_new, "field 'rvNew'", RecyclerView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewAllNewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvNew = null;
    target.ivBack = null;
  }
}
