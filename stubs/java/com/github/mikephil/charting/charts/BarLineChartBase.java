// Stand-in for MPAndroidChart (not served by any registry): only what this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

import java.util.Collections;
import java.util.List;

/**
 * A chart with an x axis and two y axes: value ranges, auto-scaling of y to the visible x range,
 * zoom and scroll through the view port, grid, axis labels, limit lines and borders. Subclasses
 * draw the data in drawData, drawHighlighted and drawValues.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    protected int mMaxVisibleCount;
    protected boolean mAutoScaleMinMaxEnabled;
    protected boolean mDoubleTapToZoomEnabled;
    private boolean mDragEnabled;
    private boolean mScaleYEnabled;
    protected boolean mDrawBorders;
    protected Paint mBorderPaint;
    protected Paint mAxisPaint;
    protected Paint mLabelPaint;
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mMaxVisibleCount = 100;
        mDoubleTapToZoomEnabled = true;
        mDragEnabled = true;
        mScaleYEnabled = true;
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mChartTouchListener = new BarLineChartTouchListener(this, mViewPortHandler.getMatrixTouch(), 3f);
        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.BLACK);
        mBorderPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisPaint.setStyle(Paint.Style.STROKE);
        mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        calcMinMax();
        calculateOffsets();
    }

    /** Half a unit when candles are drawn: their middles sit at x + 0.5 and the rest follows. */
    protected float getXShift() {
        return 0f;
    }

    @Override
    protected void calcMinMax() {
        // Unlike MPAndroidChart, whose calcMinMax only reads the minimum and maximum the data
        // already holds, this stub has the data recompute them first, so callers need not call
        // notifyDataChanged on the data themselves.
        mData.notifyDataChanged();
        calculateAxes();
    }

    private void calculateAxes() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax() + 2f * getXShift());
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
    }

    /** Fits the y ranges to the entries in the visible x range. */
    protected void autoScale() {
        float shift = getXShift();
        mData.calcMinMaxY(getLowestVisibleX() - shift, getHighestVisibleX() - shift);
        calculateAxes();
        calculateOffsets();
    }

    /** The content rectangle: the axis labels and extra offsets, at least 15 dp on each side. */
    @Override
    public void calculateOffsets() {
        float left = getExtraLeftOffset();
        float right = getExtraRightOffset();
        float top = getExtraTopOffset();
        float bottom = getExtraBottomOffset();
        if (mAxisLeft.needsOffset()) {
            left += labelWidth(mAxisLeft) + mAxisLeft.getXOffset() * 2f;
        }
        if (mAxisRight.needsOffset()) {
            right += labelWidth(mAxisRight) + mAxisRight.getXOffset() * 2f;
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mLabelPaint.setTextSize(mXAxis.getTextSize());
            float height = Utils.calcTextHeight(mLabelPaint, "Q") + mXAxis.getYOffset();
            XAxis.XAxisPosition position = mXAxis.getPosition();
            if (position == XAxis.XAxisPosition.BOTTOM || position == XAxis.XAxisPosition.BOTH_SIDED) {
                bottom += height;
            }
            if (position == XAxis.XAxisPosition.TOP || position == XAxis.XAxisPosition.BOTH_SIDED) {
                top += height;
            }
        }
        float minOffset = Utils.convertDpToPixel(15f);
        mViewPortHandler.restrainViewPort(Math.max(minOffset, left), Math.max(minOffset, top),
                Math.max(minOffset, right), Math.max(minOffset, bottom));
        mLeftAxisTransformer.prepareMatrixOffset(false);
        mRightAxisTransformer.prepareMatrixOffset(false);
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisRight.mAxisRange, mAxisRight.mAxisMinimum);
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisLeft.mAxisRange, mAxisLeft.mAxisMinimum);
    }

    private float labelWidth(YAxis axis) {
        mLabelPaint.setTextSize(axis.getTextSize());
        String min = axis.getValueFormatter().getAxisLabel(axis.mAxisMinimum, axis);
        String max = axis.getValueFormatter().getAxisLabel(axis.mAxisMaximum, axis);
        return Math.max(Utils.calcTextWidth(mLabelPaint, min), Utils.calcTextWidth(mLabelPaint, max));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        if (mAutoScaleMinMaxEnabled) {
            autoScale();
        }
        computeAxisValues();
        if (mDrawBorders) {
            canvas.drawRect(mViewPortHandler.getContentRect(), mBorderPaint);
        }
        drawXAxis(canvas, true);
        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, true);
        int clipRestoreCount = canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        drawData(canvas);
        if (valuesToHighlight()) {
            drawHighlighted(canvas, mIndicesToHighlight);
        }
        canvas.restoreToCount(clipRestoreCount);
        drawXAxis(canvas, false);
        drawYAxis(canvas, mAxisLeft, false);
        drawYAxis(canvas, mAxisRight, false);
        // This stub draws no legend and no marker views, unlike MPAndroidChart, whose onDraw also
        // renders the legend and, for highlighted entries, the markers.
        drawValues(canvas);
        drawDescription(canvas);
    }

    /** Draws the entries of the data sets inside the content. */
    protected void drawData(Canvas c) {
    }

    protected void drawHighlighted(Canvas c, Highlight[] indices) {
    }

    /** Draws value labels where there are few enough entries in view. */
    protected void drawValues(Canvas c) {
    }

    /** True while fewer entries than the max visible value count are in view. */
    protected boolean isDrawingValuesAllowed() {
        return mData.getEntryCount() < mMaxVisibleCount * mViewPortHandler.getScaleX();
    }

    /** Label values for the visible ranges of the three axes. */
    private void computeAxisValues() {
        float[] pts = new float[]{mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(),
                mViewPortHandler.contentRight(), mViewPortHandler.contentBottom()};
        mLeftAxisTransformer.pixelsToValue(pts);
        mXAxis.computeAxisValues(pts[0], pts[2]);
        mAxisLeft.computeAxisValues(pts[3], pts[1]);
        pts = new float[]{0f, mViewPortHandler.contentTop(), 0f, mViewPortHandler.contentBottom()};
        mRightAxisTransformer.pixelsToValue(pts);
        mAxisRight.computeAxisValues(pts[3], pts[1]);
    }

    /** Grid and limit lines behind the data (behind = true), else axis line, labels, front limit lines. */
    private void drawXAxis(Canvas c, boolean behind) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        float[] pos = new float[mXAxis.mEntryCount * 2];
        for (int i = 0; i < mXAxis.mEntryCount; i++) {
            pos[i * 2] = mXAxis.mEntries[i];
        }
        mLeftAxisTransformer.pointValuesToPixel(pos);
        if (behind) {
            if (mXAxis.isDrawGridLinesEnabled()) {
                setupGridPaint(mXAxis);
                for (int i = 0; i < mXAxis.mEntryCount; i++) {
                    float x = pos[i * 2];
                    if (mViewPortHandler.isInBoundsX(x)) {
                        drawLine(c, x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom());
                    }
                }
            }
        } else {
            if (mXAxis.isDrawAxisLineEnabled()) {
                mAxisPaint.setPathEffect(null);
                mAxisPaint.setColor(Color.GRAY);
                mAxisPaint.setStrokeWidth(1f);
                float y = mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? mViewPortHandler.contentTop() : mViewPortHandler.contentBottom();
                c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mAxisPaint);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                setupLabelPaint(mXAxis);
                mLabelPaint.setTextAlign(Paint.Align.CENTER);
                float textHeight = Utils.calcTextHeight(mLabelPaint, "Q");
                XAxis.XAxisPosition position = mXAxis.getPosition();
                float y;
                if (position == XAxis.XAxisPosition.TOP) {
                    y = mViewPortHandler.contentTop() - mXAxis.getYOffset();
                } else if (position == XAxis.XAxisPosition.TOP_INSIDE) {
                    y = mViewPortHandler.contentTop() + mXAxis.getYOffset() + textHeight;
                } else if (position == XAxis.XAxisPosition.BOTTOM_INSIDE) {
                    y = mViewPortHandler.contentBottom() - mXAxis.getYOffset();
                } else {
                    y = mViewPortHandler.contentBottom() + mXAxis.getYOffset() + textHeight;
                }
                for (int i = 0; i < mXAxis.mEntryCount; i++) {
                    float x = pos[i * 2];
                    if (!mViewPortHandler.isInBoundsX(x)) {
                        continue;
                    }
                    String label = mXAxis.getFormattedLabel(i);
                    if (TextUtils.isEmpty(label)) {
                        continue;
                    }
                    if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                        float half = Utils.calcTextWidth(mLabelPaint, label) / 2f;
                        x = Math.max(mViewPortHandler.contentLeft() + half, Math.min(mViewPortHandler.contentRight() - half, x));
                    }
                    c.drawText(label, x, y, mLabelPaint);
                    if (position == XAxis.XAxisPosition.BOTH_SIDED) {
                        c.drawText(label, x, mViewPortHandler.contentTop() - mXAxis.getYOffset(), mLabelPaint);
                    }
                }
            }
        }
        if (behind == mXAxis.isDrawLimitLinesBehindDataEnabled()) {
            for (LimitLine line : mXAxis.getLimitLines()) {
                float[] pt = new float[]{line.getLimit(), 0f};
                mLeftAxisTransformer.pointValuesToPixel(pt);
                setupLimitPaint(line);
                drawLine(c, pt[0], mViewPortHandler.contentTop(), pt[0], mViewPortHandler.contentBottom());
                if (!TextUtils.isEmpty(line.getLabel())) {
                    setupLabelPaint(line);
                    mLabelPaint.setTextAlign(Paint.Align.LEFT);
                    c.drawText(line.getLabel(), pt[0] + line.getXOffset(), mViewPortHandler.contentTop() + line.getYOffset()
                            + Utils.calcTextHeight(mLabelPaint, line.getLabel()), mLabelPaint);
                }
            }
        }
    }

    private void drawYAxis(Canvas c, YAxis axis, boolean behind) {
        if (!axis.isEnabled()) {
            return;
        }
        Transformer trans = getTransformer(axis.getAxisDependency());
        float[] pos = new float[axis.mEntryCount * 2];
        for (int i = 0; i < axis.mEntryCount; i++) {
            pos[i * 2 + 1] = axis.mEntries[i];
        }
        trans.pointValuesToPixel(pos);
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        if (behind) {
            if (axis.isDrawGridLinesEnabled()) {
                setupGridPaint(axis);
                for (int i = 0; i < axis.mEntryCount; i++) {
                    if (!axis.isDrawTopBottomGridLine() && (i == 0 || i == axis.mEntryCount - 1)) {
                        continue;
                    }
                    float y = pos[i * 2 + 1];
                    if (mViewPortHandler.isInBoundsY(y)) {
                        drawLine(c, mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y);
                    }
                }
            }
        } else {
            if (axis.isDrawAxisLineEnabled()) {
                mAxisPaint.setPathEffect(null);
                mAxisPaint.setColor(Color.GRAY);
                mAxisPaint.setStrokeWidth(1f);
                float x = left ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
                c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mAxisPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                setupLabelPaint(axis);
                boolean inside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
                float x;
                if (left) {
                    mLabelPaint.setTextAlign(inside ? Paint.Align.LEFT : Paint.Align.RIGHT);
                    x = inside ? mViewPortHandler.contentLeft() + axis.getXOffset() : mViewPortHandler.contentLeft() - axis.getXOffset();
                } else {
                    mLabelPaint.setTextAlign(inside ? Paint.Align.RIGHT : Paint.Align.LEFT);
                    x = inside ? mViewPortHandler.contentRight() - axis.getXOffset() : mViewPortHandler.contentRight() + axis.getXOffset();
                }
                float textHeight = Utils.calcTextHeight(mLabelPaint, "8");
                for (int i = 0; i < axis.mEntryCount; i++) {
                    float y = pos[i * 2 + 1];
                    if (y < mViewPortHandler.contentTop() - 1f || y > mViewPortHandler.contentBottom() + 1f) {
                        continue;
                    }
                    float baseline;
                    if (axis.isValueLineInside()) {
                        baseline = y - textHeight - 2f < mViewPortHandler.contentTop() ? y + textHeight + 2f : y - 2f;
                    } else {
                        baseline = y + textHeight / 2f;
                    }
                    c.drawText(axis.getFormattedLabel(i), x, baseline, mLabelPaint);
                }
            }
        }
        if (behind == axis.isDrawLimitLinesBehindDataEnabled()) {
            for (LimitLine line : axis.getLimitLines()) {
                float[] pt = new float[]{0f, line.getLimit()};
                trans.pointValuesToPixel(pt);
                setupLimitPaint(line);
                drawLine(c, mViewPortHandler.contentLeft(), pt[1], mViewPortHandler.contentRight(), pt[1]);
                if (!TextUtils.isEmpty(line.getLabel())) {
                    setupLabelPaint(line);
                    mLabelPaint.setTextAlign(Paint.Align.RIGHT);
                    c.drawText(line.getLabel(), mViewPortHandler.contentRight() - line.getXOffset(), pt[1] - line.getYOffset(), mLabelPaint);
                }
            }
        }
    }

    private void setupGridPaint(AxisBase axis) {
        mAxisPaint.setColor(axis.getGridColor());
        mAxisPaint.setStrokeWidth(axis.getGridLineWidth());
        mAxisPaint.setPathEffect(axis.getGridDashPathEffect());
    }

    private void setupLimitPaint(LimitLine line) {
        mAxisPaint.setColor(line.getLineColor());
        mAxisPaint.setStrokeWidth(line.getLineWidth());
        mAxisPaint.setPathEffect(line.getDashPathEffect());
    }

    private void setupLabelPaint(ComponentBase component) {
        mLabelPaint.setTypeface(component.getTypeface());
        mLabelPaint.setTextSize(component.getTextSize());
        mLabelPaint.setColor(component.getTextColor());
    }

    /** A path, so that dash effects also show without hardware acceleration. */
    private void drawLine(Canvas c, float x1, float y1, float x2, float y2) {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        c.drawPath(path, mAxisPaint);
    }

    /** The parts of the data a touch can highlight (one part unless the data is combined). */
    protected List<ChartData> getHighlightData() {
        return Collections.<ChartData>singletonList(mData);
    }

    /**
     * The entry nearest to the touch in x (then in y) among the data sets that allow highlighting.
     */
    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) {
            return null;
        }
        float shift = getXShift();
        float xValue = (float) getValuesByTouchPoint(x, y, YAxis.AxisDependency.LEFT).x - shift;
        List<ChartData> parts = getHighlightData();
        Highlight best = null;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        for (int d = 0; d < parts.size(); d++) {
            ChartData data = parts.get(d);
            for (int s = 0; s < data.getDataSetCount(); s++) {
                IDataSet set = data.getDataSetByIndex(s);
                if (!set.isHighlightEnabled() || set.getEntryCount() == 0) {
                    continue;
                }
                Entry e = set.getEntryForXValue(xValue, Float.NaN, DataSet.Rounding.CLOSEST);
                if (e == null) {
                    continue;
                }
                float[] px = new float[]{e.getX() + shift, e.getY()};
                getTransformer(set.getAxisDependency()).pointValuesToPixel(px);
                float dx = Math.abs(px[0] - x);
                float dy = Math.abs(px[1] - y);
                // No maximum highlight distance applies in this stub, so any touch picks the
                // nearest entry; MPAndroidChart instead highlights nothing when the nearest entry
                // is farther than the chart's max highlight distance.
                if (best == null || dx < bestDx - 0.5f || (Math.abs(dx - bestDx) <= 0.5f && dy < bestDy)) {
                    best = new Highlight(e.getX(), e.getY(), s, set.getAxisDependency());
                    best.setDataIndex(mData instanceof CombinedData ? d : -1);
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        return best;
    }

    @Override
    public void computeScroll() {
        if (mChartTouchListener instanceof BarLineChartTouchListener) {
            ((BarLineChartTouchListener) mChartTouchListener).computeScroll();
        }
    }

    /** Moves the view so that xValue is at the left edge (once the chart has a size). */
    public void moveViewToX(final float xValue) {
        addViewportJob(new Runnable() {
            @Override
            public void run() {
                float[] pts = new float[]{xValue, 0f};
                getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(pts);
                mViewPortHandler.centerViewPort(pts, BarLineChartBase.this);
            }
        });
    }

    /** Zooms by the factors around the pixel position x, y. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        Matrix save = new Matrix();
        mViewPortHandler.zoom(scaleX, scaleY, x - mViewPortHandler.offsetLeft(),
                y - (mViewPortHandler.getChartHeight() - mViewPortHandler.offsetBottom()), save);
        mViewPortHandler.refresh(save, this, false);
        calculateOffsets();
        postInvalidate();
    }

    public float getLowestVisibleX() {
        float[] pts = new float[]{mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom()};
        mLeftAxisTransformer.pixelsToValue(pts);
        return Math.max(mXAxis.mAxisMinimum, pts[0]);
    }

    public float getHighestVisibleX() {
        float[] pts = new float[]{mViewPortHandler.contentRight(), mViewPortHandler.contentBottom()};
        mLeftAxisTransformer.pixelsToValue(pts);
        return Math.min(mXAxis.mAxisMaximum, pts[0]);
    }

    public float getVisibleXRange() {
        return Math.abs(getHighestVisibleX() - getLowestVisibleX());
    }

    public MPPointD getValuesByTouchPoint(float x, float y, YAxis.AxisDependency axis) {
        return getTransformer(axis).getValuesByTouchPoint(x, y);
    }

    public MPPointD getPixelForValues(float x, float y, YAxis.AxisDependency axis) {
        return getTransformer(axis).getPixelForValues(x, y);
    }

    /** The zoom of the view port (not the View's scale property). */
    @Override
    public float getScaleX() {
        return mViewPortHandler == null ? 1f : mViewPortHandler.getScaleX();
    }

    @Override
    public float getScaleY() {
        return mViewPortHandler == null ? 1f : mViewPortHandler.getScaleY();
    }

    public boolean isFullyZoomedOut() {
        return mViewPortHandler.isFullyZoomedOut();
    }

    /** Computes the content rectangle again from labels and offsets. */
    public void resetViewPortOffsets() {
        calculateOffsets();
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMaxEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return mDoubleTapToZoomEnabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    /** In dp. */
    public void setBorderWidth(float width) {
        mBorderPaint.setStrokeWidth(Utils.convertDpToPixel(width));
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
    }
}
