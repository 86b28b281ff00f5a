/*
 * Shows the fastregister layout; initData binds it with ButterKnife and initViews does nothing.
 */
package com.garrorix.smstar.Activity;

import butterknife.ButterKnife;

import com.dalhwkhw.moni.R;

public class FastRegister extends BaseActivity {


    @Override
    public int getLayoutId() {
        return R.layout.fastregister;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        ButterKnife.bind(this);
    }

}
