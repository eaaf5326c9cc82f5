/*
 * Ties GenreVH.tvName to the tv_name view of an item view and clears it on unbind. The constructor
 * fails if that view is missing or is not a TextView, and unbind throws when called a second time.
 */
package prireza.hooked.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import prireza.hooked.R;

public class GenreAdapter$GenreVH_ViewBinding implements Unbinder {
  public GenreAdapter.GenreVH target;

  @UiThread
  public GenreAdapter$GenreVH_ViewBinding(GenreAdapter.GenreVH target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GenreAdapter.GenreVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
  }
}
