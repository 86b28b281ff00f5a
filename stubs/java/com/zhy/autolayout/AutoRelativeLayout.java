// Stand-in for com.zhy:autolayout (not served by any registry): only what this app calls.
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zhy.autolayout.utils.AutoLayoutHelper;

/**
 * A RelativeLayout whose children's design-pixel sizes are scaled to the screen before each
 * measure.
 */
public class AutoRelativeLayout extends RelativeLayout {

    public AutoRelativeLayout(Context context) {
        super(context);
    }

    public AutoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!isInEditMode()) {
            AutoLayoutHelper.adjustChildren(this);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof RelativeLayout.LayoutParams) {
            return new LayoutParams((RelativeLayout.LayoutParams) lp);
        }
        if (lp instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) lp);
        }
        return new LayoutParams(lp);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /** RelativeLayout params that also carry the child's design-pixel sizes. */
    public static class LayoutParams extends RelativeLayout.LayoutParams {

        private final AutoLayoutInfo autoLayoutInfo;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            autoLayoutInfo = AutoLayoutHelper.getAutoLayoutInfo(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
            autoLayoutInfo = new AutoLayoutInfo();
        }

        public LayoutParams(RelativeLayout.LayoutParams source) {
            super(source);
            autoLayoutInfo = new AutoLayoutInfo();
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
            autoLayoutInfo = new AutoLayoutInfo();
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            autoLayoutInfo = new AutoLayoutInfo();
        }

        /**
         * In the library this class also implements the AutoLayoutHelper.AutoLayoutParams
         * interface, which declares this getter; in this stub it only extends
         * RelativeLayout.LayoutParams.
         */
        public AutoLayoutInfo getAutoLayoutInfo() {
            return autoLayoutInfo;
        }
    }
}
