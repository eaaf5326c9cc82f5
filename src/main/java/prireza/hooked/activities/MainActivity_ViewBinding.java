/*
 * Wires MainActivity to its layout. The constructor looks up each required view by id and stores
 * it in the activity's fields. It attaches click listeners that all forward to target.handleClick,
 * and reads two colors and two pixel sizes from resources. Nine clickable views are also kept in
 * this object's own fields so that unbind can detach their listeners later. Construction runs on
 * the UI thread after the activity's content view is set, and after unbind the binding cannot be
 * reused.
 */
package prireza.hooked.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import prireza.hooked.R;
import prireza.hooked.widgets.SquareLayout;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the views; unbind sets this to null, which is how a second unbind call
   * is detected.
   */
  public MainActivity target;

  /**
   * This and the view fields below hold the clickable views so unbind can remove their listeners;
   * each listener captures the activity, so a listener left attached keeps the activity reachable
   * from its view.
   */
  public View viewToolbar;

  public View viewSubscription;

  public View viewMonthly;

  public View viewWeekly;

  public View viewYearly;

  public View viewClose;

  public View viewAccess;

  /**
   * btn_goto_market and btn_speed_up_time have no matching activity field, so this field and
   * viewSpeedUpTime are the binding's only references to them.
   */
  public View viewGotoMarket;

  public View viewSpeedUpTime;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searches the window's decor view, so setContentView must already have run; otherwise the
    // first required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: it holds the raw lookup so the same instance can be cast
    // into the activity field, saved for unbind and given a listener.
    View view;
    // findRequiredViewAsType throws IllegalStateException, with the quoted description in the
    // message, when the id is absent or the view is of another class, so a missing layout view
    // fails here rather than later as a null field.
    target.rv_content_story = Utils.findRequiredViewAsType(source, R.id.rv_content_story, "field 'rv_content_story'", RecyclerView.class);
    target.coordi_container = Utils.findRequiredViewAsType(source, R.id.coordi_container, "field 'coordi_container'", CoordinatorLayout.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'frameLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar' and method 'handleClick'");
    target.toolbar = Utils.castView(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    viewToolbar = view;
    // Every listener in this constructor calls the same handleClick, so that method must tell the
    // nine views apart by the View passed in. DebouncingOnClickListener drops rapid repeat clicks
    // before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.tv_name_story = Utils.findRequiredViewAsType(source, R.id.tv_name_story, "field 'tv_name_story'", TextView.class);
    target.tv_episode = Utils.findRequiredViewAsType(source, R.id.tv_episode, "field 'tv_episode'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_subscription, "field 'tv_subscription' and method 'handleClick'");
    target.tv_subscription = Utils.castView(view, R.id.tv_subscription, "field 'tv_subscription'", TextView.class);
    viewSubscription = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    target.frame_subscription = Utils.findRequiredViewAsType(source, R.id.frame_subscription, "field 'frame_subscription'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.sq_monthly, "field 'sq_monthly' and method 'handleClick'");
    target.sq_monthly = Utils.castView(view, R.id.sq_monthly, "field 'sq_monthly'", SquareLayout.class);
    viewMonthly = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sq_weekly, "field 'sq_weekly' and method 'handleClick'");
    target.sq_weekly = Utils.castView(view, R.id.sq_weekly, "field 'sq_weekly'", SquareLayout.class);
    viewWeekly = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sq_yearly, "field 'sq_yearly' and method 'handleClick'");
    target.sq_yearly = Utils.castView(view, R.id.sq_yearly, "field 'sq_yearly'", SquareLayout.class);
    viewYearly = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    target.img_bg_subscription = Utils.findRequiredViewAsType(source, R.id.img_bg_subscription, "field 'img_bg_subscription'", ImageView.class);
    target.frame_speed_up_time = Utils.findRequiredViewAsType(source, R.id.frame_speed_up_time, "field 'frame_speed_up_time'", FrameLayout.class);
    target.img_bg_speed_up_time = Utils.findRequiredViewAsType(source, R.id.img_bg_speed_up_time, "field 'img_bg_speed_up_time'", ImageView.class);
    target.tv_countdown = Utils.findRequiredViewAsType(source, R.id.tv_countdown, "field 'tv_countdown'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_close, "field 'img_close' and method 'handleClick'");
    target.img_close = Utils.castView(view, R.id.img_close, "field 'img_close'", ImageView.class);
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    target.ll_forward = Utils.findRequiredViewAsType(source, R.id.ll_forward, "field 'll_forward'", LinearLayout.class);
    target.tvDes = Utils.findRequiredViewAsType(source, R.id.tv_des, "field 'tvDes'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_access, "field 'tvAccess' and method 'handleClick'");
    target.tvAccess = Utils.castView(view, R.id.tv_access, "field 'tvAccess'", TextView.class);
    viewAccess = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    target.tvMonthly = Utils.findRequiredViewAsType(source, R.id.tv_monthly, "field 'tvMonthly'", TextView.class);
    target.tvYearly = Utils.findRequiredViewAsType(source, R.id.tv_yearly, "field 'tvYearly'", TextView.class);
    // Found for its listener only; the description names just the method because no activity field
    // receives this view.
    view = Utils.findRequiredView(source, R.id.btn_goto_market, "method 'handleClick'");
    viewGotoMarket = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_speed_up_time, "method 'handleClick'");
    viewSpeedUpTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    // Resources come from the source view's context, which for the one-argument constructor is the
    // activity's own window.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.light = ContextCompat.getColor(context, R.color.color_white);
    target.dark = ContextCompat.getColor(context, R.color.color_black);
    // getDimensionPixelSize converts the dimension to whole pixels by rounding, so a 10.6 px value
    // becomes 11, and a nonzero size never rounds to 0.
    target.dp300 = res.getDimensionPixelSize(R.dimen.dp300);
    target.dp500 = res.getDimensionPixelSize(R.dimen.dp500);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Clearing target before the field loop makes a second call hit this check instead of
    // repeating the teardown.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are cleared; light, dark, dp300 and dp500 are primitives and keep their
    // values.
    target.rv_content_story = null;
    target.coordi_container = null;
    target.frameLayout = null;
    target.toolbar = null;
    target.appBarLayout = null;
    target.tv_name_story = null;
    target.tv_episode = null;
    target.tv_subscription = null;
    target.frame_subscription = null;
    target.sq_monthly = null;
    target.sq_weekly = null;
    target.sq_yearly = null;
    target.img_bg_subscription = null;
    target.frame_speed_up_time = null;
    target.img_bg_speed_up_time = null;
    target.tv_countdown = null;
    target.img_close = null;
    target.ll_forward = null;
    target.tvDes = null;
    target.tvAccess = null;
    target.tvMonthly = null;
    target.tvYearly = null;

    // Each listener is removed before its reference is dropped, so the views no longer hold
    // listeners that point back to the activity.
    viewToolbar.setOnClickListener(null);
    viewToolbar = null;
    viewSubscription.setOnClickListener(null);
    viewSubscription = null;
    viewMonthly.setOnClickListener(null);
    viewMonthly = null;
    viewWeekly.setOnClickListener(null);
    viewWeekly = null;
    viewYearly.setOnClickListener(null);
    viewYearly = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewAccess.setOnClickListener(null);
    viewAccess = null;
    viewGotoMarket.setOnClickListener(null);
    viewGotoMarket = null;
    viewSpeedUpTime.setOnClickListener(null);
    viewSpeedUpTime = null;
  }
}
