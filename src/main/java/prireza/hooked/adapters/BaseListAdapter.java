/*
 * Generic RecyclerView adapter base that keeps a mutable list of items and pairs each change it
 * makes to that list with the matching RecyclerView notify call. Subclasses supply only a layout
 * id, a view-holder factory and per-position binding. onCreateViewHolder inflates getLayoutResId()
 * into the parent and hands the view to createViewHolder, and onBindViewHolder forwards to
 * bindItem. The list passed in is stored by reference, so changes made to it from outside are not
 * announced to the RecyclerView.
 */
package prireza.hooked.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseListAdapter<T, V extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<V> {

    public List<T> items;

    public BaseListAdapter(final List<T> items) {
        this.items = items;
    }

    public abstract int getLayoutResId();

    public abstract void bindItem(final V holder, final int position);

    public abstract V createViewHolder(final View parentView);

    public void addItem(final T item) {

        // Duplicates, judged by the list's contains (equals), are skipped without any notify call.
        if (!items.contains(item)) {

            items.add(item);

            notifyItemInserted(items.size() - 1);
        }

    }

    public void addItemFirst(final T item) {
        if (!items.contains(item)) {
            items.add(0, item);
            notifyItemInserted(0);
        }
    }

    public void addItems(final List<T> newItems) {
        // Unlike addItem, no duplicate check is made, and an empty list returns before notifying.
        // Example: 5 existing items plus 3 new ones announces 3 insertions starting at position 5.
        if(newItems.size() == 0) return;

        final int oldSize = getItemCount();

        final int newItemsSize = newItems.size();

        items.addAll(newItems);

        notifyItemRangeInserted(oldSize, newItemsSize);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items != null ? items: null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public T getItem(final int index) {
        // An index outside the list makes items.get throw before this check can run; the
        // IllegalArgumentException covers a null list or a null element.
        if (items == null || items.get(index) == null)
            throw new IllegalArgumentException("Item with index " + index +
                    " doesn't exist, dataSet is " + items);

        return items.get(index);
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public boolean isValidPosition(final int position) {
        return position >= 0 && position < getItemCount();
    }

    public void removeItemAt(final int position) {
        // -1 is what indexOf returns in removeItem for an absent item, so removing an unknown item
        // does nothing.
        if (position != -1) {
            items.remove(position);

            notifyItemRemoved(position);
        }
    }

    public void removeItem(final T item) {
        removeItemAt(items.indexOf(item));
    }

    @Override
    public void onBindViewHolder(final V holder, final int position) {
        bindItem(holder, position);
    }

    @Override
    public V onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(getLayoutResId(), parent, false));
    }

    public void replaceItems(final List<T> newItems) {
        // clearItems announces a full change, then addItems announces the new range from position
        // 0.
        clearItems();
        addItems(newItems);
    }

    public void setItems(final List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
