package com.garrorix.smstar.Weight;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

/**
 * Sets up the contract screen's pager: every page stays created while the screen lives, so
 * switching between quotes, minute chart, K-line and order board does not reload a page.
 */
public class ViewPagerHelper {

    public ViewPagerHelper(Context context) {
    }

    /** Call after the adapter is set. */
    public void attach(ViewPager viewPager) {
        if (viewPager.getAdapter() != null) {
            viewPager.setOffscreenPageLimit(Math.max(1, viewPager.getAdapter().getCount() - 1));
        }
    }
}
