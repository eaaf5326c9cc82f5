/*
 * Binds the section title holder's single text field to tv_title in its row and nulls it on
 * unbind. The guard in unbind turns a repeated release into an exception instead of a silent
 * no-op.
 */
package prireza.hooked.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import prireza.hooked.R;

public class ChatStoriesAdapter$TitleHolder_ViewBinding implements Unbinder {
  public ChatStoriesAdapter.TitleHolder target;

  @UiThread
  public ChatStoriesAdapter$TitleHolder_ViewBinding(ChatStoriesAdapter.TitleHolder target,
      View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatStoriesAdapter.TitleHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}
