package com.garrorix.smstar.Bean.chart;

import com.github.mikephil.charting.entity.IMinuteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * KDJ(n, m1, m2) of the minute line up to currentIndex. A minute has only its price, so the
 * highest and lowest of the last n minutes stand in for the bars' high and low.
 */
public class KDJEntity {

    private List<Float> k;
    private List<Float> d;

    public KDJEntity(List<IMinuteLine> lines, int currentIndex, int n, int m1, int m2) {
        float[] prices = prices(lines, currentIndex);
        if (prices.length == 0) {
            return;
        }
        k = new ArrayList<>();
        d = new ArrayList<>();
        float lastK = 50;
        float lastD = 50;
        for (int i = 0; i < prices.length; i++) {
            float high = prices[i];
            float low = prices[i];
            for (int j = Math.max(0, i - n + 1); j < i; j++) {
                high = Math.max(high, prices[j]);
                low = Math.min(low, prices[j]);
            }
            float rsv = high == low ? 50 : (prices[i] - low) / (high - low) * 100;
            lastK = ((m1 - 1) * lastK + rsv) / m1;
            lastD = ((m2 - 1) * lastD + lastK) / m2;
            k.add(lastK);
            d.add(lastD);
        }
    }

    /** Null when there is no minute yet. */
    public List<Float> getK() {
        return k;
    }

    public List<Float> getD() {
        return d;
    }

    /**
     * The prices of minutes 0..currentIndex; a minute that has not traded (price 0) takes the
     * price before it, and leading ones the first traded price.
     */
    static float[] prices(List<IMinuteLine> lines, int currentIndex) {
        int count = lines == null ? 0 : Math.min(currentIndex + 1, lines.size());
        if (count <= 0) {
            return new float[0];
        }
        float[] prices = new float[count];
        float last = 0;
        for (int i = 0; i < count; i++) {
            IMinuteLine line = lines.get(i);
            float price = line == null ? 0 : line.getPrice();
            if (price != 0) {
                last = price;
            }
            prices[i] = last;
        }
        float first = 0;
        for (int i = 0; i < count && first == 0; i++) {
            first = prices[i];
        }
        for (int i = 0; i < count && prices[i] == 0; i++) {
            prices[i] = first;
        }
        return prices;
    }
}
