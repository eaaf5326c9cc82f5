/*
 * Fills a TextVH holder from its chat-bubble row: the bubble layout, name, message and
 * typing-indicator text views are found by id, and the bg_item_person drawable is loaded from the
 * row's context. The holder later mutates and recolors that drawable for each speaker. unbind
 * nulls the four views; the drawable field keeps its value.
 */
package prireza.hooked.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import prireza.hooked.R;

public class StoryContentAdapter$TextVH_ViewBinding implements Unbinder {
  public StoryContentAdapter.TextVH target;

  @UiThread
  public StoryContentAdapter$TextVH_ViewBinding(StoryContentAdapter.TextVH target, View source) {
    this.target = target;

    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.parentLayout, "field 'parentLayout'", LinearLayout.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    target.tv_typing = Utils.findRequiredViewAsType(source, R.id.tv_typing, "field 'tv_typing'", TextView.class);
    // Loaded separately for each holder, so each row gets its own drawable instance to recolor.
    target.bg_item_person = ContextCompat.getDrawable(source.getContext(), R.drawable.bg_item_person);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryContentAdapter.TextVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parentLayout = null;
    target.tv_name = null;
    target.tv_content = null;
    target.tv_typing = null;
  }
}
