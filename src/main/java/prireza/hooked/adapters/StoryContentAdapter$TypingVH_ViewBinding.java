/*
 * Fills a TypingVH holder from its row with the required speaker-name and typing text views, and
 * resolves the light and dark text colors from the row's context. The holder's constructor reads
 * backgroundStyle to pick one of those colors for the typing text, so they must be resolved here
 * before it does. unbind nulls only the two views.
 */
package prireza.hooked.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import prireza.hooked.R;

public class StoryContentAdapter$TypingVH_ViewBinding implements Unbinder {
  public StoryContentAdapter.TypingVH target;

  @UiThread
  public StoryContentAdapter$TypingVH_ViewBinding(StoryContentAdapter.TypingVH target, View source) {
    this.target = target;

    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_typing = Utils.findRequiredViewAsType(source, R.id.tv_typing, "field 'tv_typing'", TextView.class);
    Context context = source.getContext();
    target.light = ContextCompat.getColor(context, R.color.color_text_light);
    target.dark = ContextCompat.getColor(context, R.color.color_text_dark);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryContentAdapter.TypingVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_name = null;
    target.tv_typing = null;
  }
}
