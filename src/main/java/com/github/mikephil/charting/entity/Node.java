package com.github.mikephil.charting.entity;

import java.io.Serializable;

/**
 * One anchor of a drawn analysis line. price (and, on the K-line chart, time: the start time of
 * the candle under it) is what is saved; x and y are its pixel position, recomputed from them
 * whenever the chart scale changes. rawX and rawY are the screen position of the touch that placed
 * it, and mCount its point index on the minute chart.
 */
public class Node implements Serializable {

    private static final long serialVersionUID = 1L;

    public float x;
    public float y;
    public float price;
    public String time;
    public float rawX;
    public float rawY;
    public int mCount;
}
