/*
 * Connects a reading row holder to its title text and nested RecyclerView, found by id in the row,
 * and disconnects them on unbind. It uses the same two ids as the new-stories row, because the
 * adapter inflates the same list layout for both rows.
 */
package prireza.hooked.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import prireza.hooked.R;

public class ChatStoriesAdapter$ReadingHolder_ViewBinding implements Unbinder {
  public ChatStoriesAdapter.ReadingHolder target;

  @UiThread
  public ChatStoriesAdapter$ReadingHolder_ViewBinding(ChatStoriesAdapter.ReadingHolder target,
      View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rvData = Utils.findRequiredViewAsType(source, R.id.rv_data, "field 'rvData'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatStoriesAdapter.ReadingHolder target = this.target;
    // Once cleared, target stays null, so unbind is one-shot and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.rvData = null;
  }
}
