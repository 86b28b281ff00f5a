package widget;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-sorting of a vertical list: items move up and down, swiping left or right removes one.
 * Whether a long press starts a drag and whether swiping is allowed is set through DragTouchHelper.
 */
public class DragCallback extends ItemTouchHelper.Callback {

    private final ItemMoveListener listener;
    private boolean longPressDragEnabled = true;
    private boolean itemViewSwipeEnabled = true;

    public DragCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    void setLongPressDragEnabled(boolean enabled) {
        this.longPressDragEnabled = enabled;
    }

    void setItemViewSwipeEnabled(boolean enabled) {
        this.itemViewSwipeEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return itemViewSwipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return listener.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.removeItem(viewHolder.getAdapterPosition());
    }
}
