/*
 * Fills a LeadVH holder from its row: it finds the required tv_lead text view and resolves the
 * light text color and the lead dark color from the row's context. The holder's constructor picks
 * between the two colors right after this runs, so both must be set here first.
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

public class StoryContentAdapter$LeadVH_ViewBinding implements Unbinder {
  public StoryContentAdapter.LeadVH target;

  @UiThread
  public StoryContentAdapter$LeadVH_ViewBinding(StoryContentAdapter.LeadVH target, View source) {
    this.target = target;

    target.tv_lead = Utils.findRequiredViewAsType(source, R.id.tv_lead, "field 'tv_lead'", TextView.class);
    Context context = source.getContext();
    target.light = ContextCompat.getColor(context, R.color.color_text_light);
    target.dark = ContextCompat.getColor(context, R.color.color_text_dark_lead);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryContentAdapter.LeadVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_lead = null;
  }
}
