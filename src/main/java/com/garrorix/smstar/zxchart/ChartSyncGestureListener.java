package com.garrorix.smstar.zxchart;

import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

/**
 * Gesture listener of the pane that takes the touches of a K-line view: every drag, fling or zoom
 * of that pane is copied to the other panes, so all of them show the same bars. When a gesture
 * ends the owner hears whether the newest bar is in view (auto scroll follows it then) and which
 * bars are visible; a drag that brings the oldest bar into view asks it for earlier bars.
 */
public class ChartSyncGestureListener implements OnChartGestureListener {

    /**
     * Callbacks of the K-line views; each view overrides the ones it needs.
     */
    public interface ChartScrollListener {

        void onAutoScrollChanged(ChartSyncGestureListener listener, boolean autoScroll);

        /**
         * The first and last visible bar indexes after a gesture.
         */
        default void onRangeChanged(int firstVisible, int lastVisible) {
        }

        /**
         * The visible bar range after a gesture, as {@link #onRangeChanged}.
         */
        default void onPeriodChanged(int firstVisible, int lastVisible) {
        }

        /**
         * The oldest bar came into view while dragging towards older bars (isToLeft true).
         */
        default void onScrolled(float lowestVisibleX, boolean isToLeft) {
        }

        /**
         * Same moment as {@link #onScrolled}; isUserScrolling is true as the user dragged there.
         */
        default void onChartScrolled(float lowestVisibleX, boolean isUserScrolling) {
        }
    }

    private final ChartScrollListener listener;
    private final Chart srcChart;
    private final Chart[] dstCharts;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float dragX;
    private boolean edgeReported;
    private boolean syncPosted;

    private final Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            syncPosted = false;
            syncCharts();
            checkLeftEdge();
        }
    };

    public ChartSyncGestureListener(ChartScrollListener listener, Chart srcChart, Chart... dstCharts) {
        this.listener = listener;
        this.srcChart = srcChart;
        this.dstCharts = dstCharts;
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        dragX = 0;
        edgeReported = false;
        syncCharts();
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        syncCharts();
        if (!(srcChart instanceof BarLineChartBase) || listener == null) {
            return;
        }
        BarLineChartBase chart = (BarLineChartBase) srcChart;
        float lowest = chart.getLowestVisibleX();
        float highest = chart.getHighestVisibleX();
        listener.onAutoScrollChanged(this, highest >= chart.getXChartMax() - 1);
        listener.onRangeChanged((int) Math.ceil(lowest), (int) highest);
        listener.onPeriodChanged((int) Math.ceil(lowest), (int) highest);
        checkLeftEdge();
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
        syncCharts();
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        syncCharts();
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        postSync();
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        postSync();
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        // dX is the distance from where the drag started; positive moves towards older bars
        dragX = dX;
        postSync();
    }

    /**
     * The source pane applies a move after telling its listener, so the copy runs once the
     * current touch event (or deceleration step) is done.
     */
    private void postSync() {
        if (!syncPosted) {
            syncPosted = true;
            handler.post(syncRunnable);
        }
    }

    /**
     * Copies the scale and position of the source pane to the other panes.
     */
    private void syncCharts() {
        float[] srcValues = new float[9];
        float[] dstValues = new float[9];
        srcChart.getViewPortHandler().getMatrixTouch().getValues(srcValues);
        for (Chart dstChart : dstCharts) {
            Matrix dstMatrix = dstChart.getViewPortHandler().getMatrixTouch();
            dstMatrix.getValues(dstValues);
            dstValues[Matrix.MSCALE_X] = srcValues[Matrix.MSCALE_X];
            dstValues[Matrix.MSKEW_X] = srcValues[Matrix.MSKEW_X];
            dstValues[Matrix.MTRANS_X] = srcValues[Matrix.MTRANS_X];
            dstMatrix.setValues(dstValues);
            dstChart.getViewPortHandler().refresh(dstMatrix, dstChart, true);
        }
    }

    private void checkLeftEdge() {
        if (edgeReported || dragX <= 0 || !(srcChart instanceof BarLineChartBase) || listener == null) {
            return;
        }
        BarLineChartBase chart = (BarLineChartBase) srcChart;
        float lowest = chart.getLowestVisibleX();
        if (lowest <= chart.getXChartMin() + 1) {
            edgeReported = true;
            listener.onScrolled(lowest, true);
            listener.onChartScrolled(lowest, true);
        }
    }
}
