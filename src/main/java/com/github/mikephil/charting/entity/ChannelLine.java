package com.github.mikephil.charting.entity;

import java.io.Serializable;

/**
 * A channel: the line through point1 and point2, and its parallel through point3.
 */
public class ChannelLine implements Serializable {

    private static final long serialVersionUID = 1L;

    public Node point1;
    public Node point2;
    public Node point3;
}
