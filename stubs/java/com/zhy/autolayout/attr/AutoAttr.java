// Stand-in for com.zhy:autolayout (not served by any registry): only what this app calls.
package com.zhy.autolayout.attr;

import android.view.View;

import com.zhy.autolayout.utils.AutoUtils;

/**
 * One size in design pixels that is applied to a view, scaled to the screen. baseWidth or
 * baseHeight non-zero picks the side the value is scaled by; 0, 0 uses the attribute's own side.
 */
public abstract class AutoAttr {

    protected final int pxVal;
    protected final int baseWidth;
    protected final int baseHeight;

    public AutoAttr(int pxVal, int baseWidth, int baseHeight) {
        this.pxVal = pxVal;
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
    }

    /** Whether this attribute is scaled by the screen width when no base is given. */
    protected abstract boolean defaultBaseWidth();

    public abstract void apply(View view);

    protected int scaledValue() {
        boolean byWidth = baseWidth != 0 || (baseHeight == 0 && defaultBaseWidth());
        return byWidth ? AutoUtils.getPercentWidthSize(pxVal) : AutoUtils.getPercentHeightSize(pxVal);
    }
}
