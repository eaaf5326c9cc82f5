/*
 * ViewPager adapter that turns a list of named topics into tabs. Each page is a StoriesFragment
 * created from the topic's id, and createTabView builds a custom tab label from the topic's name.
 */
package prireza.hooked.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import models.NamedItem;

import prireza.hooked.R;
import prireza.hooked.fragments.StoriesFragment;

public class StoriesPagerAdapter extends FragmentStatePagerAdapter {

    public List<NamedItem> tabs;


    public StoriesPagerAdapter(FragmentManager fm, List<NamedItem> topics) {
        super(fm);
        tabs = topics;
    }

    @Override
    public int getCount() {
        // A null topic list gives zero pages instead of failing.
        return tabs == null ? 0 : tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        return StoriesFragment.newInstance(tabs.get(position).getId());
    }

    public View createTabView(int position, Context context, Boolean isCurrentPage) {
        // The view is inflated with no parent, so the caller must attach it. isCurrentPage is
        // unboxed and must be non-null; it chooses the selected or unselected tab background.
        View view = LayoutInflater.from(context).inflate(R.layout.item_custom_tab_item, null);
        TextView tvTabName = view.findViewById(R.id.tv_tab_name);
        tvTabName.setText(tabs.get(position).getName());
        if (isCurrentPage)
            tvTabName.setBackgroundResource(R.drawable.bg_tab_select);
        else
            tvTabName.setBackgroundResource(R.drawable.bg_tab_un_select);

        return view;
    }
}
