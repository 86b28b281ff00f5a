package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.position.StopSurplusFragment;
import app.position.StopSurplusLossFragment;

/**
 * The two tabs of the stop-profit/stop-loss records: page 0 the orders not triggered yet
 * (StopSurplusLossFragment), page 1 the triggered ones (StopSurplusFragment).
 */
public class TabPagerAdapter3 extends FragmentPagerAdapter {

    private final String[] titles;

    public TabPagerAdapter3(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return StopSurplusLossFragment.newInstance(position);
        }
        return StopSurplusFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
