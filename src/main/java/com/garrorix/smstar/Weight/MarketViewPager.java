package com.garrorix.smstar.Weight;

import android.content.Context;
import android.util.AttributeSet;

import com.garrorix.smstar.Units.CustomViewPager;

/**
 * The page strip of the contract screen (quote board, minute chart, K-line, order board);
 * setSlide switches finger swiping between pages on or off.
 */
public class MarketViewPager extends CustomViewPager {

    public MarketViewPager(Context context) {
        super(context);
    }

    public MarketViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlide(boolean slide) {
        setScanScroll(slide);
    }
}
