package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.position.InstrumentFragment;
import app.position.TestInstrumentFragment;

import java.util.ArrayList;

import marketfront.api.Models.RspInsInfoOuterClass.RspInsInfo;

/**
 * Two pages over one institution list: page 0 the real institutions, page 1 the test ones. Both
 * fragments get the whole list and keep only their kind (RspInsInfo.getIsTestIns()).
 */
public class ContractPagerAdapter extends FragmentPagerAdapter {

    private final String[] titles;
    private final ArrayList<RspInsInfo> institutions;

    public ContractPagerAdapter(FragmentManager fm, String[] titles, ArrayList<RspInsInfo> institutions) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titles = titles;
        this.institutions = institutions;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return InstrumentFragment.newInstance(0, institutions);
        }
        return TestInstrumentFragment.newInstance(1, institutions);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (titles == null || position >= titles.length) {
            return "";
        }
        return titles[position];
    }
}
