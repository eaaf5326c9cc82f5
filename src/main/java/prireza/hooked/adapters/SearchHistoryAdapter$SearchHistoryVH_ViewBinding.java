/*
 * Looks up the tv_title TextView in a search-history row and assigns it to the holder's tvTitle.
 * The lookup fails with an exception naming that field if the view is absent or not a TextView.
 * unbind nulls the field once and throws on any later call.
 */
package prireza.hooked.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import prireza.hooked.R;

public class SearchHistoryAdapter$SearchHistoryVH_ViewBinding implements Unbinder {
  public SearchHistoryAdapter.SearchHistoryVH target;
  
  @UiThread
  public SearchHistoryAdapter$SearchHistoryVH_ViewBinding(SearchHistoryAdapter.SearchHistoryVH target, View source) {
    this.target = target;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }
  
  @Override
  @CallSuper
  public void unbind() {
    SearchHistoryAdapter.SearchHistoryVH searchHistoryVH = this.target;
    if (searchHistoryVH != null) {
      this.target = null;
      searchHistoryVH.tvTitle = null;
      return;
    } 
    throw new IllegalStateException("Bindings already cleared.");
  }
}
