package com.github.mikephil.charting.entity;

import java.io.Serializable;

/**
 * A horizontal line at one price. y is its pixel height, x where its price label sits and text the
 * formatted price.
 */
public class HorizontalLine implements Serializable {

    private static final long serialVersionUID = 1L;

    public float x;
    public float y;
    public float price;
    public String text;
}
