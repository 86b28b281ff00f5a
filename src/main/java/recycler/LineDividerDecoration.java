package recycler;

import android.content.Context;

import widget.DividerItemDecoration;

/**
 * Colour dividers of a list: orientation 0 draws a line under each item, 1 a line at each item's
 * right edge (see DividerItemDecoration).
 */
public class LineDividerDecoration extends DividerItemDecoration {

    public LineDividerDecoration(Context context, int orientation, int size, int color) {
        super(context, orientation, size, color);
    }
}
