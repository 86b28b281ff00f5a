package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

/**
 * Taps on a chart, reported by its BarLineChartTouchListener. For a tap the flag tells whether the
 * marker (highlight) was open; for a long press whether it opens.
 */
public interface OnChartClickListener {

    void onClick(Boolean markerOpen, MotionEvent e);

    void onLongPressClick(Boolean markerOpen, MotionEvent e);
}
