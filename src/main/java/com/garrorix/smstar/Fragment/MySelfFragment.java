/*
 * Activity that shows order-related pages in a ViewPager under a sliding tab strip, with a back
 * button that finishes it. initData looks up the tab layout, pager and back button, and initViews
 * loads the tab titles and attaches the adapter. initViewPager uses viewPager and tabLayout, which
 * are assigned only in initData, so initData has to run before initViews. The pager adapter gets
 * the tab titles from the order_tab string array.
 */
package com.garrorix.smstar.Fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dalhwkhw.moni.R;
import com.flyco.tablayout.SlidingTabLayout;
import com.garrorix.smstar.Activity.BaseActivity;

import app.adapter.OrderPagerAdapter;

import app.position.BaseFragment2;
import app.position.CapitalFragment;
import app.position.OrderQueryFragment;
import app.position.PositionFragment;
import app.position.TradeHistoryFragment;
import app.position.WorkingOrderFragment;

public class MySelfFragment extends BaseActivity implements View.OnClickListener {
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private BaseFragment2[] fragments;
    private String[] titles;
    private ImageView backButton;
    /**
     * setAdapter must come before tabLayout.setViewPager, since the tab strip builds its tabs from
     * the adapter it finds on the pager.
     */
    private void initViewPager() {

        OrderPagerAdapter adapter = new OrderPagerAdapter(getSupportFragmentManager(), titles);
        viewPager.setAdapter(adapter);
        // ViewPager raises any limit below 1 to 1, so one page on each side of the current page is
        // still kept alive.
        viewPager.setOffscreenPageLimit(0);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public int getLayoutId() {
        return R.layout.myselffragment;
    }

    @Override
    protected void initViews() {

        fragments = new BaseFragment2[]{
                new PositionFragment(),
                new WorkingOrderFragment(),
                new OrderQueryFragment(),
                new TradeHistoryFragment(),
                new CapitalFragment()
        };
        // The number of titles sets the tab labels that OrderPagerAdapter receives.
        titles = getResources().getStringArray(R.array.order_tab);
        initViewPager();
    }

    @Override
    protected void initData() {
        tabLayout = (SlidingTabLayout) findViewById(R.id.order_tablayout);
        viewPager = (ViewPager) findViewById(R.id.order_fragment);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back view has a listener registered, in initData.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
