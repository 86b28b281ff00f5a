// Stand-in for MPAndroidChart (not served by any registry): only what this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Paint;

import java.util.List;

/**
 * Bars from zero to each entry's y. Once a rising, falling or neutral colour is set, each bar is
 * coloured by the entry's direction (BarEntry.getDirection) in that colour and paint style;
 * otherwise by the data set's colours.
 */
public class BarDataSet extends DataSet<BarEntry> {

    static final int COLOR_NONE = 0x00112233;

    private int mHighLightAlpha = 120;
    private int mIncreasingColor = COLOR_NONE;
    private int mDecreasingColor = COLOR_NONE;
    private int mNeutralColor = COLOR_NONE;
    private Paint.Style mIncreasingPaintStyle = Paint.Style.FILL;
    private Paint.Style mDecreasingPaintStyle = Paint.Style.FILL;

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    public void setHighLightAlpha(int alpha) {
        mHighLightAlpha = alpha;
    }

    public int getHighLightAlpha() {
        return mHighLightAlpha;
    }

    public void setIncreasingColor(int color) {
        mIncreasingColor = color;
    }

    public void setDecreasingColor(int color) {
        mDecreasingColor = color;
    }

    public void setNeutralColor(int color) {
        mNeutralColor = color;
    }

    public void setIncreasingPaintStyle(Paint.Style style) {
        mIncreasingPaintStyle = style;
    }

    public void setDecreasingPaintStyle(Paint.Style style) {
        mDecreasingPaintStyle = style;
    }

    /** True when bars are coloured by direction. */
    public boolean isDirectionColored() {
        return mIncreasingColor != COLOR_NONE || mDecreasingColor != COLOR_NONE || mNeutralColor != COLOR_NONE;
    }

    /** The colour for a direction (1, -1, 0); the data set's colour where none was set. */
    public int getDirectionColor(int direction, int index) {
        int color = direction > 0 ? mIncreasingColor : (direction < 0 ? mDecreasingColor : mNeutralColor);
        return color == COLOR_NONE ? getColor(index) : color;
    }

    public Paint.Style getDirectionPaintStyle(int direction) {
        return direction > 0 ? mIncreasingPaintStyle : (direction < 0 ? mDecreasingPaintStyle : Paint.Style.FILL);
    }
}
