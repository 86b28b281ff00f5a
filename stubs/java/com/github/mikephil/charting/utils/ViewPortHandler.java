// Stand-in for MPAndroidChart (not served by any registry): only what this app calls.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

/**
 * The chart's size, its content rectangle (the chart minus the offsets) and the touch matrix that
 * holds the user's zoom and scroll. The touch matrix works in content coordinates: x from the
 * content's left edge, y from its bottom edge (upwards negative).
 */
public class ViewPortHandler {

    protected final Matrix mMatrixTouch = new Matrix();
    protected final RectF mContentRect = new RectF();
    protected float mChartWidth = 0f;
    protected float mChartHeight = 0f;

    private static final float MIN_SCALE = 1f;
    private float mMaxScaleX = Float.MAX_VALUE;
    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private float mTransX = 0f;
    private float mTransY = 0f;
    private final float[] mValues = new float[9];

    /** Keeps the current offsets and resizes the content rectangle to the new chart size. */
    public void setChartDimens(float width, float height) {
        float left = offsetLeft();
        float top = offsetTop();
        float right = offsetRight();
        float bottom = offsetBottom();
        mChartWidth = width;
        mChartHeight = height;
        restrainViewPort(left, top, right, bottom);
    }

    public boolean hasChartDimens() {
        return mChartHeight > 0 && mChartWidth > 0;
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, mChartWidth - offsetRight, mChartHeight - offsetBottom);
    }

    public float offsetLeft() {
        return mContentRect.left;
    }

    public float offsetRight() {
        return mChartWidth - mContentRect.right;
    }

    public float offsetTop() {
        return mContentRect.top;
    }

    public float offsetBottom() {
        return mChartHeight - mContentRect.bottom;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    public float contentWidth() {
        return mContentRect.width();
    }

    public float contentHeight() {
        return mContentRect.height();
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float getChartHeight() {
        return mChartHeight;
    }

    public Matrix getMatrixTouch() {
        return mMatrixTouch;
    }

    /**
     * Scales the touch matrix by the factors around the point (x, y) given in content coordinates
     * and returns the result in outputMatrix without applying it.
     */
    public void zoom(float scaleX, float scaleY, float x, float y, Matrix outputMatrix) {
        outputMatrix.set(mMatrixTouch);
        outputMatrix.postScale(scaleX, scaleY, x, y);
    }

    /**
     * Takes newMatrix as the touch matrix after limiting its scale to the allowed range and its
     * translation to the data, writes the limited matrix back to newMatrix and redraws the chart
     * if asked.
     */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        // Callers often pass the touch matrix itself; copying a matrix onto itself is skipped.
        if (newMatrix != mMatrixTouch) {
            mMatrixTouch.set(newMatrix);
        }
        limitTransAndScale(mMatrixTouch, mContentRect);
        if (invalidate && chart != null) {
            chart.invalidate();
        }
        if (newMatrix != mMatrixTouch) {
            newMatrix.set(mMatrixTouch);
        }
        return newMatrix;
    }

    /** Keeps the scale within its limits and the scaled content covering the content rectangle. */
    public void limitTransAndScale(Matrix matrix, RectF content) {
        matrix.getValues(mValues);
        mScaleX = Math.min(Math.max(MIN_SCALE, mValues[Matrix.MSCALE_X]), mMaxScaleX);
        mScaleY = Math.max(MIN_SCALE, mValues[Matrix.MSCALE_Y]);
        float width = content != null ? content.width() : 0f;
        float height = content != null ? content.height() : 0f;
        float maxTransX = -width * (mScaleX - 1f);
        mTransX = Math.min(Math.max(mValues[Matrix.MTRANS_X], maxTransX), 0f);
        float maxTransY = height * (mScaleY - 1f);
        mTransY = Math.max(Math.min(mValues[Matrix.MTRANS_Y], maxTransY), 0f);
        mValues[Matrix.MTRANS_X] = mTransX;
        mValues[Matrix.MSCALE_X] = mScaleX;
        mValues[Matrix.MTRANS_Y] = mTransY;
        mValues[Matrix.MSCALE_Y] = mScaleY;
        matrix.setValues(mValues);
    }

    /**
     * Moves the view so that the given pixel position becomes the content's top-left corner,
     * within the limits of the data.
     */
    public void centerViewPort(float[] pts, View view) {
        Matrix save = new Matrix(mMatrixTouch);
        save.postTranslate(-(pts[0] - offsetLeft()), -(pts[1] - offsetTop()));
        refresh(save, view, true);
    }

    public void setMaximumScaleX(float xScale) {
        mMaxScaleX = xScale == 0f ? Float.MAX_VALUE : xScale;
        limitTransAndScale(mMatrixTouch, mContentRect);
    }

    /** The current values read from the touch matrix (it may have been changed directly). */
    public float getScaleX() {
        mMatrixTouch.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    public float getScaleY() {
        mMatrixTouch.getValues(mValues);
        return mValues[Matrix.MSCALE_Y];
    }

    /** True when the whole data fits the content (no zoom in either direction). */
    public boolean isFullyZoomedOut() {
        return getScaleX() <= MIN_SCALE && getScaleY() <= MIN_SCALE;
    }

    public boolean isInBoundsX(float x) {
        return isInBoundsLeft(x) && isInBoundsRight(x);
    }

    public boolean isInBoundsY(float y) {
        return isInBoundsTop(y) && isInBoundsBottom(y);
    }

    public boolean isInBounds(float x, float y) {
        return isInBoundsX(x) && isInBoundsY(y);
    }

    public boolean isInBoundsLeft(float x) {
        return mContentRect.left <= x + 1;
    }

    public boolean isInBoundsRight(float x) {
        return mContentRect.right >= x - 1;
    }

    public boolean isInBoundsTop(float y) {
        return mContentRect.top <= y;
    }

    public boolean isInBoundsBottom(float y) {
        return mContentRect.bottom >= y;
    }
}
