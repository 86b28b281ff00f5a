package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Arrays;

import app.position.CapitalFragment;
import app.position.OrderQueryFragment;
import app.position.PositionFragment;
import app.position.TradeHistoryFragment;
import app.position.WorkingOrderFragment;

/**
 * The account pages, in the order of the titles 持仓 / 挂单 / 委托 / 成交 / 资金: positions, working
 * orders, all orders, trades and funds.
 */
public class OrderPagerAdapter extends TabPagerAdapter {

    public OrderPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm, titles, Arrays.<Fragment>asList(PositionFragment.newInstance(0), WorkingOrderFragment.newInstance(1),
                OrderQueryFragment.newInstance(2), TradeHistoryFragment.newInstance(3), CapitalFragment.newInstance(4)));
    }
}
