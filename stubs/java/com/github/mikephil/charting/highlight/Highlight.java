// Stand-in for MPAndroidChart (not served by any registry): only what this app calls.
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.components.YAxis;

/**
 * A highlighted value: its x and y, the data object (dataIndex, -1 = any)
 * and data set it belongs to, and where the touch that made it happened (touchX/touchY in the
 * chart, rawX/rawY on the screen).
 */
public class Highlight {

    private float mX = Float.NaN;
    private float mY = Float.NaN;
    private int mDataIndex = -1;
    private int mDataSetIndex;
    private int mStackIndex = -1;
    private YAxis.AxisDependency axis;
    private float mDrawX;
    private float mDrawY;
    private float mTouchX;
    private float mTouchY;
    private float mRawX;
    private float mRawY;

    public Highlight(float x, float y, int dataSetIndex, int stackIndex) {
        this.mX = x;
        this.mY = y;
        this.mDataSetIndex = dataSetIndex;
        this.mStackIndex = stackIndex;
    }

    public Highlight(float x, float y, int dataSetIndex, YAxis.AxisDependency axis) {
        this.mX = x;
        this.mY = y;
        this.mDataSetIndex = dataSetIndex;
        this.axis = axis;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public int getDataIndex() {
        return mDataIndex;
    }

    public void setDataIndex(int dataIndex) {
        this.mDataIndex = dataIndex;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }

    public YAxis.AxisDependency getAxis() {
        return axis;
    }

    /** The pixel position the highlight was last drawn at. */
    public void setDraw(float x, float y) {
        this.mDrawX = x;
        this.mDrawY = y;
    }

    public float getDrawX() {
        return mDrawX;
    }

    public float getDrawY() {
        return mDrawY;
    }

    public float getTouchX() {
        return mTouchX;
    }

    public void setTouchX(float touchX) {
        this.mTouchX = touchX;
    }

    public float getTouchY() {
        return mTouchY;
    }

    public void setTouchY(float touchY) {
        this.mTouchY = touchY;
    }

    public float getRawX() {
        return mRawX;
    }

    public void setRawX(float rawX) {
        this.mRawX = rawX;
    }

    public float getRawY() {
        return mRawY;
    }

    public void setRawY(float rawY) {
        this.mRawY = rawY;
    }

    /** Same value of the same data set (touch positions are not compared). */
    public boolean equalTo(Highlight h) {
        return h != null && this.mDataSetIndex == h.mDataSetIndex && this.mX == h.mX
                && this.mStackIndex == h.mStackIndex && this.mDataIndex == h.mDataIndex;
    }

    @Override
    public String toString() {
        return "Highlight, x: " + mX + ", y: " + mY + ", dataSetIndex: " + mDataSetIndex + ", stackIndex (only stacked barentry): " + mStackIndex;
    }
}
