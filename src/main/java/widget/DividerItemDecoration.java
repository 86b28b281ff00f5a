/*
 * Draws solid dividers between RecyclerView items: getItemOffsets reserves size pixels below each
 * child for HORIZONTAL, or to its right for any other orientation, and onDraw fills that same
 * strip with the paint set up in the constructor. Both methods test the one orientation field, so
 * the reserved gap and the drawn strip always agree.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Plain colour dividers of a given size in pixels: HORIZONTAL draws a line under each item,
 * VERTICAL a line at each item's right edge.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int size;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DividerItemDecoration(Context context, int orientation, int size, int color) {
        this.orientation = orientation;
        this.size = size;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only HORIZONTAL takes this branch; every other value, VERTICAL included, gets the
        // right-hand gap.
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.bottom += size;
        } else {
            outRect.right += size;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // The strip starts below the child's bottom margin: with bottom 100, bottomMargin
                // 4 and size 2 the rect runs from y 104 to 106.
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(child.getLeft(), top, child.getRight() + params.rightMargin, top + size, paint);
            } else {
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, child.getTop(), left + size, child.getBottom() + params.bottomMargin, paint);
            }
        }
    }
}
