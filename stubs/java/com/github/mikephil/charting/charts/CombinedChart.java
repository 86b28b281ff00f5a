// Stand-in for MPAndroidChart (not served by any registry): only what this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleDataSet;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * Bars, bubbles, lines and candles in one chart, drawn in that order. While candles are drawn
 * everything is shifted half a unit right so that it lines up with the candle middles; candle
 * data sets also draw their trading lines. Values of a candle set mark the highest high and the
 * lowest low in view.
 */
public class CombinedChart extends BarLineChartBase<CombinedData> {

    private boolean mDrawValueAboveBar;
    private Paint mRenderPaint;
    private Paint mHighlightPaint;
    private Paint mValuePaint;

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mDrawValueAboveBar = true;
        mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHighlightPaint.setStyle(Paint.Style.STROKE);
        mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    public CombinedData getCombinedData() {
        return mData;
    }

    public LineData getLineData() {
        return mData == null ? null : mData.getLineData();
    }

    public BarData getBarData() {
        return mData == null ? null : mData.getBarData();
    }

    public CandleData getCandleData() {
        return mData == null ? null : mData.getCandleData();
    }

    public BubbleData getBubbleData() {
        return mData == null ? null : mData.getBubbleData();
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    @Override
    protected float getXShift() {
        CandleData candleData = getCandleData();
        // MPAndroidChart draws every entry at its own x. This stub moves all kinds of data by this
        // amount whenever visible candles exist.
        return candleData != null && candleData.isDrawData() && candleData.getEntryCount() > 0 ? CandleData.X_SHIFT : 0f;
    }

    @Override
    protected List<ChartData> getHighlightData() {
        return mData.getAllData();
    }

    /** The pixel position of the entry (the middle of its bar or candle) in this chart. */
    public float[] getTouchPostion(Entry e, Highlight h) {
        YAxis.AxisDependency axis = h != null && h.getAxis() != null ? h.getAxis() : YAxis.AxisDependency.LEFT;
        float[] pts = new float[]{e.getX() + getXShift(), e.getY()};
        getTransformer(axis).pointValuesToPixel(pts);
        return pts;
    }

    @Override
    protected void drawData(Canvas c) {
        // Unlike MPAndroidChart's renderers, none of the draw methods here read the animator's
        // phases. As a result animateX and animateY only trigger redraws and never grow or reveal
        // the data.
        float shift = getXShift();
        float lowX = getLowestVisibleX() - shift - 1f;
        float highX = getHighestVisibleX() - shift + 1f;
        for (ChartData data : mData.getAllData()) {
            if (data instanceof BarData) {
                drawBars(c, (BarData) data, shift, lowX, highX);
            } else if (data instanceof BubbleData) {
                drawBubbles(c, (BubbleData) data, shift, lowX, highX);
            } else if (data instanceof LineData) {
                drawLines(c, (LineData) data, shift, lowX, highX);
            } else if (data instanceof CandleData && ((CandleData) data).isDrawData()) {
                drawCandles(c, (CandleData) data, shift, lowX, highX);
            }
        }
    }

    private void drawLines(Canvas c, LineData data, float shift, float lowX, float highX) {
        for (ILineDataSet s : data.getDataSets()) {
            LineDataSet set = (LineDataSet) s;
            if (set.getEntryCount() == 0) {
                continue;
            }
            Transformer trans = getTransformer(set.getAxisDependency());
            int from = set.getEntryIndex(lowX, Float.NaN, DataSet.Rounding.DOWN);
            int to = set.getEntryIndex(highX, Float.NaN, DataSet.Rounding.UP);
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(set.getLineWidth());
            mRenderPaint.setPathEffect(set.getDashPathEffect());
            mRenderPaint.setColor(set.getColor());
            Path path = new Path();
            float[] prev = null;
            for (int i = from; i <= to; i++) {
                Entry e = set.getEntryForIndex(i);
                if (e == null || Float.isNaN(e.getY())) {
                    prev = null;
                    continue;
                }
                float[] pt = new float[]{e.getX() + shift, e.getY()};
                trans.pointValuesToPixel(pt);
                if (set.isCustomLineColor() && e.getData() instanceof Integer) {
                    // Each segment takes the colour of the entry it ends at.
                    if (prev != null) {
                        mRenderPaint.setColor((Integer) e.getData());
                        c.drawLine(prev[0], prev[1], pt[0], pt[1], mRenderPaint);
                    }
                } else if (prev == null) {
                    path.moveTo(pt[0], pt[1]);
                } else if (set.isCustomLineColor()) {
                    mRenderPaint.setColor(set.getColor());
                    c.drawLine(prev[0], prev[1], pt[0], pt[1], mRenderPaint);
                } else {
                    path.lineTo(pt[0], pt[1]);
                }
                prev = pt;
            }
            mRenderPaint.setColor(set.getColor());
            c.drawPath(path, mRenderPaint);
            mRenderPaint.setPathEffect(null);
            if (set.isDrawCirclesEnabled()) {
                mRenderPaint.setStyle(Paint.Style.FILL);
                for (int i = from; i <= to; i++) {
                    Entry e = set.getEntryForIndex(i);
                    if (e == null || Float.isNaN(e.getY())) {
                        continue;
                    }
                    float[] pt = new float[]{e.getX() + shift, e.getY()};
                    trans.pointValuesToPixel(pt);
                    // The circles take the set's line colour list and have no hole. MPAndroidChart
                    // uses the set's circle colours and by default also draws a hole inside each
                    // circle.
                    mRenderPaint.setColor(set.getColor(i));
                    c.drawCircle(pt[0], pt[1], set.getCircleRadius(), mRenderPaint);
                }
            }
        }
    }

    private void drawBars(Canvas c, BarData data, float shift, float lowX, float highX) {
        float half = data.getBarWidth() / 2f;
        for (BarDataSet set : data.getDataSets()) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            Transformer trans = getTransformer(set.getAxisDependency());
            int from = set.getEntryIndex(lowX, Float.NaN, DataSet.Rounding.DOWN);
            int to = set.getEntryIndex(highX, Float.NaN, DataSet.Rounding.UP);
            mRenderPaint.setPathEffect(null);
            mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
            for (int i = from; i <= to; i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (e == null || Float.isNaN(e.getY())) {
                    continue;
                }
                RectF bar = barRect(trans, e, shift, half);
                if (set.isDirectionColored()) {
                    int direction = e.getDirection();
                    mRenderPaint.setColor(set.getDirectionColor(direction, i));
                    mRenderPaint.setStyle(set.getDirectionPaintStyle(direction));
                } else {
                    mRenderPaint.setColor(set.getColor(i));
                    mRenderPaint.setStyle(Paint.Style.FILL);
                }
                c.drawRect(bar, mRenderPaint);
            }
        }
    }

    private static RectF barRect(Transformer trans, Entry e, float shift, float half) {
        RectF bar = new RectF(e.getX() + shift - half, Math.max(e.getY(), 0f), e.getX() + shift + half, Math.min(e.getY(), 0f));
        trans.rectValueToPixel(bar);
        bar.sort();
        return bar;
    }

    private void drawBubbles(Canvas c, BubbleData data, float shift, float lowX, float highX) {
        for (IBubbleDataSet s : data.getDataSets()) {
            BubbleDataSet set = (BubbleDataSet) s;
            if (set.getEntryCount() == 0) {
                continue;
            }
            Transformer trans = getTransformer(set.getAxisDependency());
            float[] unit = new float[]{0f, 0f, 1f, 0f};
            trans.pointValuesToPixel(unit);
            float unitWidth = Math.abs(unit[2] - unit[0]);
            int from = set.getEntryIndex(lowX, Float.NaN, DataSet.Rounding.DOWN);
            int to = set.getEntryIndex(highX, Float.NaN, DataSet.Rounding.UP);
            mRenderPaint.setStyle(Paint.Style.FILL);
            for (int i = from; i <= to; i++) {
                BubbleEntry e = set.getEntryForIndex(i);
                if (e == null || Float.isNaN(e.getY())) {
                    continue;
                }
                float size = set.isNormalizeSizeEnabled()
                        ? (set.getMaxSize() == 0f ? 1f : (float) Math.sqrt(e.getSize() / set.getMaxSize())) : e.getSize();
                // MPAndroidChart takes the smaller of one x unit's pixel width and the content
                // height as the reference size. This stub uses the width alone, so a tall, narrow
                // chart can give bubbles larger than the content height.
                float radius = size * unitWidth / 2f;
                if (radius <= 0f) {
                    continue;
                }
                float[] pt = new float[]{e.getX() + shift, e.getY()};
                trans.pointValuesToPixel(pt);
                mRenderPaint.setColor(set.getColor(i));
                c.drawCircle(pt[0], pt[1], radius, mRenderPaint);
            }
        }
    }

    private void drawCandles(Canvas c, CandleData data, float shift, float lowX, float highX) {
        for (ICandleDataSet s : data.getDataSets()) {
            CandleDataSet set = (CandleDataSet) s;
            if (set.getEntryCount() == 0) {
                continue;
            }
            Transformer trans = getTransformer(set.getAxisDependency());
            int from = set.getEntryIndex(lowX, Float.NaN, DataSet.Rounding.DOWN);
            int to = set.getEntryIndex(highX, Float.NaN, DataSet.Rounding.UP);
            mRenderPaint.setPathEffect(null);
            for (int i = from; i <= to; i++) {
                CandleEntry e = set.getEntryForIndex(i);
                if (e == null) {
                    continue;
                }
                float x = e.getX() + shift;
                float[] shadow = new float[]{x, e.getHigh(), x, e.getLow()};
                trans.pointValuesToPixel(shadow);
                float[] body = new float[]{x - 0.5f + set.getBarSpace(), e.getOpen(), x + 0.5f - set.getBarSpace(), e.getClose()};
                trans.pointValuesToPixel(body);
                float top = Math.min(body[1], body[3]);
                float bottom = Math.max(body[1], body[3]);
                // The shadow stops at the body, so hollow bodies stay empty.
                mRenderPaint.setStyle(Paint.Style.STROKE);
                mRenderPaint.setStrokeWidth(set.getShadowWidth());
                mRenderPaint.setColor(set.getShadowColor(e, i));
                c.drawLine(shadow[0], Math.min(shadow[1], shadow[3]), shadow[0], top, mRenderPaint);
                c.drawLine(shadow[0], bottom, shadow[0], Math.max(shadow[1], shadow[3]), mRenderPaint);
                mRenderPaint.setColor(set.getCandleColor(e, i));
                if (bottom - top < 1f) {
                    c.drawLine(body[0], top, body[2], top, mRenderPaint);
                } else {
                    mRenderPaint.setStyle(set.getCandlePaintStyle(e));
                    c.drawRect(body[0], top, body[2], bottom, mRenderPaint);
                }
            }
            set.drawTradingLines(c, trans, mViewPortHandler, from - 60, to + 60);
        }
    }

    @Override
    protected void drawHighlighted(Canvas c, Highlight[] indices) {
        float shift = getXShift();
        List<ChartData> parts = mData.getAllData();
        for (Highlight h : indices) {
            if (h == null) {
                continue;
            }
            for (int d = 0; d < parts.size(); d++) {
                ChartData data = parts.get(d);
                if ((h.getDataIndex() != -1 && h.getDataIndex() != d)
                        || (data instanceof CandleData && !((CandleData) data).isDrawData())) {
                    continue;
                }
                IDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
                if (set == null || !set.isHighlightEnabled()) {
                    continue;
                }
                Entry e = set.getEntryForXValue(h.getX(), h.getY());
                if (e == null || e.getX() != h.getX()) {
                    continue;
                }
                Transformer trans = getTransformer(set.getAxisDependency());
                if (data instanceof BarData) {
                    BarDataSet barSet = (BarDataSet) set;
                    mRenderPaint.setStyle(Paint.Style.FILL);
                    mRenderPaint.setColor(barSet.getHighLightColor());
                    mRenderPaint.setAlpha(barSet.getHighLightAlpha());
                    c.drawRect(barRect(trans, e, shift, ((BarData) data).getBarWidth() / 2f), mRenderPaint);
                    continue;
                }
                DataSet ds = (DataSet) set;
                float[] pt = new float[]{e.getX() + shift, e.getY()};
                trans.pointValuesToPixel(pt);
                h.setDraw(pt[0], pt[1]);
                mHighlightPaint.setColor(ds.getHighLightColor());
                mHighlightPaint.setStrokeWidth(ds.getHighlightLineWidth());
                // This vertical line is drawn whatever the set's vertical indicator setting is.
                // MPAndroidChart draws it only when the set has its vertical highlight indicator
                // enabled.
                c.drawLine(pt[0], mViewPortHandler.contentTop(), pt[0], mViewPortHandler.contentBottom(), mHighlightPaint);
                if (ds.isHorizontalHighlightIndicatorEnabled()) {
                    c.drawLine(mViewPortHandler.contentLeft(), pt[1], mViewPortHandler.contentRight(), pt[1], mHighlightPaint);
                }
            }
        }
    }

    @Override
    protected void drawValues(Canvas c) {
        if (!isDrawingValuesAllowed()) {
            return;
        }
        float shift = getXShift();
        float lowX = getLowestVisibleX() - shift;
        float highX = getHighestVisibleX() - shift;
        float offset = Utils.convertDpToPixel(4.5f);
        for (ChartData data : mData.getAllData()) {
            if (data instanceof CandleData && !((CandleData) data).isDrawData()) {
                continue;
            }
            for (Object o : data.getDataSets()) {
                DataSet set = (DataSet) o;
                if (!set.isDrawValuesEnabled() || set.getEntryCount() == 0) {
                    continue;
                }
                mValuePaint.setTextSize(set.getValueTextSize());
                mValuePaint.setColor(set.getValueTextColor());
                Transformer trans = getTransformer(set.getAxisDependency());
                int from = set.getEntryIndex(lowX, Float.NaN, DataSet.Rounding.UP);
                int to = set.getEntryIndex(highX, Float.NaN, DataSet.Rounding.DOWN);
                // MPAndroidChart writes a label above every visible candle. For candle sets this
                // stub writes only the highest high and the lowest low in view.
                if (set instanceof CandleDataSet) {
                    drawHighLowMarks(c, (CandleDataSet) set, trans, shift, from, to);
                    continue;
                }
                for (int i = from; i <= to; i++) {
                    Entry e = set.getEntryForIndex(i);
                    if (e == null || Float.isNaN(e.getY())) {
                        continue;
                    }
                    float[] pt = new float[]{e.getX() + shift, e.getY()};
                    trans.pointValuesToPixel(pt);
                    if (!mViewPortHandler.isInBounds(pt[0], pt[1])) {
                        continue;
                    }
                    boolean below = set instanceof BarDataSet && (e.getY() < 0f) == mDrawValueAboveBar;
                    float y = below ? pt[1] + offset + Utils.calcTextHeight(mValuePaint, "8") : pt[1] - offset;
                    c.drawText(set.getValueFormatter().getPointLabel(e), pt[0], y, mValuePaint);
                }
            }
        }
    }

    /** Marks the highest high and the lowest low in view with a short line and the price. */
    private void drawHighLowMarks(Canvas c, CandleDataSet set, Transformer trans, float shift, int from, int to) {
        CandleEntry high = null;
        CandleEntry low = null;
        for (int i = from; i <= to; i++) {
            CandleEntry e = set.getEntryForIndex(i);
            if (e == null) {
                continue;
            }
            if (high == null || e.getHigh() > high.getHigh()) {
                high = e;
            }
            if (low == null || e.getLow() < low.getLow()) {
                low = e;
            }
        }
        if (high == null) {
            return;
        }
        float arm = Utils.convertDpToPixel(10f);
        float textHeight = Utils.calcTextHeight(mValuePaint, "8");
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(0.7f));
        mRenderPaint.setColor(set.getValueTextColor());
        float[][] marks = new float[][]{{high.getX() + shift, high.getHigh()}, {low.getX() + shift, low.getLow()}};
        for (float[] pt : marks) {
            float value = pt[1];
            trans.pointValuesToPixel(pt);
            // The mark points towards the middle, so it stays inside the chart.
            boolean toLeft = pt[0] > mViewPortHandler.getContentRect().centerX();
            float end = toLeft ? pt[0] - arm : pt[0] + arm;
            c.drawLine(pt[0], pt[1], end, pt[1], mRenderPaint);
            mValuePaint.setTextAlign(toLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            c.drawText(set.getValueFormatter().getFormattedValue(value), toLeft ? end - 2f : end + 2f, pt[1] + textHeight / 2f, mValuePaint);
        }
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }
}
