/*
 * Connects an EpisodeVH's four view fields to views inside its item view, and later clears them.
 * The constructor looks up each id under source with Utils.findRequiredViewAsType, which fails on
 * a missing or wrongly typed view and puts the quoted field name in the error. unbind then nulls
 * the same four fields.
 */
package prireza.hooked.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import prireza.hooked.R;

public class EpisodeAdapter$EpisodeVH_ViewBinding implements Unbinder {
  public EpisodeAdapter.EpisodeVH target;

  @UiThread
  public EpisodeAdapter$EpisodeVH_ViewBinding(EpisodeAdapter.EpisodeVH target, View source) {
    this.target = target;

    target.img_controller_episode = Utils.findRequiredViewAsType(source, R.id.img_controller_episode, "field 'img_controller_episode'", ImageView.class);
    target.tv_name_episode = Utils.findRequiredViewAsType(source, R.id.tv_name_episode, "field 'tv_name_episode'", TextView.class);
    target.tv_description_episode = Utils.findRequiredViewAsType(source, R.id.tv_description_episode, "field 'tv_description_episode'", TextView.class);
    target.progressBarEpisode = Utils.findRequiredViewAsType(source, R.id.progressBarEpisode, "field 'progressBarEpisode'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EpisodeAdapter.EpisodeVH target = this.target;
    // A second unbind finds the null target left by the first and throws, so each binding can be
    // cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img_controller_episode = null;
    target.tv_name_episode = null;
    target.tv_description_episode = null;
    target.progressBarEpisode = null;
  }
}
