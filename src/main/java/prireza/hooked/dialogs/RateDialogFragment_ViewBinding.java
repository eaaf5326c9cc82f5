/*
 * Binds the rating bar and the Later text into the rate dialog's fields, and sends taps on Later
 * to its onViewClicked. The Later view is kept in a field of its own, so unbind can remove its
 * click listener after the dialog's fields are cleared.
 */
package prireza.hooked.dialogs;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import prireza.hooked.R;

public class RateDialogFragment_ViewBinding implements Unbinder {
  public RateDialogFragment target;

  /**
   * Kept so unbind can detach the click listener even after target.tvLater has been set to null.
   */
  public View tvLaterView;

  @UiThread
  public RateDialogFragment_ViewBinding(final RateDialogFragment target, View source) {
    this.target = target;

    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.rating_bar, "field 'ratingBar'", RatingBar.class);
    View view = Utils.findRequiredView(source, R.id.tv_later, "field 'tvLater' and method 'onViewClicked'");
    target.tvLater = Utils.castView(view, R.id.tv_later, "field 'tvLater'", TextView.class);
    tvLaterView = view;
    // DebouncingOnClickListener ignores a tap that follows another one too closely, so a quick
    // double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RateDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ratingBar = null;
    target.tvLater = null;

    tvLaterView.setOnClickListener(null);
    tvLaterView = null;
  }
}
