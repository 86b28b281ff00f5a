/*
 * Serves a pager from a fragment list and title array that the caller builds. The page count
 * follows the fragments alone, so the titles may be fewer than the pages, or null.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over fragments the host built, titled by the host's tab titles.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final String[] titles;
    private final List<Fragment> fragments;

    public TabPagerAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With titles {"A"} and two fragments, page 0 is titled "A" and page 1 gets "" instead of
        // an index error.
        return titles != null && position < titles.length ? titles[position] : "";
    }
}
