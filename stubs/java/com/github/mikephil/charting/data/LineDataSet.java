// Stand-in for MPAndroidChart (not served by any registry): only what this app calls.
package com.github.mikephil.charting.data;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * A line through the entries, optionally dashed and with circles at the points. With custom
 * colours each segment takes the colour of its end entry when that entry's data is an Integer.
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    private float mLineWidth = Utils.convertDpToPixel(2.5f);
    private boolean mDrawCircles = true;
    private final float mCircleRadius = Utils.convertDpToPixel(4f);
    private DashPathEffect mDashPathEffect;
    private boolean mCustomLineColor;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    /** In dp, between 0.2 and 10. */
    public void setLineWidth(float width) {
        mLineWidth = Utils.convertDpToPixel(Math.max(0.2f, Math.min(10f, width)));
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public float getCircleRadius() {
        return mCircleRadius;
    }

    /** Dash and gap lengths in pixels. */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getDashPathEffect() {
        return mDashPathEffect;
    }

    public void setCustomLineColor(boolean customLineColor) {
        mCustomLineColor = customLineColor;
    }

    public boolean isCustomLineColor() {
        return mCustomLineColor;
    }
}
