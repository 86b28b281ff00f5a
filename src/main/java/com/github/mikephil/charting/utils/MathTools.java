package com.github.mikephil.charting.utils;

/**
 * Number sequences for the axis labels of the minute charts.
 */
public class MathTools {

    /**
     * Fills out with count evenly spaced values from start to end, both included. With count 7
     * from 96.4 to 103.6 the step is 1.2.
     */
    public static void CreateSequence(double start, int count, double end, double[] out) {
        double step = count > 1 ? (end - start) / (count - 1) : 0;
        for (int i = 0; i < count && i < out.length; i++) {
            out[i] = start + step * i;
        }
    }

    /**
     * Reverses the array in place and returns it.
     */
    public static double[] testReverseSelf(double[] values) {
        for (int i = 0, j = values.length - 1; i < j; i++, j--) {
            double tmp = values[i];
            values[i] = values[j];
            values[j] = tmp;
        }
        return values;
    }
}
