/*
 * Wires a ReadingVH holder's four view fields to views found by id under a source view, and clears
 * them again in unbind. The constructor must run before the holder shows data, and unbind succeeds
 * only once.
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

public class ReadingAdapter$ReadingVH_ViewBinding implements Unbinder {
  public ReadingAdapter.ReadingVH target;
  
  @UiThread
  public ReadingAdapter$ReadingVH_ViewBinding(ReadingAdapter.ReadingVH target, View source) {
    this.target = target;
    // findRequiredViewAsType fails with an exception naming the quoted field if the id is missing
    // or the view found is not of the given class.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvCategory = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'tvCategory'", TextView.class);
    target.tvReading = Utils.findRequiredViewAsType(source, R.id.tv_reading, "field 'tvReading'", TextView.class);
    target.ivBook = Utils.findRequiredViewAsType(source, R.id.iv_book, "field 'ivBook'", ImageView.class);
  }
  
  @Override
  @CallSuper
  public void unbind() {
    ReadingAdapter.ReadingVH readingVH = this.target;
    if (readingVH != null) {
      // Clearing target first means a second unbind call finds null and reaches the
      // IllegalStateException below.
      this.target = null;
      readingVH.tvName = null;
      readingVH.tvCategory = null;
      readingVH.tvReading = null;
      readingVH.ivBook = null;
      return;
    } 
    throw new IllegalStateException("Bindings already cleared.");
  }
}
