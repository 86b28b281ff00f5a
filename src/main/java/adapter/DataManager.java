package adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.position.CheckSplitFragment;
import app.position.StopSplitFragment;

import com.garrorix.smstar.Bean.AgreementInfoBean;

/**
 * The two tabs of the split stop-profit/stop-loss screen of one position: page 0 stop-profit
 * (CheckSplitFragment), page 1 stop-loss (StopSplitFragment). Each page gets the position as its
 * "total" argument.
 */
public class DataManager extends FragmentPagerAdapter {

    private final String[] titles;
    private final AgreementInfoBean agreementInfo;

    public DataManager(FragmentManager fm, String[] titles, AgreementInfoBean agreementInfo) {
        super(fm);
        this.titles = titles;
        this.agreementInfo = agreementInfo;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = position == 0 ? new CheckSplitFragment() : new StopSplitFragment();
        Bundle args = new Bundle();
        args.putSerializable("total", agreementInfo);
        fragment.setArguments(args);
        return fragment;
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
