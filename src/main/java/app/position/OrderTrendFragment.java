/*
 * Holds two child pages in a CustomViewPager, with OrderMinuteFragment at index 0 and
 * OrderKLineFragment at index 1, both built for the same contract. Callers outside reach both
 * children through dispatchTradeData and updateContract, and togglePage switches the visible page.
 * getPeriodUnit turns the K-line page's period key into a short unit label.
 */
package app.position;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalhwkhw.moni.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Units.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;

public class OrderTrendFragment extends BaseFragment3{
    public OrderTrendFragment () {

    }

    @SuppressLint("ValidFragment")
    public OrderTrendFragment (RspMarketContractOuterClass.RspMarketContract contract) {
        this.contract = contract;
    }

    private OrderMinuteFragment trendFragment; //分时 Fragment
    private OrderKLineFragment klineFragment; //K 线 Fragment
    private List<Fragment> pages;
    private FragmentPagerAdapter pagerAdapter;
    @ViewInject(R.id.viewpager_trend) private CustomViewPager viewPager;
    private Context context;
    private RspMarketContractOuterClass.RspMarketContract contract;

    @Override
    public void onPrepare() {
        pages = new ArrayList<>();
        trendFragment = null;
        klineFragment = null;
        // Reuses children that the child FragmentManager already holds, for example after the
        // activity is recreated, so the pager does not end up with a second copy of each page.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof OrderMinuteFragment) {
                trendFragment = (OrderMinuteFragment) child;
            } else if (child instanceof OrderKLineFragment) {
                klineFragment = (OrderKLineFragment) child;
            }
        }
        if (trendFragment == null) {
            trendFragment = new OrderMinuteFragment(contract);
        }
        if (klineFragment == null) {
            klineFragment = new OrderKLineFragment(contract);
        }
        // This order fixes the page indexes that togglePage relies on: 0 is the minute page and 1
        // is the K-line page.
        pages.add(trendFragment);
        pages.add(klineFragment);
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return pages == null ? 0 : pages.size();
            }

            @Override
            public Fragment getItem(int position) {
                return pages == null ? null : pages.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // With two pages, a limit of 2 keeps both children created while the other one is showing.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setScanScroll(false);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void initViews () {
        context = getContext();
    }

    @Override
    protected void loadData () {

    }

    @Override
    public View createView (LayoutInflater inflater) {
        View      view         = inflater.inflate(R.layout.order_trend_fragment_layout, null);
        ViewUtils.inject(this, view);
        return view;
    }

    /**
     * Each child is skipped while it is null, that is, before onPrepare has run.
     */
    public void dispatchTradeData(List<SendMarketResposeOuterClass.SendMarketRespose> trades) {
        if (klineFragment != null) {
            klineFragment.applyTradeData(trades);
        }
        if (trendFragment != null) {
            trendFragment.pushHistory(trades);
        }
    }

    public void updateContract(RspMarketContractOuterClass.RspMarketContract contract) {
        this.contract = contract;
        // Call this only after onPrepare has created both children. The K-line child then reloads
        // from the activity's contract.
        klineFragment.updateContract(contract, -1);
        trendFragment.updateContract(contract, -1);
    }

    public void togglePage() {
        int index = viewPager.getCurrentItem();
        // With two pages, this flips between index 0 and index 1.
        if (index == 0) {
            index = 1;
        } else {
            index = 0;
        }
        viewPager.setCurrentItem(index);
    }

    public String getPeriodUnit() {
        // Requires the K-line child. Only the first matching unit is replaced, checked in the
        // order seconds, minutes, hours. For example, "5分钟" becomes "5m" and "1小时" becomes "1h",
        // while a key with none of these units comes back unchanged.
        String content = klineFragment.getPeriod().getKey();
        String name = content;
        if (content.contains("秒钟")) { // 秒钟 换为 s
            name = name.replace("秒钟", "s");
        } else if (content.contains("分钟")) { // "m"
            name = name.replace("分钟", "m");
        } else if (content.contains(("小时"))) { // 小时 换为 h
            name = name.replace("小时", "h");
        }
        return name;
    }

    public RspMarketContractOuterClass.RspMarketContract getContract() {
        return contract;
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
    }

    @Override
    public void onResume () {
        super.onResume();
    }
}
