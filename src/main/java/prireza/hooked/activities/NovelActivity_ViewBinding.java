/*
 * Fills NovelActivity's view fields from its layout and clears them again on unbind. The
 * constructor looks up twenty-six required views by id and casts each to the field's declared
 * type. Unlike the main screen's binding, it attaches no listeners, so clicks must be wired by the
 * activity itself. Construction belongs on the UI thread once the content view exists, and unbind
 * may be called only once.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import prireza.hooked.R;
import prireza.hooked.widgets.SquareLayout;

public class NovelActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; setting it to null is what marks the binding as
   * cleared.
   */
  public NovelActivity target;

  @UiThread
  public NovelActivity_ViewBinding(NovelActivity target) {
    // Uses the decor view as the search root, which covers the whole window and requires
    // setContentView to have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NovelActivity_ViewBinding(NovelActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field if the id is missing from the
    // inflated layout or the view's class does not match, so a layout that drops any one of these
    // ids fails the whole binding.
    target.layoutTop = Utils.findRequiredViewAsType(source, R.id.layout_top, "field 'layoutTop'", ConstraintLayout.class);
    target.toolbarSmall = Utils.findRequiredViewAsType(source, R.id.toolbar_small, "field 'toolbarSmall'", ConstraintLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.tvTitleToolbar = Utils.findRequiredViewAsType(source, R.id.tv_title_toolbar, "field 'tvTitleToolbar'", TextView.class);
    target.tvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tvAuthor'", TextView.class);
    target.ivNovel = Utils.findRequiredViewAsType(source, R.id.iv_novel, "field 'ivNovel'", ImageView.class);
    target.ivBgNovel = Utils.findRequiredViewAsType(source, R.id.iv_bg_novel, "field 'ivBgNovel'", ImageView.class);
    target.rvGenres = Utils.findRequiredViewAsType(source, R.id.rv_genres, "field 'rvGenres'", RecyclerView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.btnRead = Utils.findRequiredViewAsType(source, R.id.btn_read, "field 'btnRead'", TextView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.toolbarFull = Utils.findRequiredViewAsType(source, R.id.toolbar_full, "field 'toolbarFull'", FrameLayout.class);
    target.frameSubscription = Utils.findRequiredViewAsType(source, R.id.frame_subscription, "field 'frameSubscription'", FrameLayout.class);
    target.layoutSubscription = Utils.findRequiredViewAsType(source, R.id.layout_subscription, "field 'layoutSubscription'", LinearLayout.class);
    // The field name and the id differ here: layoutButton is filled from R.id.linearLayout, so
    // renaming that id in the layout breaks this line even though no id is named after the field.
    target.layoutButton = Utils.findRequiredViewAsType(source, R.id.linearLayout, "field 'layoutButton'", LinearLayout.class);
    target.sqMonthly = Utils.findRequiredViewAsType(source, R.id.sq_monthly, "field 'sqMonthly'", SquareLayout.class);
    target.sqWeekly = Utils.findRequiredViewAsType(source, R.id.sq_weekly, "field 'sqWeekly'", SquareLayout.class);
    target.sqYearly = Utils.findRequiredViewAsType(source, R.id.sq_yearly, "field 'sqYearly'", SquareLayout.class);
    target.tvDes = Utils.findRequiredViewAsType(source, R.id.tv_des, "field 'tvDes'", TextView.class);
    target.tvAccess = Utils.findRequiredViewAsType(source, R.id.tv_access, "field 'tvAccess'", TextView.class);
    // layoutParent is cast to CoordinatorLayout here, while the reading screen's binding casts its
    // layout_parent to ConstraintLayout; each cast must match the layout that screen inflates.
    target.layoutParent = Utils.findRequiredViewAsType(source, R.id.layout_parent, "field 'layoutParent'", CoordinatorLayout.class);
    target.tvMonthly = Utils.findRequiredViewAsType(source, R.id.tv_monthly, "field 'tvMonthly'", TextView.class);
    target.tvWeekly = Utils.findRequiredViewAsType(source, R.id.tv_weekly, "field 'tvWeekly'", TextView.class);
    target.tvYearly = Utils.findRequiredViewAsType(source, R.id.tv_yearly, "field 'tvYearly'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NovelActivity target = this.target;
    // A second call finds target already null and throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here so the activity stops referencing views
    // after teardown; each new binding above needs a matching line below.
    target.layoutTop = null;
    target.toolbarSmall = null;
    target.tvName = null;
    target.appBarLayout = null;
    target.tvTitleToolbar = null;
    target.tvAuthor = null;
    target.ivNovel = null;
    target.ivBgNovel = null;
    target.rvGenres = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.btnRead = null;
    target.ivBack = null;
    target.toolbarFull = null;
    target.frameSubscription = null;
    target.layoutSubscription = null;
    target.layoutButton = null;
    target.sqMonthly = null;
    target.sqWeekly = null;
    target.sqYearly = null;
    target.tvDes = null;
    target.tvAccess = null;
    target.layoutParent = null;
    target.tvMonthly = null;
    target.tvWeekly = null;
    target.tvYearly = null;
  }
}
