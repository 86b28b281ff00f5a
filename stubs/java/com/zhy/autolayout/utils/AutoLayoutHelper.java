// Stand-in for com.zhy:autolayout (not served by any registry): only what this app calls.
package com.zhy.autolayout.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zhy.autolayout.AutoLayoutInfo;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.attr.HeightAttr;
import com.zhy.autolayout.attr.TextSizeAttr;
import com.zhy.autolayout.attr.WidthAttr;

/**
 * Reads the px sizes of a child from layout XML and applies them, scaled, when the auto layout
 * parent measures.
 */
public class AutoLayoutHelper {

    private AutoLayoutHelper() {
    }

    /**
     * Layout params of the children of an AutoLinearLayout. The app passes these params to
     * View.setLayoutParams, so this is a LayoutParams class (a LinearLayout one); children of an
     * AutoRelativeLayout use AutoRelativeLayout.LayoutParams and cannot be cast to this type.
     */
    public static class AutoLayoutParams extends LinearLayout.LayoutParams {

        private final AutoLayoutInfo autoLayoutInfo;

        public AutoLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            autoLayoutInfo = AutoLayoutHelper.getAutoLayoutInfo(context, attrs);
        }

        public AutoLayoutParams(int width, int height) {
            super(width, height);
            autoLayoutInfo = new AutoLayoutInfo();
        }

        public AutoLayoutParams(LinearLayout.LayoutParams source) {
            super(source);
            autoLayoutInfo = new AutoLayoutInfo();
        }

        public AutoLayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
            autoLayoutInfo = new AutoLayoutInfo();
        }

        public AutoLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            autoLayoutInfo = new AutoLayoutInfo();
        }

        public AutoLayoutInfo getAutoLayoutInfo() {
            return autoLayoutInfo;
        }
    }

    /** The auto-layout info held by the params, or null for params of other parents. */
    public static AutoLayoutInfo getAutoLayoutInfo(ViewGroup.LayoutParams lp) {
        if (lp instanceof AutoLayoutParams) {
            return ((AutoLayoutParams) lp).getAutoLayoutInfo();
        }
        if (lp instanceof AutoRelativeLayout.LayoutParams) {
            return ((AutoRelativeLayout.LayoutParams) lp).getAutoLayoutInfo();
        }
        return null;
    }

    /** Applies every child's design sizes; called by the auto layouts before they measure. */
    public static void adjustChildren(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            AutoLayoutInfo info = getAutoLayoutInfo(child.getLayoutParams());
            if (info != null) {
                info.fillAttrs(child);
            }
        }
    }

    /** Collects the px (design pixel) layout_width, layout_height and textSize of a child. */
    public static AutoLayoutInfo getAutoLayoutInfo(Context context, AttributeSet attrs) {
        AutoLayoutInfo info = new AutoLayoutInfo();
        if (attrs == null) {
            return info;
        }
        int width = designPx(context, attrs, android.R.attr.layout_width);
        if (width > 0) {
            info.addAttr(new WidthAttr(width, 0, 0));
        }
        int height = designPx(context, attrs, android.R.attr.layout_height);
        if (height > 0) {
            info.addAttr(new HeightAttr(height, 0, 0));
        }
        int textSize = designPx(context, attrs, android.R.attr.textSize);
        if (textSize > 0) {
            info.addAttr(new TextSizeAttr(textSize, 0, 0));
        }
        return info;
    }

    private static int designPx(Context context, AttributeSet attrs, int attr) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        try {
            TypedValue value = a.peekValue(0);
            if (value != null && value.type == TypedValue.TYPE_DIMENSION
                    && value.getComplexUnit() == TypedValue.COMPLEX_UNIT_PX) {
                return (int) TypedValue.complexToFloat(value.data);
            }
            return 0;
        } finally {
            a.recycle();
        }
    }
}
