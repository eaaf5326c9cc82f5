/*
 * Finds the five views the notifications dialog uses in the inflated layout, stores them in its
 * fields, and sets those fields back to null on unbind. Each lookup throws if the id is missing or
 * the view has another type, and the message names the field.
 */
package prireza.hooked.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import prireza.hooked.R;

public class NotificationsDialogFragment_ViewBinding implements Unbinder {
  /**
   * Held only between binding and unbind. Null means the bindings have already been cleared.
   */
  public NotificationsDialogFragment target;

  @UiThread
  public NotificationsDialogFragment_ViewBinding(NotificationsDialogFragment target, View source) {
    this.target = target;

    target.rv_notification = Utils.findRequiredViewAsType(source, R.id.rv_notification, "field 'rv_notification'", RecyclerView.class);
    target.pb_loading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'pb_loading'", ProgressBar.class);
    target.tv_no_notification = Utils.findRequiredViewAsType(source, R.id.tv_no_notification, "field 'tv_no_notification'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'imgBack'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationsDialogFragment target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_notification = null;
    target.pb_loading = null;
    target.tv_no_notification = null;
    target.progressBar = null;
    target.imgBack = null;
  }
}
