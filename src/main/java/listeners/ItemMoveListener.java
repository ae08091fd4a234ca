/*
 * Three callbacks for reordering a list: a move reports one step between two positions, a swipe
 * reports one position, and onDragFinished closes a drag.
 */
package listeners;

/**
 * Hears the moves reported by ItemMoveCallback: each single move, each swipe, and the end of a drag.
 */
public interface ItemMoveListener {
    void onItemMoved(int fromPosition, int toPosition);

    void onItemSwiped(int position);

    void onDragFinished();
}
