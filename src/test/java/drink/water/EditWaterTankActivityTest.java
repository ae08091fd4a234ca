/*
 * Tests the screen for editing drink sizes, opened from the add-water screen's button. The first
 * test reorders rows by driving ItemMoveCallback by hand, edits a row through CustomDrinkDialog,
 * deletes a row with a swipe, and then checks that the add screen shows the change after a pause
 * and resume. The second test checks that the edit dialog still saves after the activity is
 * recreated. It also checks that a screen rebuilt only from a saved Bundle comes back without that
 * dialog. Both tests share the drink-type DAO, which the helper reads after each action.
 */
package drink.water;

import static drink.water.AddWaterActivityTest.addType;
import static drink.water.AddWaterActivityTest.list;
import static drink.water.AddWaterActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.dialogs.CustomDrinkDialog;
import app.screens.ItemMoveCallback;
import drink.water.reminder.aquarium.R;
import model.DrinkType;

@RunWith(RobolectricTestRunner.class)
public class EditWaterTankActivityTest {

    /**
     * Reads the stored row for an id straight from the DAO, so each assertion sees what was saved
     * rather than what the adapter holds.
     */
    private DrinkType type(long id) {
        return MainApplication.getInstance().getDrinkTypeDao().load(id);
    }

    @Test
    public void dragSavesOrderEditAndSwipeChangeTheList() throws InterruptedException {
        // Goal unit 1 is the one whose labels read "ml", as the final assertion of the first test
        // expects.
        PrefHelper.setGoalUnit(RuntimeEnvironment.getApplication(), 1);
        // Three stored types give the drag a neighbour to swap with and leave one row for the
        // swipe.
        addType(1L, 100f, 1f, 1, 1);
        addType(2L, 200f, 1f, 1, 2);
        addType(3L, 300f, 1f, 1, 3);
        // The edit screen is started with the intent the add screen fires on its button, so it
        // gets exactly the extras the real path sends.
        ActivityController<AddWaterActivity> addWater = Robolectric.buildActivity(AddWaterActivity.class).setup();
        addWater.get().findViewById(R.id.editDrinkSizesBtn).performClick();
        EditWaterTankActivity a = Robolectric.buildActivity(EditWaterTankActivity.class,
                shadowOf(addWater.get()).getNextStartedActivity()).setup().get();
        RecyclerView rv = list(a, R.id.recyclerView);

        // Each row shows its drink's image once Glide's load completes.
        ImageView image = row(rv, 0).findViewById(R.id.img);
        // Waiting for the image lets the asynchronous binding finish before the drag, so later
        // loads cannot rebind the rows mid-test.
        HistoryActivityTest.waitFor(() -> image.getDrawable() != null);

        // Drag the first row below the second.
        ItemMoveCallback callback = new ItemMoveCallback(a);
        // The calls follow ItemTouchHelper's order: select for drag, move, then release to idle.
        // The order numbers are asserted only after the release.
        callback.onSelectedChanged(rv.findViewHolderForAdapterPosition(0), ItemTouchHelper.ACTION_STATE_DRAG);
        callback.onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(1));
        callback.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        // Trace: rows [1, 2, 3] with row 0 moved onto row 1 become [2, 1, 3], and the stored order
        // numbers are their zero-based positions 0, 1 and 2.
        assertEquals(0, type(2L).getOrderNumber());
        assertEquals(1, type(1L).getOrderNumber());
        assertEquals(2, type(3L).getOrderNumber());

        // A row's tap edits it.
        rv = list(a, R.id.recyclerView);
        // The list is read again after the move, and row 0 is now type 2. That is why the edit
        // below lands on id 2.
        row(rv, 0).performClick();
        // Idling runs the pending fragment transaction, so the dialog can be found by its
        // class-name tag.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag(CustomDrinkDialog.class.getName())).getDialog();
        ((EditText) dialog.findViewById(R.id.customQuantityET)).setText("250");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(250f, type(2L).getQuantity(), 0.01f);

        // A swipe deletes.
        callback.onSwiped(list(a, R.id.recyclerView).findViewHolderForAdapterPosition(2), ItemTouchHelper.END);
        // After the drag, position 2 held type 3. The DAO returns null for it once the swipe
        // removes it.
        assertEquals(null, type(3L));

        // Back on the add screen, the list follows.
        addWater.pause().resume();
        // The add screen refreshes on resume. Its first row shows the type edited to 250.
        RecyclerView drinks = list(addWater.get(), R.id.horizontal_recycler_view);
        assertEquals(3, drinks.getAdapter().getItemCount());
        assertEquals("250 ml", ((TextView) row(drinks, 0).findViewById(R.id.tvDescription)).getText().toString());
    }

    @Test
    public void aDrinkDialogSavesAfterARotationAndClosesAfterTheProcessEnded() {
        PrefHelper.setGoalUnit(RuntimeEnvironment.getApplication(), 1);
        addType(1L, 100f, 1f, 1, 1);
        // One stored type means row 0 is always id 1 in this test.
        ActivityController<EditWaterTankActivity> c = Robolectric.buildActivity(EditWaterTankActivity.class).setup();
        row(list(c.get(), R.id.recyclerView), 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() stands in for a rotation. The dialog fragment comes back with the new
        // activity and still writes to id 1 on OK.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) c.get().getSupportFragmentManager()
                .findFragmentByTag(CustomDrinkDialog.class.getName())).getDialog();
        ((EditText) dialog.findViewById(R.id.customQuantityET)).setText("250");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(250f, type(1L).getQuantity(), 0.01f);

        row(list(c.get(), R.id.recyclerView), 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle state = new Bundle();
        // The dialog is opened again before saving, so the Bundle holds an open CustomDrinkDialog.
        c.pause().saveInstanceState(state);
        // A new process rebuilds the screen and its dialog from the saved state alone.
        EditWaterTankActivity restored = Robolectric.buildActivity(EditWaterTankActivity.class).setup(state).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The restored screen has no dialog fragment left after idling, while its list still loads
        // the one stored type.
        assertNull(restored.getSupportFragmentManager().findFragmentByTag(CustomDrinkDialog.class.getName()));
        assertEquals(1, list(restored, R.id.recyclerView).getAdapter().getItemCount());
    }
}
