/*
 * Shows contract information passed in the "rspContracts" extra in a pager with sliding tabs.
 * initData finds the tab layout, pager and back button. initViews then reads tab titles from the
 * tab_opencompany array, builds two fragments from the list and calls setupPager, which needs the
 * views found in initData. The pager's pages come from a ContractPagerAdapter built from the
 * titles and the contract list.
 */
package com.garrorix.smstar.Activity;

import api.TradeApi;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dalhwkhw.moni.R;
import com.flyco.tablayout.SlidingTabLayout;

import app.adapter.ContractPagerAdapter;

import app.position.BaseFragment3;
import app.position.InstrumentFragment;
import app.position.TestInstrumentFragment;

import java.util.ArrayList;

import marketfront.api.Models.RspInsInfoOuterClass.RspInsInfo;

public class OpenComPanyActivity extends BaseActivity implements View.OnClickListener{
    private SlidingTabLayout tab_layout;
    private ImageView back;
    private ViewPager viewpage;
    private String[] mTitles;
    private BaseFragment3[] fragments;
    private TradeApi service;
    private ArrayList<RspInsInfo> rspContracts;
    private ContractPagerAdapter adapter;


    @Override
    public int getLayoutId() {
        return R.layout.opencompany;
    }

    @Override
    protected void initViews() {
        UseDeviceSizeApplication mApp = (UseDeviceSizeApplication)getApplication();
        service = mApp.getTradeApi();

        mTitles = getResources().getStringArray(R.array.tab_opencompany);
        // Null when the extra is absent; the same list goes to both fragments and to the adapter.
        rspContracts = (ArrayList<RspInsInfo>) getIntent().getSerializableExtra("rspContracts");
        fragments = new BaseFragment3[]{
                InstrumentFragment.newInstance(0,rspContracts),
                TestInstrumentFragment.newInstance(1,rspContracts)
        };
        setupPager();

    }

    private void setupPager() {
        adapter = new ContractPagerAdapter(getSupportFragmentManager(),mTitles,rspContracts);
        viewpage.setAdapter(adapter);
        // ViewPager raises any limit below 1 to 1, so one page on each side of the current one is
        // still kept.
        viewpage.setOffscreenPageLimit(0);
        // The tabs are built from the pager's adapter, so this call has to follow setAdapter.
        tab_layout.setViewPager(viewpage);
    }

    @Override
    protected void initData() {
        tab_layout = findViewById(R.id.tab_layout);
        viewpage = findViewById(R.id.viewpage);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }
}
