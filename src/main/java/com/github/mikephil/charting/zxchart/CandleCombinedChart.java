package com.github.mikephil.charting.zxchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Utils;

/**
 * Combined chart of the K-line views. Its description is a row of texts in their own colours
 * (the values of the shown indexes) at the top left instead of the stock label; an index such as
 * the sky-eye ones can give the content area a gradient background.
 */
public class CandleCombinedChart extends CombinedChart {

    // the top of the gradient (rising side) and its bottom (falling side)
    private static final int GRADIENT_TOP = 0x33FD0100;
    private static final int GRADIENT_BOTTOM = 0x3300C853;

    private int[] descriptionColors;
    private String[] descriptionTexts;
    private boolean draw = true;
    private boolean drawGradientBg;
    private final Paint descriptionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();

    public CandleCombinedChart(Context context) {
        super(context);
    }

    public CandleCombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CandleCombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public BarLineChartTouchListener getOnTouchListener() {
        return (BarLineChartTouchListener) mChartTouchListener;
    }

    /**
     * Whether the chart draws its own additions (description row and gradient background).
     */
    public void setDraw(boolean draw) {
        this.draw = draw;
        invalidate();
    }

    public void setDrawGradientBg(boolean drawGradientBg) {
        this.drawGradientBg = drawGradientBg;
        invalidate();
    }

    /**
     * The description row: texts[i] is drawn in colors[i], one after the other.
     */
    public void setDescriptionCustom(int[] colors, String[] texts) {
        this.descriptionColors = colors;
        this.descriptionTexts = texts;
        invalidate();
    }

    /**
     * Drops the highlight, so the marker and crosshair of this pane go away.
     */
    public void resetViewTag() {
        highlightValues(null);
    }

    /**
     * The left-axis value at the pixel height y of this chart.
     */
    public float getYValue(float y) {
        MPPointD point = getValuesByTouchPoint(0f, y, YAxis.AxisDependency.LEFT);
        float value = (float) point.y;
        MPPointD.recycleInstance(point);
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (draw && drawGradientBg && mData != null) {
            RectF content = mViewPortHandler.getContentRect();
            backgroundPaint.setShader(new LinearGradient(0, content.top, 0, content.bottom,
                    GRADIENT_TOP, GRADIENT_BOTTOM, Shader.TileMode.CLAMP));
            canvas.drawRect(content, backgroundPaint);
        }
        super.onDraw(canvas);
    }

    /**
     * Draws the description row above the content when the top offset leaves room for it,
     * otherwise just inside the content's top edge.
     */
    @Override
    protected void drawDescription(Canvas c) {
        if (!draw || descriptionTexts == null || mDescription == null || !mDescription.isEnabled()) {
            return;
        }
        descriptionPaint.setTextSize(mDescription.getTextSize());
        descriptionPaint.setTypeface(mDescription.getTypeface());
        float pad = Utils.convertDpToPixel(2f);
        float textHeight = Utils.calcTextHeight(descriptionPaint, "0");
        float top = mViewPortHandler.contentTop();
        float y = top >= textHeight + 2 * pad ? top - pad : top + textHeight + pad;
        float x = mViewPortHandler.contentLeft() + pad;
        for (int i = 0; i < descriptionTexts.length; i++) {
            String text = descriptionTexts[i];
            if (text == null) {
                continue;
            }
            boolean hasColor = descriptionColors != null && i < descriptionColors.length;
            descriptionPaint.setColor(hasColor ? descriptionColors[i] : mDescription.getTextColor());
            c.drawText(text, x, y, descriptionPaint);
            x += descriptionPaint.measureText(text) + 4 * pad;
        }
    }
}
