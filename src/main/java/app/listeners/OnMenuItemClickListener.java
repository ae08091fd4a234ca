/*
 * Returns true when the item was handled; EditWaterTankActivity handles edit and delete this way.
 */
package app.listeners;

import android.view.MenuItem;

/**
 * A tap on a row's popup menu item; the row is given by its position.
 */
public interface OnMenuItemClickListener {
    boolean onMenuItemClick(MenuItem item, int position);
}
