package prireza.hooked.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages and titles are kept in two parallel lists. Every add appends to both, so one index gives a
 * fragment and its title.
 */
public class TitledFragmentPagerAdapter extends FragmentStatePagerAdapter {
    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();

    public TitledFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // Number of pages
    @Override
    public int getCount() {
        return fragments.size();
    }

    // Fragment shown at the given position
    @Override
    public Fragment getItem(int position) {
        // Throws IndexOutOfBoundsException for a position that was never added.
        return fragments.get(position);
    }

    public void addFragment(Fragment frag) {
        fragments.add(frag);
        // Without a title, the fragment's simple class name is used.
        titles.add(frag.getClass().getSimpleName());
    }

    public void addFragmentWithTitle(Fragment frag, String title) {
        fragments.add(frag);
        titles.add(title);
    }

    // Title of the page at the given position
    @Override
    public String getPageTitle(int position) {
        return titles.get(position);
    }

    // Always reports the item position as changed so pages are recreated
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
