package com.garrorix.smstar.ViewPage;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The tab pager of the stop-profit/stop-loss screens. ViewPager builds at least the neighbour of
 * the current page whatever limit is asked (these screens ask 0); the tab fragments therefore
 * start their loading only when their tab is shown (BaseFragment2.onLazyLoad).
 */
public class LazyViewPages extends ViewPager {

    public LazyViewPages(Context context) {
        super(context);
    }

    public LazyViewPages(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
