/*
 * Binds the four view fields of NewForViewAllAdapter.NewForViewAllVH (name, category, chapter text
 * and book cover) to views in an item view, and clears them on unbind. Each lookup fails at
 * construction if its id is missing or the view has the wrong type, and the error names the field.
 * After unbind the holder's fields are null, and a further unbind throws.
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

public class NewForViewAllAdapter$NewForViewAllVH_ViewBinding implements Unbinder {
  public NewForViewAllAdapter.NewForViewAllVH target;

  @UiThread
  public NewForViewAllAdapter$NewForViewAllVH_ViewBinding(NewForViewAllAdapter.NewForViewAllVH target,
      View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvCategory = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'tvCategory'", TextView.class);
    target.tvChapters = Utils.findRequiredViewAsType(source, R.id.tv_chapters, "field 'tvChapters'", TextView.class);
    target.ivBook = Utils.findRequiredViewAsType(source, R.id.iv_book, "field 'ivBook'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewForViewAllAdapter.NewForViewAllVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvCategory = null;
    target.tvChapters = null;
    target.ivBook = null;
  }
}
