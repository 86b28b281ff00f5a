/*
 * Shows the remindseting layout only; both setup hooks are empty, so no view gets behavior here.
 */
package com.garrorix.smstar.Activity;

import com.dalhwkhw.moni.R;

public class RemindSettingActivity extends BaseActivity{

    @Override
    public int getLayoutId() {
        return R.layout.remindseting;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }
}
