/*
 * Stand-in for the page holder base of the banner library com.zhpan.bannerview, which no registry
 * here serves. Only the members the app uses.
 */
package banner;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds one banner page's views and fills them with one item.
 */
public abstract class BaseBannerHolder<T> extends RecyclerView.ViewHolder {

    public BaseBannerHolder(@NonNull View itemView) {
        super(itemView);
    }

    /** The view with this id in the page, or null. */
    public View findView(int id) {
        return itemView.findViewById(id);
    }

    /** Fills the page with data, the item at position of pageSize items. */
    public abstract void bindData(T data, int position, int pageSize);
}
