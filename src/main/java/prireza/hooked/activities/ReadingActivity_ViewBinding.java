/*
 * Connects ReadingActivity's fields to thirteen views of its layout and releases them on unbind.
 * Lookups happen once, in the constructor, on the UI thread. No click listeners are attached here,
 * so unbind only nulls fields. A missing or mistyped view makes construction throw, and a second
 * unbind throws because target is already null.
 */
package prireza.hooked.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import prireza.hooked.R;
import prireza.hooked.widgets.SquareLayout;

public class ReadingActivity_ViewBinding implements Unbinder {
  public ReadingActivity target;

  @UiThread
  public ReadingActivity_ViewBinding(ReadingActivity target) {
    // The decor view spans the whole window, so views from the activity's content view are found
    // once setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReadingActivity_ViewBinding(ReadingActivity target, View source) {
    this.target = target;

    target.rvContent = Utils.findRequiredViewAsType(source, R.id.rv_content, "field 'rvContent'", RecyclerView.class);
    // layout_parent is cast to ConstraintLayout, so the layout must declare it with that class or
    // this lookup throws.
    target.layoutParent = Utils.findRequiredViewAsType(source, R.id.layout_parent, "field 'layoutParent'", ConstraintLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.frameSubscription = Utils.findRequiredViewAsType(source, R.id.frame_subscription, "field 'frameSubscription'", FrameLayout.class);
    target.layoutSubscription = Utils.findRequiredViewAsType(source, R.id.layout_subscription, "field 'layoutSubscription'", LinearLayout.class);
    target.sqMonthly = Utils.findRequiredViewAsType(source, R.id.sq_monthly, "field 'sqMonthly'", SquareLayout.class);
    target.sqWeekly = Utils.findRequiredViewAsType(source, R.id.sq_weekly, "field 'sqWeekly'", SquareLayout.class);
    target.sqYearly = Utils.findRequiredViewAsType(source, R.id.sq_yearly, "field 'sqYearly'", SquareLayout.class);
    target.tvDes = Utils.findRequiredViewAsType(source, R.id.tv_des, "field 'tvDes'", TextView.class);
    target.tvAccess = Utils.findRequiredViewAsType(source, R.id.tv_access, "field 'tvAccess'", TextView.class);
    // Only yearly and monthly text fields are bound here, with no weekly one as on the novel
    // screen; each lookup stands alone, so their order does not matter.
    target.tvYearly = Utils.findRequiredViewAsType(source, R.id.tv_yearly, "field 'tvYearly'", TextView.class);
    target.tvMonthly = Utils.findRequiredViewAsType(source, R.id.tv_monthly, "field 'tvMonthly'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReadingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the same thirteen fields set in the constructor; keep both lists in step when adding a
    // view.
    target.rvContent = null;
    target.layoutParent = null;
    target.tvTitle = null;
    target.ivBack = null;
    target.frameSubscription = null;
    target.layoutSubscription = null;
    target.sqMonthly = null;
    target.sqWeekly = null;
    target.sqYearly = null;
    target.tvDes = null;
    target.tvAccess = null;
    target.tvYearly = null;
    target.tvMonthly = null;
  }
}
