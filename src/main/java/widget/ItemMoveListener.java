package widget;

/**
 * Receives the moves and swipes of a list driven by DragCallback.
 */
public interface ItemMoveListener {

    /** Moves the item at fromPosition to toPosition; false refuses the move. */
    boolean onMove(int fromPosition, int toPosition);

    /** The item at position was swiped away. */
    void removeItem(int position);
}
