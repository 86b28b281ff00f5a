package com.garrorix.smstar.Units;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroller that moves a partner scroller with it, so a table's title row and its
 * content scroll together (each is set as the other's partner).
 */
public class MySyncHorizontalScrollView extends HorizontalScrollView {

    private MySyncHorizontalScrollView mSyncView;

    public MySyncHorizontalScrollView(Context context) {
        super(context);
    }

    public MySyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySyncHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setmSyncView(MySyncHorizontalScrollView syncView) {
        this.mSyncView = syncView;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mSyncView != null && mSyncView.getScrollX() != l) {
            mSyncView.scrollTo(l, t);
        }
    }
}
