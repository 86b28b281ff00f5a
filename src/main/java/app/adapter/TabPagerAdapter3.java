package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Arrays;

import app.position.StopSurplusFragment;
import app.position.StopSurplusLossFragment;

/**
 * The two tabs of the stop-profit/stop-loss records: page 0 the orders not triggered yet
 * (StopSurplusLossFragment), page 1 the triggered ones (StopSurplusFragment).
 */
public class TabPagerAdapter3 extends TabPagerAdapter {

    public TabPagerAdapter3(FragmentManager fm, String[] titles) {
        super(fm, titles, Arrays.<Fragment>asList(StopSurplusLossFragment.newInstance(0), StopSurplusFragment.newInstance(1)));
    }
}
