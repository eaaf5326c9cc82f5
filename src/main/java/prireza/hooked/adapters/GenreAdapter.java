/*
 * Shows a list of genre names as plain text rows in the item_genre layout. bindItem reads the
 * string at a position, and GenreVH.bindGenre puts it into tvName. Rows have no click handling.
 */
package prireza.hooked.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import prireza.hooked.R;

public class GenreAdapter extends BaseListAdapter<String, GenreAdapter.GenreVH> {


    public GenreAdapter(List<String> items) {
        super(items);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_genre;
    }

    @Override
    public void bindItem(GenreVH holder, int position) {
        holder.bindGenre(getItem(position));
    }

    @Override
    public GenreVH createViewHolder(View v) {
        return new GenreVH(v);
    }

    public class GenreVH extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_name)
        TextView tvName;

        public GenreVH(View v) {
            super(v);
            // Fills tvName through the matching binding class, before bindGenre can use it.
            ButterKnife.bind(this, v);
        }

        public void bindGenre(String name) {

            tvName.setText(name);

        }

    }
}
