package com.github.mikephil.charting.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formats of the charts: shortTimeFormat for axis times, DateFormat for the day labels of
 * multi-day minute charts and longTimeFormat for the session start that keys saved minute lines.
 */
public class DateUtil {

    public static final SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm");

    public static final SimpleDateFormat DateFormat = new SimpleDateFormat("MM-dd");

    public static final SimpleDateFormat longTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" (or without seconds, or a date alone); null when the text
     * matches none of them.
     */
    public static Date YmdHmsToDate(String text) {
        if (text == null) {
            return null;
        }
        for (String pattern : PATTERNS) {
            try {
                return new SimpleDateFormat(pattern).parse(text.trim());
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    public static Date YmdHmsToDate(long millis) {
        return new Date(millis);
    }
}
