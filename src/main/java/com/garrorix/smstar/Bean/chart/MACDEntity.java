package com.garrorix.smstar.Bean.chart;

import com.github.mikephil.charting.entity.IMinuteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * MACD(12, 26, 9) of the minute line up to currentIndex: DIF = EMA12 - EMA26, DEA = EMA9 of DIF,
 * MACD = 2 × (DIF - DEA).
 */
public class MACDEntity {

    private final List<Float> dif = new ArrayList<>();
    private final List<Float> dea = new ArrayList<>();
    private final List<Float> macd = new ArrayList<>();

    public MACDEntity(List<IMinuteLine> lines, int currentIndex) {
        float[] prices = KDJEntity.prices(lines, currentIndex);
        float fast = 0;
        float slow = 0;
        float signal = 0;
        for (int i = 0; i < prices.length; i++) {
            if (i == 0) {
                fast = prices[0];
                slow = prices[0];
            } else {
                fast = (fast * 11 + prices[i] * 2) / 13;
                slow = (slow * 25 + prices[i] * 2) / 27;
            }
            float diff = fast - slow;
            signal = i == 0 ? diff : (signal * 8 + diff * 2) / 10;
            dif.add(diff);
            dea.add(signal);
            macd.add(2 * (diff - signal));
        }
    }

    public List<Float> getDIF() {
        return dif;
    }

    public List<Float> getDEA() {
        return dea;
    }

    public List<Float> getMACD() {
        return macd;
    }
}
