// Stand-in for MPAndroidChart (not served by any registry): only what this app calls.
package com.github.mikephil.charting.components;

/**
 * A vertical axis (left or right). Without limits set by hand its range is the data's plus 10
 * percent above and below. With the value line inside, each label sits just above its grid line
 * (below it when that would leave the content), instead of being centred on it.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private final AxisDependency mAxisDependency;
    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private static final float SPACE_PERCENT = 10f;
    private boolean mValueLineInside = false;
    private boolean mDrawTopBottomGridLine = true;

    public YAxis(AxisDependency position) {
        mAxisDependency = position;
        mYOffset = 0f;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setPosition(YAxisLabelPosition position) {
        mPosition = position;
    }

    public YAxisLabelPosition getLabelPosition() {
        return mPosition;
    }

    public void setValueLineInside(boolean valueLineInside) {
        mValueLineInside = valueLineInside;
    }

    public boolean isValueLineInside() {
        return mValueLineInside;
    }

    /** With false the grid lines of the first and last label are left out. */
    public void setDrawTopBottomGridLine(boolean enabled) {
        mDrawTopBottomGridLine = enabled;
    }

    public boolean isDrawTopBottomGridLine() {
        return mDrawTopBottomGridLine;
    }

    /** True when the labels take room beside the content. */
    public boolean needsOffset() {
        return isEnabled() && isDrawLabelsEnabled() && mPosition == YAxisLabelPosition.OUTSIDE_CHART;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        if (dataMin > dataMax) {
            dataMin = 0f;
            dataMax = 0f;
        }
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        float range = Math.abs(max - min);
        if (range == 0f) {
            max = max + 1f;
            min = min - 1f;
            range = Math.abs(max - min);
        }
        if (!mCustomAxisMin) {
            min = min - range / 100f * SPACE_PERCENT;
        }
        if (!mCustomAxisMax) {
            max = max + range / 100f * SPACE_PERCENT;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - min);
    }
}
