package com.garrorix.smstar.Weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * The summary bar under an order-board list. It follows the list's sideways offset (scrollTo from
 * the list) and does not scroll under the finger by itself, so it never drifts from the columns.
 */
public class OrderHorizontalScrollView extends HorizontalScrollView {

    public OrderHorizontalScrollView(Context context) {
        super(context);
    }

    public OrderHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
