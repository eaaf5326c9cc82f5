/*
 * Binds the settings dialog's layout to fields of SettingDialogFragment and wires its two theme
 * rows to the fragment's click handler. The constructor looks up each required view by id, stores
 * it on the target, and resolves two colors and a drawable from the view's context. unbind later
 * reverses all of this and may be called only once per binding.
 */
package prireza.hooked.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import androidx.core.content.ContextCompat;

import prireza.hooked.R;

public class SettingDialogFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind so the binding knows which fragment to clear; null afterwards marks the
   * binding as spent.
   */
  public SettingDialogFragment target;

  /**
   * Kept apart from target.llLight so unbind can still detach the listener after the target's
   * field has been cleared.
   */
  public View viewLlLight;

  public View viewLlDark;

  @UiThread
  public SettingDialogFragment_ViewBinding(final SettingDialogFragment target, View source) {
    this.target = target;

    View view;
    // Fails at bind time, with this description in its message, if the layout has no view with
    // this id.
    view = Utils.findRequiredView(source, R.id.ll_light, "field 'llLight' and method 'onViewClicked'");
    target.llLight = Utils.castView(view, R.id.ll_light, "field 'llLight'", LinearLayout.class);
    viewLlLight = view;
    // The debouncing listener drops further clicks until it re-enables itself, so a quick double
    // tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_dark, "field 'llDark' and method 'onViewClicked'");
    target.llDark = Utils.castView(view, R.id.ll_dark, "field 'llDark'", LinearLayout.class);
    viewLlDark = view;
    // Uses the same handler as the light row, so onViewClicked must tell the two rows apart by the
    // view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ll_dialog_settings = Utils.findRequiredViewAsType(source, R.id.ll_dialog_settings, "field 'll_dialog_settings'", LinearLayout.class);
    target.llBgContent = Utils.findRequiredViewAsType(source, R.id.ll_bg_content, "field 'llBgContent'", LinearLayout.class);
    target.tvSettings = Utils.findRequiredViewAsType(source, R.id.tv_settings, "field 'tvSettings'", TextView.class);
    target.imgSun = Utils.findRequiredViewAsType(source, R.id.img_sun, "field 'imgSun'", ImageView.class);
    target.tvLight = Utils.findRequiredViewAsType(source, R.id.tv_light, "field 'tvLight'", TextView.class);
    target.imgMoon = Utils.findRequiredViewAsType(source, R.id.img_moon, "field 'imgMoon'", ImageView.class);
    target.tvDark = Utils.findRequiredViewAsType(source, R.id.tv_dark, "field 'tvDark'", TextView.class);
    target.tvLogout = Utils.findRequiredViewAsType(source, R.id.tv_log_out, "field 'tvLogout'", TextView.class);
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccount'", TextView.class);

    // Resources are resolved once here, so a theme change after binding does not reach these
    // fields.
    Context context = source.getContext();
    target.colorGreen = ContextCompat.getColor(context, R.color.color_text_style);
    target.colorWhite = ContextCompat.getColor(context, R.color.color_white);
    target.bg_dialog_setting = ContextCompat.getDrawable(context, R.drawable.bg_dialog_setting);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingDialogFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llLight = null;
    target.llDark = null;
    target.ll_dialog_settings = null;
    target.llBgContent = null;
    target.tvSettings = null;
    target.imgSun = null;
    target.tvLight = null;
    target.imgMoon = null;
    target.tvDark = null;
    target.tvLogout = null;
    target.tvAccount = null;

    // Removing the listeners stops these views from keeping the fragment reachable through the
    // anonymous listener classes.
    viewLlLight.setOnClickListener(null);
    viewLlLight = null;
    viewLlDark.setOnClickListener(null);
    viewLlDark = null;
  }
}
