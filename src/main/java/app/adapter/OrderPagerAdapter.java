package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.position.CapitalFragment;
import app.position.OrderQueryFragment;
import app.position.PositionFragment;
import app.position.TradeHistoryFragment;
import app.position.WorkingOrderFragment;

/**
 * The account pages, in the order of the titles 持仓 / 挂单 / 委托 / 成交 / 资金: positions, working
 * orders, all orders, trades and funds.
 */
public class OrderPagerAdapter extends FragmentPagerAdapter {

    private final String[] titles;

    public OrderPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return PositionFragment.newInstance(position);
            case 1:
                return WorkingOrderFragment.newInstance(position);
            case 2:
                return OrderQueryFragment.newInstance(position);
            case 3:
                return TradeHistoryFragment.newInstance(position);
            default:
                return CapitalFragment.newInstance(position);
        }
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
