package app.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Arrays;

import app.position.StopLossFragment;
import app.position.StopOrderFragment;

import com.garrorix.smstar.Bean.AgreementInfoBean;

/**
 * The two tabs of the stop-profit/stop-loss screen of one position: page 0 stop-profit
 * (StopOrderFragment), page 1 stop-loss (StopLossFragment). Each page gets the position as its
 * "total" argument.
 */
public class TabPagerAdapter2 extends TabPagerAdapter {

    public TabPagerAdapter2(FragmentManager fm, String[] titles, AgreementInfoBean agreementInfo) {
        super(fm, titles, Arrays.asList(forPosition(new StopOrderFragment(), agreementInfo), forPosition(new StopLossFragment(), agreementInfo)));
    }

    /** The page with the position as its "total" argument. */
    public static Fragment forPosition(Fragment page, AgreementInfoBean agreementInfo) {
        Bundle args = new Bundle();
        args.putSerializable("total", agreementInfo);
        page.setArguments(args);
        return page;
    }
}
