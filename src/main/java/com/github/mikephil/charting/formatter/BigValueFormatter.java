/*
 * Picks 亿 from 100000000 and 万 from 10000 by absolute value, so -12345 gives "-1.23万"; the "0.##"
 * pattern keeps at most two decimals and drops trailing zeros, so 20000 gives "2万".
 */
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/**
 * Volume labels that stay short: 9876 stays "9876", 12345 gives "1.23万" and 234567890 gives
 * "2.35亿".
 */
public class BigValueFormatter implements MinuteValueFormatter {

    private final DecimalFormat format = new DecimalFormat("0.##");

    @Override
    public String format(float value) {
        float abs = Math.abs(value);
        if (abs >= 100000000f) {
            return format.format(value / 100000000f) + "亿";
        }
        if (abs >= 10000f) {
            return format.format(value / 10000f) + "万";
        }
        return format.format(value);
    }
}
