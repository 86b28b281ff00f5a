package com.github.mikephil.charting.entity;

import java.io.Serializable;

/**
 * Golden section levels between the prices of point1 (level 1) and point2 (level 0).
 */
public class GoldenLine implements Serializable {

    private static final long serialVersionUID = 1L;

    public Node point1;
    public Node point2;
}
