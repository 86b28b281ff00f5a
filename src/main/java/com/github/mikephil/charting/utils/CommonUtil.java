package com.github.mikephil.charting.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Small helpers of the chart screens.
 */
public class CommonUtil {

    /**
     * True while a K-line history request is on its way.
     */
    public static boolean isLoadingK = false;

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The colour the current theme gives to a colour attribute (a colour or a colour resource).
     */
    public static int getValueOfColorAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        if (value.resourceId != 0) {
            return context.getResources().getColor(value.resourceId);
        }
        return value.data;
    }
}
