package com.garrorix.smstar.Activity;

import com.dalhwkhw.moni.R;

/**
 * The main screen that the start and the login open.
 */
public class SlindingActivity_new extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
    }
}
