// Stand-in for com.zhy:autolayout (not served by any registry): only what this app calls.
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zhy.autolayout.utils.AutoLayoutHelper;

/**
 * A LinearLayout whose children get AutoLayoutHelper.AutoLayoutParams; their design-pixel sizes
 * are scaled to the screen before each measure.
 */
public class AutoLinearLayout extends LinearLayout {

    public AutoLinearLayout(Context context) {
        super(context);
    }

    public AutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!isInEditMode()) {
            AutoLayoutHelper.adjustChildren(this);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Here each child gets an AutoLayoutHelper.AutoLayoutParams object; the library instead gives
     * AutoLinearLayout.LayoutParams, a LinearLayout.LayoutParams that implements AutoLayoutParams
     * as an interface.
     */
    @Override
    public AutoLayoutHelper.AutoLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new AutoLayoutHelper.AutoLayoutParams(getContext(), attrs);
    }

    @Override
    protected AutoLayoutHelper.AutoLayoutParams generateDefaultLayoutParams() {
        LinearLayout.LayoutParams defaults = super.generateDefaultLayoutParams();
        return new AutoLayoutHelper.AutoLayoutParams(defaults);
    }

    @Override
    protected AutoLayoutHelper.AutoLayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof LinearLayout.LayoutParams) {
            return new AutoLayoutHelper.AutoLayoutParams((LinearLayout.LayoutParams) lp);
        }
        if (lp instanceof MarginLayoutParams) {
            return new AutoLayoutHelper.AutoLayoutParams((MarginLayoutParams) lp);
        }
        return new AutoLayoutHelper.AutoLayoutParams(lp);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof AutoLayoutHelper.AutoLayoutParams;
    }
}
