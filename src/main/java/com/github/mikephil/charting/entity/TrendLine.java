package com.github.mikephil.charting.entity;

import java.io.Serializable;

/**
 * A trend line through two points; point2 stays null while the line is being drawn.
 */
public class TrendLine implements Serializable {

    private static final long serialVersionUID = 1L;

    public Node point1;
    public Node point2;
}
