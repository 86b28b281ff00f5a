// Stand-in for MPAndroidChart (not served by any registry): only what this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;

import java.util.List;

/**
 * Filled dots. A bubble's size is in x units, or relative to the biggest size when normalized.
 */
public class BubbleDataSet extends DataSet<BubbleEntry> implements IBubbleDataSet {

    private boolean mNormalizeSize = true;
    private float mMaxSize;

    public BubbleDataSet(List<BubbleEntry> values, String label) {
        super(values, label);
    }

    @Override
    public void calcMinMax() {
        super.calcMinMax();
        mMaxSize = 0f;
        for (BubbleEntry e : getValues()) {
            if (e != null) {
                mMaxSize = Math.max(mMaxSize, e.getSize());
            }
        }
    }

    public void setNormalizeSizeEnabled(boolean normalizeSize) {
        mNormalizeSize = normalizeSize;
    }

    public boolean isNormalizeSizeEnabled() {
        return mNormalizeSize;
    }

    public float getMaxSize() {
        return mMaxSize;
    }
}
