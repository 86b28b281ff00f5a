// Stand-in for MPAndroidChart (not served by any registry): only what this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

import java.util.List;

/**
 * Candle data sets. A candle at x spans x to x + 1, so its middle is x + X_SHIFT; charts that
 * draw candles shift their other data by the same amount to stay aligned. Data that is not drawn
 * (setDrawData(false)) still answers touches and highlights.
 */
public class CandleData extends ChartData<ICandleDataSet> {

    public static final float X_SHIFT = 0.5f;

    private boolean mDrawData = true;

    public CandleData() {
        super();
    }

    public CandleData(ICandleDataSet... dataSets) {
        super(dataSets);
    }

    public CandleData(List<ICandleDataSet> dataSets) {
        super(dataSets);
    }

    public void setDrawData(boolean drawData) {
        mDrawData = drawData;
    }

    public boolean isDrawData() {
        return mDrawData;
    }
}
