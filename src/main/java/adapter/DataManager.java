package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Arrays;

import app.adapter.TabPagerAdapter;
import app.adapter.TabPagerAdapter2;
import app.position.CheckSplitFragment;
import app.position.StopSplitFragment;

import com.garrorix.smstar.Bean.AgreementInfoBean;

/**
 * The two tabs of the split stop-profit/stop-loss screen of one position: page 0 stop-profit
 * (CheckSplitFragment), page 1 stop-loss (StopSplitFragment). Each page gets the position as its
 * "total" argument.
 */
public class DataManager extends TabPagerAdapter {

    public DataManager(FragmentManager fm, String[] titles, AgreementInfoBean agreementInfo) {
        super(fm, titles, Arrays.asList(TabPagerAdapter2.forPosition(new CheckSplitFragment(), agreementInfo),
                TabPagerAdapter2.forPosition(new StopSplitFragment(), agreementInfo)));
    }
}
