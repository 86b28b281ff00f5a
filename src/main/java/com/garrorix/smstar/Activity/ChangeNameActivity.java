/*
 * Shows the change_name layout and sets up no views, listeners or data.
 */
package com.garrorix.smstar.Activity;

import com.dalhwkhw.moni.R;

public class ChangeNameActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.change_name;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
    }
}
