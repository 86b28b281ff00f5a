package com.github.mikephil.charting.listener;

/**
 * A tap on the hole in the middle of a PieChart.
 */
public interface OnPieChartHoleClickListener {

    void onPieHoleClick();
}
