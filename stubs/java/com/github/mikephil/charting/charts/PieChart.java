// Stand-in for MPAndroidChart (not served by any registry): only what this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnPieChartHoleClickListener;
import com.github.mikephil.charting.utils.Utils;

/**
 * A pie: each slice's angle is its share of the total, the slices start at the rotation angle
 * (0 = three o'clock, clockwise) and show their label or icon. A hole with the centre text and
 * a translucent ring around it can be drawn in the middle. A tap on a slice highlights it (the
 * slice moves out; the highlight's x is the slice index), a tap on the same slice or outside
 * clears it, a tap in the hole tells the hole click listener, and a drag turns the pie.
 */
public class PieChart extends Chart<PieData> {

    private final RectF mCircleBox = new RectF();
    private float[] mDrawAngles = new float[0];
    private float[] mAbsoluteAngles = new float[0];
    private boolean mDrawHole;
    private boolean mDrawCenterText;
    private boolean mUsePercentValues;
    private boolean mRotateEnabled;
    private CharSequence mCenterText;
    private float mHoleRadiusPercent;
    private float mTransparentCircleRadiusPercent;
    private float mRotationAngle;
    private Paint mRenderPaint;
    private Paint mHolePaint;
    private Paint mTransparentCirclePaint;
    private TextPaint mCenterTextPaint;
    private Paint mEntryLabelsPaint;
    private OnPieChartHoleClickListener mHoleClickListener;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mDrawHole = true;
        mDrawCenterText = true;
        mRotateEnabled = true;
        mCenterText = "";
        mHoleRadiusPercent = 50f;
        mTransparentCircleRadiusPercent = 55f;
        mRotationAngle = 270f;
        mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRenderPaint.setStyle(Paint.Style.FILL);
        mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHolePaint.setColor(Color.WHITE);
        mTransparentCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTransparentCirclePaint.setColor(Color.WHITE);
        mTransparentCirclePaint.setAlpha(105);
        mCenterTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mCenterTextPaint.setColor(Color.BLACK);
        mCenterTextPaint.setTextSize(Utils.convertDpToPixel(12f));
        mEntryLabelsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mEntryLabelsPaint.setColor(Color.WHITE);
        mEntryLabelsPaint.setTextAlign(Paint.Align.CENTER);
        mEntryLabelsPaint.setTextSize(Utils.convertDpToPixel(13f));
        mChartTouchListener = new PieTouchListener(this);
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        calcMinMax();
        calculateOffsets();
    }

    /** The angle of each slice and where each one ends. */
    @Override
    protected void calcMinMax() {
        PieDataSet set = mData.getDataSet();
        int count = set == null ? 0 : set.getEntryCount();
        mDrawAngles = new float[count];
        mAbsoluteAngles = new float[count];
        float sum = mData.getYValueSum();
        for (int i = 0; i < count; i++) {
            mDrawAngles[i] = sum == 0f ? 0f : Math.abs(set.getEntryForIndex(i).getValue()) / sum * 360f;
            mAbsoluteAngles[i] = (i == 0 ? 0f : mAbsoluteAngles[i - 1]) + mDrawAngles[i];
        }
    }

    /** The content is the view minus the extra offsets; the pie is the biggest circle in it. */
    @Override
    public void calculateOffsets() {
        mViewPortHandler.restrainViewPort(getExtraLeftOffset(), getExtraTopOffset(), getExtraRightOffset(), getExtraBottomOffset());
        float shift = mData != null && mData.getDataSet() != null ? mData.getDataSet().getSelectionShift() : 0f;
        float radius = Math.max(0f, Math.min(mViewPortHandler.contentWidth(), mViewPortHandler.contentHeight()) / 2f - shift);
        float cx = mViewPortHandler.getContentRect().centerX();
        float cy = mViewPortHandler.getContentRect().centerY();
        mCircleBox.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    public float getRadius() {
        return mCircleBox.width() / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getDataSet() == null) {
            return;
        }
        PieDataSet set = mData.getDataSet();
        float phase = mAnimator.getPhaseY();
        float radius = getRadius();
        float cx = mCircleBox.centerX();
        float cy = mCircleBox.centerY();
        float holeRadius = mDrawHole ? radius * mHoleRadiusPercent / 100f : 0f;
        float spaceAngle = radius > 0f ? (float) Math.toDegrees(set.getSliceSpace() / radius) : 0f;
        float angle = mRotationAngle;
        for (int i = 0; i < mDrawAngles.length; i++) {
            float sweep = mDrawAngles[i] * phase;
            if (sweep > 0f) {
                RectF box = new RectF(mCircleBox);
                if (isHighlighted(i)) {
                    double mid = Math.toRadians(angle + sweep / 2f);
                    box.offset((float) Math.cos(mid) * set.getSelectionShift(), (float) Math.sin(mid) * set.getSelectionShift());
                }
                mRenderPaint.setColor(set.getColor(i));
                float gap = mDrawAngles.length > 1 ? Math.min(spaceAngle, sweep / 2f) : 0f;
                canvas.drawArc(box, angle + gap / 2f, sweep - gap, true, mRenderPaint);
            }
            angle += sweep;
        }
        if (mDrawHole) {
            if (mTransparentCircleRadiusPercent > mHoleRadiusPercent) {
                canvas.drawCircle(cx, cy, radius * mTransparentCircleRadiusPercent / 100f, mTransparentCirclePaint);
            }
            canvas.drawCircle(cx, cy, holeRadius, mHolePaint);
        }
        drawEntryLabels(canvas, set, cx, cy, radius, holeRadius, phase);
        if (mDrawCenterText && !TextUtils.isEmpty(mCenterText)) {
            int width = (int) Math.max(1f, (mDrawHole ? holeRadius : radius) * 2f * 0.9f);
            StaticLayout layout = new StaticLayout(mCenterText, mCenterTextPaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            canvas.save();
            canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }
        drawDescription(canvas);
    }

    private void drawEntryLabels(Canvas canvas, PieDataSet set, float cx, float cy, float radius, float holeRadius, float phase) {
        float labelRadius = mDrawHole ? (radius + holeRadius) / 2f : radius * 0.6f;
        float angle = mRotationAngle;
        for (int i = 0; i < mDrawAngles.length; i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = mDrawAngles[i] * phase;
            double mid = Math.toRadians(angle + sweep / 2f);
            angle += sweep;
            if (sweep <= 0f) {
                continue;
            }
            float shift = isHighlighted(i) ? set.getSelectionShift() : 0f;
            float x = cx + (float) Math.cos(mid) * (labelRadius + shift);
            float y = cy + (float) Math.sin(mid) * (labelRadius + shift);
            Drawable icon = entry.getIcon();
            if (icon != null && set.isDrawIconsEnabled()) {
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) Utils.convertDpToPixel(24f);
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) Utils.convertDpToPixel(24f);
                icon.setBounds((int) (x - w / 2f), (int) (y - h / 2f), (int) (x + w / 2f), (int) (y + h / 2f));
                icon.draw(canvas);
            }
            float textHeight = Utils.calcTextHeight(mEntryLabelsPaint, "Q");
            if (!TextUtils.isEmpty(entry.getLabel())) {
                canvas.drawText(entry.getLabel(), x, y + textHeight / 2f, mEntryLabelsPaint);
            }
            if (set.isDrawValuesEnabled()) {
                Paint valuePaint = new Paint(mEntryLabelsPaint);
                valuePaint.setTextSize(set.getValueTextSize());
                valuePaint.setColor(set.getValueTextColor());
                float value = mUsePercentValues ? entry.getValue() / mData.getYValueSum() * 100f : entry.getValue();
                canvas.drawText(set.getValueFormatter().getPieLabel(value, entry), x, y + textHeight * 2f, valuePaint);
            }
        }
    }

    private boolean isHighlighted(int index) {
        if (!valuesToHighlight()) {
            return false;
        }
        for (Highlight h : mIndicesToHighlight) {
            if (h != null && (int) h.getX() == index) {
                return true;
            }
        }
        return false;
    }

    /** The angle of a point around the centre: 0 at three o'clock, growing clockwise. */
    public float getAngleForPoint(float x, float y) {
        float angle = (float) Math.toDegrees(Math.atan2(y - mCircleBox.centerY(), x - mCircleBox.centerX()));
        return angle < 0f ? angle + 360f : angle;
    }

    public float distanceToCenter(float x, float y) {
        return (float) Math.hypot(x - mCircleBox.centerX(), y - mCircleBox.centerY());
    }

    /** The slice at an angle (see getAngleForPoint), or -1. */
    public int getIndexForAngle(float angle) {
        float a = ((angle - mRotationAngle) % 360f + 360f) % 360f;
        for (int i = 0; i < mAbsoluteAngles.length; i++) {
            if (mAbsoluteAngles[i] > a) {
                return i;
            }
        }
        return -1;
    }

    /** The slice under the point, or null outside the pie. */
    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || mData.getDataSet() == null || distanceToCenter(x, y) > getRadius()) {
            return null;
        }
        int index = getIndexForAngle(getAngleForPoint(x, y));
        if (index < 0) {
            return null;
        }
        PieDataSet set = mData.getDataSet();
        return new Highlight(index, set.getEntryForIndex(index).getValue(), 0, set.getAxisDependency());
    }

    public boolean isUsePercentValuesEnabled() {
        return mUsePercentValues;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        mCenterTextPaint.setTypeface(typeface);
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public boolean isDrawHoleEnabled() {
        return mDrawHole;
    }

    public void setHoleColor(int color) {
        mHolePaint.setColor(color);
    }

    /** In percent of the radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public float getHoleRadius() {
        return mHoleRadiusPercent;
    }

    public void setTransparentCircleColor(int color) {
        int alpha = mTransparentCirclePaint.getAlpha();
        mTransparentCirclePaint.setColor(color);
        mTransparentCirclePaint.setAlpha(alpha);
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCirclePaint.setAlpha(alpha);
    }

    /** In percent of the radius. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = (angle % 360f + 360f) % 360f;
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotateEnabled = enabled;
    }

    public boolean isRotationEnabled() {
        return mRotateEnabled;
    }

    public void setOnPieChartHoleClickListener(OnPieChartHoleClickListener listener) {
        mHoleClickListener = listener;
    }

    /** Taps select slices or hit the hole; drags turn the pie. */
    private static class PieTouchListener extends ChartTouchListener<PieChart> {

        private float mStartAngle;
        private float mTouchStartX;
        private float mTouchStartY;

        PieTouchListener(PieChart chart) {
            super(chart);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mGestureDetector.onTouchEvent(event);
            if (!mChart.isRotationEnabled()) {
                return true;
            }
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startAction(event);
                    mTouchStartX = x;
                    mTouchStartY = y;
                    mStartAngle = mChart.getAngleForPoint(x, y) - mChart.getRotationAngle();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mTouchMode == NONE && distance(x, mTouchStartX, y, mTouchStartY) > Utils.convertDpToPixel(8f)) {
                        mLastGesture = ChartGesture.ROTATE;
                        mTouchMode = ROTATE;
                        mChart.disableScroll();
                    } else if (mTouchMode == ROTATE) {
                        mChart.setRotationAngle(mChart.getAngleForPoint(x, y) - mStartAngle);
                        mChart.invalidate();
                    }
                    break;
                // On release the pie stops where the finger left it in this stub. In
                // MPAndroidChart, drag deceleration is on by default, so the library measures the
                // drag speed and keeps turning the pie after release.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mChart.enableScroll();
                    mTouchMode = NONE;
                    endAction(event);
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            mLastGesture = ChartGesture.SINGLE_TAP;
            OnChartGestureListener l = mChart.getOnChartGestureListener();
            if (l != null) {
                l.onChartSingleTapped(e);
            }
            float holeRadius = mChart.getRadius() * mChart.getHoleRadius() / 100f;
            if (mChart.isDrawHoleEnabled() && mChart.distanceToCenter(e.getX(), e.getY()) <= holeRadius) {
                if (mChart.mHoleClickListener != null) {
                    mChart.mHoleClickListener.onPieHoleClick();
                }
                return true;
            }
            if (!mChart.isHighlightPerTapEnabled()) {
                return false;
            }
            performHighlight(mChart.getHighlightByTouchPoint(e.getX(), e.getY(), e.getRawX(), e.getRawY()), e);
            return true;
        }
    }
}
