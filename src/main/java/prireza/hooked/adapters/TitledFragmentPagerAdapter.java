package prireza.hooked.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.s_2;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages and titles are kept in two parallel lists. Every add appends to both, so one index gives a
 * fragment and its title.
 */
public class TitledFragmentPagerAdapter extends s_2 {
    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();

    public TitledFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // Number of pages
    @Override
    public int e() {
        return fragments.size();
    }

    // Fragment shown at the given position
    @Override
    public Fragment v(int position) {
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
    public String g(int position) {
        return titles.get(position);
    }

    // Always reports the item position as changed so pages are recreated
    @Override
    public int f(@NonNull Object object) {
        return -2;
    }
}
