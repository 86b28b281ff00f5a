// Stand-in for MPAndroidChart (not served by any registry): only what this app calls.
package com.github.mikephil.charting.data;

/**
 * One bar. A bar built with open and close (e.g. the volume of a candle) takes its rising or
 * falling colour from them; otherwise from the sign of y.
 */
public class BarEntry extends Entry {

    private float mOpen = Float.NaN;
    private float mClose = Float.NaN;

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
    }

    public BarEntry(float x, float y, float open, float close) {
        super(x, y);
        this.mOpen = open;
        this.mClose = close;
    }

    /** 1 rising, -1 falling, 0 neither. */
    public int getDirection() {
        if (!Float.isNaN(mOpen) && !Float.isNaN(mClose)) {
            return mClose > mOpen ? 1 : (mClose < mOpen ? -1 : 0);
        }
        return getY() > 0f ? 1 : (getY() < 0f ? -1 : 0);
    }
}
