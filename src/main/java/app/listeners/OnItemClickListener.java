/*
 * Callback from an adapter to its screen; EditWaterTankActivity uses it to edit the tapped drink.
 */
package app.listeners;

/**
 * A tap on a list row, given by its position.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
