/*
 * Turns ItemTouchHelper gestures on a RecyclerView into ItemMoveListener calls. Vertical drags
 * report the source and target adapter positions of each step. Horizontal swipes report the swiped
 * position. The dragging flag links successive onSelectedChanged calls, so onDragFinished fires
 * once when a drag returns to idle, and not after idle changes that no drag preceded.
 */
package app.screens;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import listeners.ItemMoveListener;

public class ItemMoveCallback extends ItemTouchHelper.Callback {

    private ItemMoveListener listener;
    private boolean dragging;

    public ItemMoveCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if(actionState== ItemTouchHelper.ACTION_STATE_DRAG) dragging =true;

        if(actionState== ItemTouchHelper.ACTION_STATE_IDLE &&dragging){
            listener.onDragFinished();
            dragging=false;
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        listener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was accepted.
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drags move only up and down. Swipes go toward START or END, which follow the layout
        // direction.
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

}
