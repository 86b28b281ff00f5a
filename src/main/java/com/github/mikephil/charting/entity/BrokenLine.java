package com.github.mikephil.charting.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A polyline through its nodes in order. flag is the 1-based index of the picked node, 0 when no
 * node is picked.
 */
public class BrokenLine implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<Node> mNodes = new ArrayList<>();
    public int flag;
}
