/*
 * Binds NotificationAdapter.NoticationVH's thumbnail and text fields to views under source.
 * Construction fails if either id is missing or holds the wrong view type. unbind releases the
 * holder's fields and clears target, so a second call throws instead of clearing again.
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

public class NotificationAdapter$NoticationVH_ViewBinding implements Unbinder {
  public NotificationAdapter.NoticationVH target;

  @UiThread
  public NotificationAdapter$NoticationVH_ViewBinding(NotificationAdapter.NoticationVH target,
      View source) {
    this.target = target;

    // The quoted field name appears only in the error raised when a lookup fails.
    target.img_thumbnail_story = Utils.findRequiredViewAsType(source, R.id.img_thumbnail_story, "field 'img_thumbnail_story'", ImageView.class);
    target.tv_content_notification = Utils.findRequiredViewAsType(source, R.id.tv_content_notification, "field 'tv_content_notification'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationAdapter.NoticationVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img_thumbnail_story = null;
    target.tv_content_notification = null;
  }
}
