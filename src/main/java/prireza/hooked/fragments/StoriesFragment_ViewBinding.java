/*
 * Binds a StoriesFragment's story RecyclerView and ProgressBar from an inflated view, failing fast
 * if either id is missing, and sets both fields back to null on unbind.
 */
package prireza.hooked.fragments;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import prireza.hooked.R;

public class StoriesFragment_ViewBinding implements Unbinder {

    public StoriesFragment target;

    @UiThread
    public StoriesFragment_ViewBinding(StoriesFragment target, View source) {
        this.target = target;

        target.rv_list_stories = Utils.findRequiredViewAsType(source, R.id.rv_list_stories, "field 'rv_list_stories'", RecyclerView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StoriesFragment target = this.target;
        // unbind may run only once per binding; a second call finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rv_list_stories = null;
        target.progressBar = null;
    }
}
