package com.garrorix.smstar.Bean.chart;

import com.github.mikephil.charting.entity.IMinuteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * RSI(n) of the minute line up to currentIndex, with Wilder's smoothing of the rises and falls;
 * 50 until the price has moved.
 */
public class RSIEntity {

    private List<Float> rsis;

    public RSIEntity(List<IMinuteLine> lines, int currentIndex, int n) {
        float[] prices = KDJEntity.prices(lines, currentIndex);
        if (prices.length == 0) {
            return;
        }
        rsis = new ArrayList<>();
        float up = 0;
        float all = 0;
        for (int i = 0; i < prices.length; i++) {
            float change = i == 0 ? 0 : prices[i] - prices[i - 1];
            up = (up * (n - 1) + Math.max(change, 0)) / n;
            all = (all * (n - 1) + Math.abs(change)) / n;
            rsis.add(all == 0 ? 50 : up / all * 100);
        }
    }

    /** Null when there is no minute yet. */
    public List<Float> getRSIs() {
        return rsis;
    }
}
