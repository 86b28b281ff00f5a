// Stand-in for com.zhy:autolayout (not served by any registry): only what this app calls.
package com.zhy.autolayout.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhy.autolayout.config.AutoLayoutConifg;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Converts design pixels to screen pixels: a width-based value is scaled by
 * screenWidth / designWidth, a height-based value by screenHeight / designHeight.
 */
public class AutoUtils {

    private static final Map<View, Boolean> SCALED = new WeakHashMap<View, Boolean>();

    private AutoUtils() {
    }

    /**
     * Scales a freshly inflated view once: its explicit width and height and, for a TextView,
     * its text size are taken as design pixels. Views laid out by an auto layout parent are
     * scaled by that parent instead. A second call on the same view does nothing.
     */
    public static void autoSize(View view) {
        if (view == null || SCALED.containsKey(view)) {
            return;
        }
        SCALED.put(view, Boolean.TRUE);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && AutoLayoutHelper.getAutoLayoutInfo(lp) != null) {
            return;
        }
        if (lp != null) {
            if (lp.width > 0) {
                lp.width = getPercentWidthSize(lp.width);
            }
            if (lp.height > 0) {
                lp.height = getPercentHeightSize(lp.height);
            }
            view.setLayoutParams(lp);
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPercentWidthSize((int) textView.getTextSize()));
        }
    }

    public static int getPercentWidthSize(int val) {
        AutoLayoutConifg config = AutoLayoutConifg.getInstance();
        return (int) ((long) val * config.getScreenWidth() / config.getDesignWidth());
    }

    public static int getPercentHeightSize(int val) {
        AutoLayoutConifg config = AutoLayoutConifg.getInstance();
        return (int) ((long) val * config.getScreenHeight() / config.getDesignHeight());
    }
}
