/*
 * Links a banner row holder's title text and banner pager to views inside its inflated row, and
 * releases them again. The constructor fills each holder field from the view tree by id and type,
 * and unbind nulls both fields and this binding's own reference.
 */
package prireza.hooked.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zhpan.bannerview.BannerViewPager;

import prireza.hooked.R;

public class ChatStoriesAdapter$BannerViewHolder_ViewBinding implements Unbinder {
  public ChatStoriesAdapter.BannerViewHolder target;

  @UiThread
  public ChatStoriesAdapter$BannerViewHolder_ViewBinding(ChatStoriesAdapter.BannerViewHolder target,
      View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner_view, "field 'banner'", BannerViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatStoriesAdapter.BannerViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.banner = null;
  }
}
