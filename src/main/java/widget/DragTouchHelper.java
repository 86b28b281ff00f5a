package widget;

import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * ItemTouchHelper for DragCallback whose long-press drag and swipe can be switched off, so that a
 * drag starts only from startDrag (e.g. a handle in the row).
 */
public class DragTouchHelper extends ItemTouchHelper {

    private final DragCallback callback;

    public DragTouchHelper(DragCallback callback) {
        super(callback);
        this.callback = callback;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        callback.setLongPressDragEnabled(enabled);
    }

    public void setItemViewSwipeEnabled(boolean enabled) {
        callback.setItemViewSwipeEnabled(enabled);
    }
}
