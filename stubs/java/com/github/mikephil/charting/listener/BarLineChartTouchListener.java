// Stand-in for MPAndroidChart (not served by any registry): only what this app calls.
package com.github.mikephil.charting.listener;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Touch handling of the bar/line/candle charts: one finger drags the visible range (with
 * deceleration after a fling), two fingers zoom it, a tap highlights the touched value and a
 * long press highlights it too. With a click listener set, taps and long presses go to it
 * instead: a tap while a value is highlighted (or the marker view is open) clears the highlight
 * and reports onClick(true, e), another tap reports onClick(false, e); a long press toggles the
 * marker view, highlighting the touched value when it opens, and reports onLongPressClick.
 */
public class BarLineChartTouchListener extends ChartTouchListener<BarLineChartBase<?>> {

    private Matrix mMatrix;
    private final Matrix mSavedMatrix = new Matrix();
    private float mTouchStartX;
    private float mTouchStartY;
    private float mTouchCenterX;
    private float mTouchCenterY;
    private float mSavedXDist = 1f;
    private float mSavedYDist = 1f;
    private float mSavedDist = 1f;
    private VelocityTracker mVelocityTracker;
    private long mDecelerationLastTime = 0;
    private float mDecelerationX;
    private float mDecelerationY;
    private float mVelocityX;
    private float mVelocityY;
    private final float mDragTriggerDist;
    private final float mMinScalePointerDistance;
    private OnChartClickListener mOnChartClickListener;

    /** touchMatrix is the chart's ViewPortHandler touch matrix; the drag trigger is in dp. */
    public BarLineChartTouchListener(BarLineChartBase<?> chart, Matrix touchMatrix, float dragTriggerDistance) {
        super(chart);
        this.mMatrix = touchMatrix;
        this.mDragTriggerDist = Utils.convertDpToPixel(dragTriggerDistance);
        this.mMinScalePointerDistance = Utils.convertDpToPixel(3.5f);
    }

    public void setOnChartClickListener(OnChartClickListener listener) {
        mOnChartClickListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            recycleVelocityTracker();
        }
        // Taps and long presses are also recognised while the finger moves the highlight.
        if (mTouchMode == NONE || mTouchMode == HIGHLIGHT_DRAG) {
            mGestureDetector.onTouchEvent(event);
        }
        // MPAndroidChart returns true before this switch when dragging and both scale directions
        // are disabled. This stub always goes on to handle drag and zoom.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startAction(event);
                stopDeceleration();
                saveTouchStart(event);
                if (mOpenMarkerView) {
                    mTouchMode = HIGHLIGHT_DRAG;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    mChart.disableScroll();
                    saveTouchStart(event);
                    mSavedXDist = Math.abs(event.getX(0) - event.getX(1));
                    mSavedYDist = Math.abs(event.getY(0) - event.getY(1));
                    mSavedDist = spacing(event);
                    // MPAndroidChart enters a pinch mode that scales both axes when pinch zoom is
                    // on, and it honours isScaleXEnabled. This stub has neither, so it can zoom x
                    // even when x scaling is off.
                    if (mSavedDist > 10f) {
                        // Fingers spread mostly sideways zoom x; mostly upright zoom y if allowed.
                        mTouchMode = mChart.isScaleYEnabled() && mSavedYDist > mSavedXDist ? Y_ZOOM : X_ZOOM;
                    }
                    mTouchCenterX = (event.getX(0) + event.getX(1)) / 2f;
                    mTouchCenterY = (event.getY(0) + event.getY(1)) / 2f;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == DRAG) {
                    mChart.disableScroll();
                    performDrag(event, event.getX() - mTouchStartX, event.getY() - mTouchStartY);
                } else if (mTouchMode == X_ZOOM || mTouchMode == Y_ZOOM) {
                    mChart.disableScroll();
                    performZoom(event);
                } else if (mTouchMode == HIGHLIGHT_DRAG) {
                    mChart.disableScroll();
                    performHighlightDrag(event);
                } else if (mTouchMode == NONE && distance(event.getX(), mTouchStartX, event.getY(), mTouchStartY) > mDragTriggerDist) {
                    // A chart that cannot scroll moves the highlight instead.
                    if (mChart.isDragEnabled() && !mChart.isFullyZoomedOut()) {
                        mLastGesture = ChartGesture.DRAG;
                        mTouchMode = DRAG;
                    } else {
                        // This stub moves the highlight even when dragging is disabled and never
                        // checks isHighlightPerDragEnabled. MPAndroidChart does this only for a
                        // drag-enabled chart that has highlight per drag set.
                        mLastGesture = ChartGesture.DRAG;
                        performHighlightDrag(event);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                VelocityTracker velocityTracker = mVelocityTracker;
                ViewConfiguration config = ViewConfiguration.get(mChart.getContext());
                velocityTracker.computeCurrentVelocity(1000, config.getScaledMaximumFlingVelocity());
                float velocityX = velocityTracker.getXVelocity(event.getPointerId(0));
                float velocityY = velocityTracker.getYVelocity(event.getPointerId(0));
                int minFling = config.getScaledMinimumFlingVelocity();
                if ((Math.abs(velocityX) > minFling || Math.abs(velocityY) > minFling)
                        && mTouchMode == DRAG && mChart.isDragDecelerationEnabled()) {
                    stopDeceleration();
                    mDecelerationLastTime = AnimationUtils.currentAnimationTimeMillis();
                    mDecelerationX = event.getX();
                    mDecelerationY = event.getY();
                    mVelocityX = velocityX;
                    mVelocityY = velocityY;
                    mChart.postInvalidateOnAnimation();
                }
                if (mTouchMode == X_ZOOM || mTouchMode == Y_ZOOM || mTouchMode == POST_ZOOM) {
                    mChart.calculateOffsets();
                    mChart.postInvalidate();
                }
                mTouchMode = NONE;
                mChart.enableScroll();
                recycleVelocityTracker();
                endAction(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mTouchMode = POST_ZOOM;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouchMode = NONE;
                endAction(event);
                break;
            default:
                break;
        }
        mMatrix = mChart.getViewPortHandler().refresh(mMatrix, mChart, true);
        return true;
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void saveTouchStart(MotionEvent event) {
        mSavedMatrix.set(mMatrix);
        mTouchStartX = event.getX();
        mTouchStartY = event.getY();
    }

    private void performDrag(MotionEvent event, float distanceX, float distanceY) {
        mLastGesture = ChartGesture.DRAG;
        mMatrix.set(mSavedMatrix);
        // Inverted axes are not handled here. MPAndroidChart negates the y distance (the x
        // distance for horizontal bar charts) when the axis under the touch is inverted.
        mMatrix.postTranslate(distanceX, distanceY);
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartTranslate(event, distanceX, distanceY);
        }
    }

    private void performZoom(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return;
        }
        float totalDist = spacing(event);
        if (totalDist <= mMinScalePointerDistance) {
            return;
        }
        float[] t = getTrans(mTouchCenterX, mTouchCenterY);
        float scaleX = 1f;
        float scaleY = 1f;
        if (mTouchMode == X_ZOOM) {
            scaleX = Math.abs(event.getX(0) - event.getX(1)) / mSavedXDist;
        } else {
            scaleY = Math.abs(event.getY(0) - event.getY(1)) / mSavedYDist;
        }
        mLastGesture = mTouchMode == X_ZOOM ? ChartGesture.X_ZOOM : ChartGesture.Y_ZOOM;
        mMatrix.set(mSavedMatrix);
        // MPAndroidChart first checks whether the viewport can zoom further in or out on that axis
        // before scaling. This stub scales unconditionally and leaves limits to refresh.
        mMatrix.postScale(scaleX, scaleY, t[0], t[1]);
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartScale(event, scaleX, scaleY);
        }
    }

    private void performHighlightDrag(MotionEvent e) {
        Highlight h = mChart.getHighlightByTouchPoint(e.getX(), e.getY(), e.getRawX(), e.getRawY());
        if (h != null && !h.equalTo(mLastHighlighted)) {
            mLastHighlighted = h;
            mChart.highlightValue(h, true);
        }
    }

    /** A pixel position in the coordinates of the touch matrix (from the content's bottom-left). */
    private float[] getTrans(float x, float y) {
        ViewPortHandler vph = mChart.getViewPortHandler();
        return new float[]{x - vph.offsetLeft(), y - (vph.getChartHeight() - vph.offsetBottom())};
    }

    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        mLastGesture = ChartGesture.DOUBLE_TAP;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartDoubleTapped(e);
        }
        if (mChart.isDoubleTapToZoomEnabled() && mChart.getData() != null && mChart.getData().getEntryCount() > 0) {
            // This stub always scales x by 1.4 and zooms at the raw touch point. MPAndroidChart
            // also checks isScaleXEnabled and zooms at the point returned by getTrans.
            mChart.zoom(1.4f, mChart.isScaleYEnabled() ? 1.4f : 1f, e.getX(), e.getY());
        }
        return super.onDoubleTap(e);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        mLastGesture = ChartGesture.LONG_PRESS;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartLongPressed(e);
        }
        // MPAndroidChart's long press only notifies the gesture listener. This stub also
        // highlights the touched value, or clears the highlight when a click listener is set and
        // the marker view is open.
        boolean open = mOnChartClickListener == null || !mOpenMarkerView;
        if (open) {
            Highlight h = mChart.getHighlightByTouchPoint(e.getX(), e.getY(), e.getRawX(), e.getRawY());
            if (h != null) {
                mLastHighlighted = h;
                mChart.highlightValue(h, true);
            }
        } else {
            mLastHighlighted = null;
            mChart.highlightValue(null, true);
        }
        if (mOnChartClickListener != null) {
            mOnChartClickListener.onLongPressClick(open, e);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        mLastGesture = ChartGesture.SINGLE_TAP;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartSingleTapped(e);
        }
        if (mOnChartClickListener != null) {
            boolean hasHighlight = mChart.valuesToHighlight() || mOpenMarkerView;
            if (hasHighlight) {
                mLastHighlighted = null;
                mChart.highlightValue(null, true);
            }
            mOnChartClickListener.onClick(hasHighlight, e);
            return true;
        }
        if (!mChart.isHighlightPerTapEnabled()) {
            return false;
        }
        performHighlight(mChart.getHighlightByTouchPoint(e.getX(), e.getY(), e.getRawX(), e.getRawY()), e);
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mLastGesture = ChartGesture.FLING;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartFling(e1, e2, velocityX, velocityY);
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    public void stopDeceleration() {
        mVelocityX = 0f;
        mVelocityY = 0f;
    }

    /** One step of the drag deceleration; the chart calls it from computeScroll. */
    public void computeScroll() {
        if (mVelocityX == 0f && mVelocityY == 0f) {
            return;
        }
        long currentTime = AnimationUtils.currentAnimationTimeMillis();
        mVelocityX *= mChart.getDragDecelerationFrictionCoef();
        mVelocityY *= mChart.getDragDecelerationFrictionCoef();
        float timeInterval = (float) (currentTime - mDecelerationLastTime) / 1000f;
        mDecelerationX += mVelocityX * timeInterval;
        mDecelerationY += mVelocityY * timeInterval;
        MotionEvent event = MotionEvent.obtain(currentTime, currentTime, MotionEvent.ACTION_MOVE, mDecelerationX, mDecelerationY, 0);
        performDrag(event, mDecelerationX - mTouchStartX, mDecelerationY - mTouchStartY);
        event.recycle();
        mMatrix = mChart.getViewPortHandler().refresh(mMatrix, mChart, false);
        mDecelerationLastTime = currentTime;
        if (Math.abs(mVelocityX) >= 0.01 || Math.abs(mVelocityY) >= 0.01) {
            mChart.postInvalidateOnAnimation();
        } else {
            mChart.calculateOffsets();
            mChart.postInvalidate();
            stopDeceleration();
        }
    }
}
