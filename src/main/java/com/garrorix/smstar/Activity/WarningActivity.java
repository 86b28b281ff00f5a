/*
 * Screen that shows only the warning layout, with no view setup or data loading.
 */
package com.garrorix.smstar.Activity;

import com.dalhwkhw.moni.R;

public class WarningActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.warnlayout;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }
}
