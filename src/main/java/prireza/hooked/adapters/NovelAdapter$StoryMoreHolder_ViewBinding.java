/*
 * Binds a story cell holder to four views of its layout by id: the name label, the read-count
 * label, the cover image and the root layout. Unbind releases all four.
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

public class NovelAdapter$StoryMoreHolder_ViewBinding implements Unbinder {
    private NovelAdapter.StoryMoreHolder target;

    @UiThread
    public NovelAdapter$StoryMoreHolder_ViewBinding(NovelAdapter.StoryMoreHolder target, View source) {
        this.target = target;
        // Field names differ from the view ids here: tv_name feeds tv_name_story and tv_view feeds
        // tv_read_count. The quoted field name is what the lookup's error reports.
        target.tv_name_story = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name_story'", TextView.class);
        target.tv_read_count = Utils.findRequiredViewAsType(source, R.id.tv_view, "field 'tv_read_count'", TextView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.img_story, "field 'imageView'", ImageView.class);
        target.layoutRoot = Utils.findRequiredViewAsType(source, R.id.layout_root, "field 'layoutRoot'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NovelAdapter.StoryMoreHolder target = this.target;
        // Unbinding twice throws, since the target is already null by then.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tv_name_story = null;
        target.tv_read_count = null;
        target.imageView = null;
        target.layoutRoot = null;
    }
}
