/*
 * Connects the search screen's eight view fields to their views by id when constructed, and clears
 * them all again in unbind. The single-argument constructor looks the views up under the activity
 * window's decor view. A required id that is missing or of the wrong type fails at binding time,
 * not when the field is first used.
 */
package prireza.hooked.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import prireza.hooked.R;

public class SearchActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a second unbind is detected.
     */
    public SearchActivity target;

    @UiThread
    public SearchActivity_ViewBinding(SearchActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SearchActivity_ViewBinding(SearchActivity target, View source) {
        this.target = target;

        target.rvHistory = Utils.findRequiredViewAsType(source, R.id.rv_search_history, "field 'rvHistory'", RecyclerView.class);
        target.layoutParent = Utils.findRequiredViewAsType(source, R.id.layout_parent, "field 'layoutParent'", ConstraintLayout.class);
        target.rvTop = Utils.findRequiredViewAsType(source, R.id.rv_top_search, "field 'rvTop'", RecyclerView.class);
        target.tvHistory = Utils.findRequiredViewAsType(source, R.id.tv_history, "field 'tvHistory'", TextView.class);
        target.tvTop = Utils.findRequiredViewAsType(source, R.id.tv_top_search, "field 'tvTop'", TextView.class);
        target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
        target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'edtSearch'", EditText.class);
        target.ivClear = Utils.findRequiredViewAsType(source, R.id.iv_clear, "field 'ivClear'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchActivity target = this.target;
        // A second call fails here instead of quietly clearing fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing each field drops the activity's references to its views.
        target.rvHistory = null;
        target.layoutParent = null;
        target.rvTop = null;
        target.tvHistory = null;
        target.tvTop = null;
        target.tvCancel = null;
        target.edtSearch = null;
        target.ivClear = null;
    }
}
