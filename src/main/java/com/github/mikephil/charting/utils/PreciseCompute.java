package com.github.mikephil.charting.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Division in decimal arithmetic, so results like turnover / volume do not pick up binary
 * rounding errors.
 */
public class PreciseCompute {

    private static final int DEFAULT_SCALE = 10;

    public static double div(double v1, double v2) {
        return div(v1, v2, DEFAULT_SCALE);
    }

    /**
     * v1 / v2 rounded half up to scale decimals. A zero divisor throws ArithmeticException.
     */
    public static double div(double v1, double v2, int scale) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, RoundingMode.HALF_UP).doubleValue();
    }
}
