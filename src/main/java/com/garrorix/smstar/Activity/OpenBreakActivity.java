/*
 * Shows the open_brrak layout; both setup hooks are empty, so no views are wired and no data is
 * loaded.
 */
package com.garrorix.smstar.Activity;

import com.dalhwkhw.moni.R;

public class OpenBreakActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.open_brrak;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }
}
