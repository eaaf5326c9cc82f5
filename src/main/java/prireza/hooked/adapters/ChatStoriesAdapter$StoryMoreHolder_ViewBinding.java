/*
 * Wires a story tile holder's name, read count, cover image and root layout to views in its row,
 * then drops them on unbind. Field names and ids differ: the name text comes from tv_name and the
 * read count from tv_view, so renaming either id means changing the lookup here.
 */
package prireza.hooked.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import prireza.hooked.R;

public class ChatStoriesAdapter$StoryMoreHolder_ViewBinding implements Unbinder {
  public ChatStoriesAdapter.StoryMoreHolder target;

  @UiThread
  public ChatStoriesAdapter$StoryMoreHolder_ViewBinding(ChatStoriesAdapter.StoryMoreHolder target,
      View source) {
    this.target = target;

    target.tv_name_story = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name_story'", TextView.class);
    target.tv_read_count = Utils.findRequiredViewAsType(source, R.id.tv_view, "field 'tv_read_count'", TextView.class);
    // The type is checked too, so img_story must be an ImageView and layout_root a LinearLayout.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.img_story, "field 'imageView'", ImageView.class);
    target.layoutRoot = Utils.findRequiredViewAsType(source, R.id.layout_root, "field 'layoutRoot'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatStoriesAdapter.StoryMoreHolder target = this.target;
    // Unbind can run once; the second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_name_story = null;
    target.tv_read_count = null;
    target.imageView = null;
    target.layoutRoot = null;
  }
}
