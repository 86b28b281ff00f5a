/*
 * Configures the parent keypad for whole lot counts: the decimal point is off, decimals are fixed
 * at 0 and the tick step is 1, so ticks round to integers. setCommsize and setTv_top forward to
 * the parent's setters.
 */
package com.garrorix.smstar.Units;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Lots (手数) input: the same keypad as KeyboardEditText_new for whole numbers, stepping by
 * setCommsize (1 lot unless set).
 */
public class KeyboardEditTextshoushu_new extends KeyboardEditText_new {

    public KeyboardEditTextshoushu_new(Context context) {
        super(context);
        init();
    }

    public KeyboardEditTextshoushu_new(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyboardEditTextshoushu_new(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after the parent's init in each constructor. With 0 decimals, 2 + 1.5 gives 3.5, which
     * rounds HALF_UP to "4".
     */
    private void init() {
        setPoint(false);
        setMowdotsize(0);
        setCommize(1);
    }

    public void setCommsize(double step) {
        setCommize(step);
    }

    public void setTv_top(String hint) {
        setTv_top_hint(hint);
    }
}
