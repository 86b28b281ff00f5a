/*
 * Attaches a new layout manager to a RecyclerView, replacing any it had: setup gives a
 * top-to-bottom, non-reversed list, and setupGrid gives a vertical grid with spanCount columns.
 */
package widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives a RecyclerView its layout manager: a vertical list or a grid.
 */
public class RecyclerSetup {

    public static void setup(Context context, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * spanCount must be at least 1.
     */
    public static void setupGrid(Context context, int spanCount, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
    }
}
