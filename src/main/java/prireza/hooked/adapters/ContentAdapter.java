/*
 * Turns chapter content items into text rows through BaseListAdapter. This class supplies the row
 * layout, creates holders and binds each item, while the list itself is handed to the base class.
 * Each bind picks text colour from the saved background style and hides the divider when the item
 * carries no HTML.
 */
package prireza.hooked.adapters;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import models.ChapterContent;
import preferences.AppPreferences;

import prireza.hooked.R;

public class ContentAdapter extends BaseListAdapter<ChapterContent, ContentAdapter.ContentVH> {
    /**
     * Set from the newest holder's view in createViewHolder and read by every bind, so a holder
     * from this adapter must be created before any bind runs.
     */
    public Context context;

    public ContentAdapter(List<ChapterContent> mDataSet) {
        super(mDataSet);
    }

    public void addItem(ChapterContent value) {
        super.addItem(value);
    }

    @Override
    public void bindItem(ContentVH holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public ContentVH createViewHolder(View itemView) {
        context = itemView.getContext();
        return new ContentVH(itemView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_content;
    }

    public void removeItem(ChapterContent value) {
        super.removeItem(value);
    }

    public class ContentVH extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_content)
        TextView tvContent;
        @BindView(R.id.view_line)
        View viewLine;

        public ContentVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(ChapterContent object) {
            // The preference is read on every bind, so a style change shows on rows as they are
            // rebound; dark is the default when nothing is stored.
            if (AppPreferences.INSTANCE.getString("PREF_STYLE_BACKGROUND", "STYLE_BACKGROUND_DARK").equalsIgnoreCase("STYLE_BACKGROUND_LIGHT")) {
                tvContent.setTextColor(ContextCompat.getColor(context, R.color.color_black));
            } else {
                tvContent.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            }

            String src = object.html;
            // Null or empty HTML replaces the content with a fixed error message and hides the
            // divider line.
            if (src == null || TextUtils.isEmpty(src)) {
                viewLine.setVisibility(View.GONE);
                tvContent.setText("Failed to load data, please try again later!");
            } else {
                viewLine.setVisibility(View.VISIBLE);
                // The first pass unescapes entities, the second one renders the resulting markup
                Spanned span = HtmlCompat.fromHtml(object.getHtml(), 0);
                // The final toString drops all spans, so the row shows plain text without bold,
                // links or other formatting.
                tvContent.setText(HtmlCompat.fromHtml(span.toString(), 0).toString());
            }
        }
    }
}
