/*
 * ButterKnife view lookups for TopSearchAdapter.TopSearchVH. The constructor assigns the book
 * image, name and category views found by id in the item layout, and each must exist with the
 * given type. unbind nulls those fields and the target. A second unbind call throws
 * IllegalStateException because target is already cleared.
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

public class TopSearchAdapter$TopSearchVH_ViewBinding implements Unbinder {
  public TopSearchAdapter.TopSearchVH target;

  @UiThread
  public TopSearchAdapter$TopSearchVH_ViewBinding(TopSearchAdapter.TopSearchVH target, View source) {
    this.target = target;

    target.ivBook = Utils.findRequiredViewAsType(source, R.id.iv_book, "field 'ivBook'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvCategory = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'tvCategory'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopSearchAdapter.TopSearchVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBook = null;
    target.tvName = null;
    target.tvCategory = null;
  }
}
