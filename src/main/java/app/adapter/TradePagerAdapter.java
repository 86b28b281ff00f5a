package app.adapter;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the order board (positions, pending orders, orders, trades, trend), one per tab view;
 * a page's title is its tab's text.
 */
public class TradePagerAdapter extends FragmentPagerAdapter {

    private final List<TextView> tabs;
    private final List<Fragment> fragments;

    public TradePagerAdapter(FragmentManager fm, List<TextView> tabs, List<Fragment> fragments) {
        super(fm);
        this.tabs = tabs;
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
        return tabs != null && position < tabs.size() ? tabs.get(position).getText() : "";
    }
}
