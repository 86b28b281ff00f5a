/*
 * Grid view that draws cell borders over its children and measures itself to the height of all its
 * rows. dispatchDraw takes the column count from the grid width divided by the first child's
 * width, then draws lines for each child depending on whether it ends a row or sits in an
 * incomplete last row. It also draws vertical lines in the empty slots after the last child.
 */
package com.garrorix.smstar.Adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.dalhwkhw.moni.R;

public class MyFridView extends GridView {


    public MyFridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View localView = this.getChildAt(0);
        // nothing to outline without a measured first cell
        if (localView == null || localView.getWidth() == 0) {
            return;
        }
        // Column count; a 300px grid with 100px cells gives 3.
        int i = this.getWidth() / localView.getWidth();
        int j = this.getChildCount();
        Paint localPaint;
        localPaint = new Paint();
        localPaint.setStyle(Paint.Style.STROKE);
        localPaint.setColor(getContext().getResources().getColor(R.color.line_color_down));

        int k;
        for (k = 0; k < j; k++) {
            View cellView = getChildAt(k);
            float startX;
            float startY;
            float stopX;
            float stopY;
            // Cell at the end of a row (k = 2, 5, ... for 3 columns) gets only its bottom edge.
            if ((k + 1) % i == 0) {
                startX = cellView.getLeft();
                startY = cellView.getBottom();
                stopX = cellView.getRight();
                stopY = cellView.getBottom();
            } else if ((k + 1) > (i * (j / i))) {
                startX = cellView.getRight();
                startY = cellView.getTop();
                stopX = cellView.getRight();
                stopY = cellView.getBottom();
            } else {
                // Inner cells of full rows get both a right edge here and a bottom edge below.
                canvas.drawLine(cellView.getRight(), cellView.getTop(), cellView.getRight(), cellView.getBottom(),
                        localPaint);
                startX = cellView.getLeft();
                startY = cellView.getBottom();
                stopX = cellView.getRight();
                stopY = cellView.getBottom();
            }
            canvas.drawLine(startX, startY, stopX, stopY, localPaint);
        }
        // Fills an incomplete last row with separators: 7 children in 3 columns leave 2 empty
        // slots, giving lines at the last child's right and one cell width beyond it.
        if (j % i != 0) {
            k = i - j % i;
            for (int m=0;m<k;m++) {
                View lastView = getChildAt(j - 1);
                float x = lastView.getRight() + lastView.getWidth() * m;
                float y1 = lastView.getTop();
                float y2 = lastView.getBottom();
                canvas.drawLine(x, y1, x, y2, localPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }


}
