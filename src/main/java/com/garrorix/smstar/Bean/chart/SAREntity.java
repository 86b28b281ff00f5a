package com.garrorix.smstar.Bean.chart;

import com.garrorix.smstar.Bean.KLineBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Parabolic SAR of a bar list: SAR(n, step, limit) with step and limit in hundredths, e.g.
 * SAR(4, 2, 20) starts from the extreme of the first 4 bars and accelerates by 0.02 up to 0.2.
 */
public class SAREntity {

    /** The SAR of one bar and whether the trend under it is rising. */
    public static class SARModel {
        public float sar;
        public boolean isIncrease;

        SARModel(float sar, boolean isIncrease) {
            this.sar = sar;
            this.isIncrease = isIncrease;
        }
    }

    private final List<SARModel> models = new ArrayList<>();

    SAREntity(List<KLineBean> bars, int n, int step, int limit) {
        int size = bars.size();
        if (size == 0) {
            return;
        }
        float af = step / 100f;
        float maxAf = Math.max(af, limit / 100f);
        int start = Math.max(1, Math.min(n, size));
        boolean rising = bars.get(start - 1).close >= bars.get(0).close;
        float extreme = rising ? highest(bars, 0, start - 1) : lowest(bars, 0, start - 1);
        float sar = rising ? lowest(bars, 0, start - 1) : highest(bars, 0, start - 1);
        float acceleration = af;
        for (int i = 0; i < start; i++) {
            models.add(new SARModel(sar, rising));
        }
        for (int i = start; i < size; i++) {
            KLineBean bar = bars.get(i);
            sar = sar + acceleration * (extreme - sar);
            if (rising) {
                // The SAR may not rise above the two previous lows.
                sar = Math.min(sar, Math.min(bars.get(i - 1).low, bars.get(Math.max(0, i - 2)).low));
                if (bar.low < sar) {
                    rising = false;
                    sar = extreme;
                    extreme = bar.low;
                    acceleration = af;
                } else if (bar.high > extreme) {
                    extreme = bar.high;
                    acceleration = Math.min(maxAf, acceleration + af);
                }
            } else {
                sar = Math.max(sar, Math.max(bars.get(i - 1).high, bars.get(Math.max(0, i - 2)).high));
                if (bar.high > sar) {
                    rising = true;
                    sar = extreme;
                    extreme = bar.high;
                    acceleration = af;
                } else if (bar.low < extreme) {
                    extreme = bar.low;
                    acceleration = Math.min(maxAf, acceleration + af);
                }
            }
            models.add(new SARModel(sar, rising));
        }
    }

    List<SARModel> getModels() {
        return models;
    }

    private static float highest(List<KLineBean> bars, int from, int to) {
        float value = bars.get(from).high;
        for (int i = from + 1; i <= to; i++) {
            value = Math.max(value, bars.get(i).high);
        }
        return value;
    }

    private static float lowest(List<KLineBean> bars, int from, int to) {
        float value = bars.get(from).low;
        for (int i = from + 1; i <= to; i++) {
            value = Math.min(value, bars.get(i).low);
        }
        return value;
    }
}
