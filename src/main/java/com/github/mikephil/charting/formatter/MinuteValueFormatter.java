package com.github.mikephil.charting.formatter;

/**
 * Turns a value of the minute chart (a volume) into its label text.
 */
public interface MinuteValueFormatter {

    String format(float value);
}
