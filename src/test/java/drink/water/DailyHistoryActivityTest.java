/*
 * Tests the single-day history screen. It checks which drink events fall on the shown day, how
 * each row shows amount, water share and time, and how the date picker switches the day. It also
 * adds drinks on a past day through AddWaterActivity, with goal counting, and edits and deletes an
 * event through EditWaterTypeActivity. The helpers build calendars for a past day, insert
 * DrinkEvents straight into the DAO, and open the screen with the day's time in the "millis"
 * extra. setUp sets a goal of 2000 ml, clears sticky events and forces 24-hour time so times read
 * like "23:59".
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import drink.water.data_greendao.DrinkEvent;
import drink.water.reminder.aquarium.R;

@RunWith(RobolectricTestRunner.class)
public class DailyHistoryActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PrefHelper.setGoal(app, 2000);
        PrefHelper.setGoalUnit(app, 1);
        EventBus.getDefault().removeAllStickyEvents();
        // 24-hour format makes times read like "23:59".
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
    }

    /** Noon of the day daysBack days ago. */
    static Calendar day(int daysBack) {
        // Noon keeps the day's time away from midnight, and at() sets the exact hour later.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysBack);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    static Calendar at(Calendar day, int hour, int minute) {
        // Works on a clone so the day passed in stays at noon.
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    static long drink(Calendar when, float rawMl, float perc) {
        // Stores rawMl*perc as the water amount, for example 500 ml at 0.8 gives 400, with a null
        // id so the DAO assigns one, and returns the new row id.
        return MainApplication.getInstance().getDrinkEventDao().insert(new DrinkEvent(null, when.getTime(), 1L,
                rawMl * perc, "cup1.png", rawMl, perc, 2000f, 70f));
    }

    private DailyHistoryActivity open(Calendar day) {
        // The "millis" extra picks the day the screen shows.
        Intent intent = new Intent(app, DailyHistoryActivity.class).putExtra("millis", day.getTimeInMillis());
        return Robolectric.buildActivity(DailyHistoryActivity.class, intent).setup().get();
    }

    private static RecyclerView list(Activity a) {
        return AddWaterActivityTest.list(a, R.id.recyclerView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDrinksOfTheDayWithinItsBounds() {
        Calendar today = day(0);
        Calendar yesterday = day(1);
        // One drink a minute before midnight and one at midnight test the day's bounds.
        drink(at(yesterday, 23, 59), 500f, 0.8f);
        drink(at(today, 0, 0), 300f, 1f);

        DailyHistoryActivity a = open(yesterday);
        RecyclerView rv = list(a);
        // the 23:59 drink and the add row
        assertEquals(2, rv.getAdapter().getItemCount());
        View row = AddWaterActivityTest.row(rv, 0);
        assertEquals("500 ml", text(row, R.id.categoryTitleTxt));
        assertEquals("80%", text(row, R.id.waterPerc));
        assertEquals(View.VISIBLE, row.findViewById(R.id.waterPerc).getVisibility());
        assertEquals("23:59", text(row, R.id.timeTV));
        // Yesterday's date is shown as the "yesterday" string, not as a date.
        assertEquals(app.getString(R.string.yesterday), ((EditText) a.getSupportActionBar().getCustomView().findViewById(R.id.dateET)).getText().toString());

        // the 00:00 drink belongs to the next day; all water hides the share
        rv = list(open(today));
        assertEquals(2, rv.getAdapter().getItemCount());
        row = AddWaterActivityTest.row(rv, 0);
        assertEquals("300 ml", text(row, R.id.categoryTitleTxt));
        assertEquals("00:00", text(row, R.id.timeTV));
        // With 100% water the share is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.waterPerc).getVisibility());
    }

    @Test
    public void datePickerShowsAnotherDay() {
        Calendar twoDaysAgo = day(2);
        drink(twoDaysAgo, 250f, 1f);
        DailyHistoryActivity a = open(day(0));
        // With no drink today, only the add row is shown.
        assertEquals(1, list(a).getAdapter().getItemCount());

        EditText date = a.getSupportActionBar().getCustomView().findViewById(R.id.dateET);
        date.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picker to two days ago, and the positive button applies the date.
        dialog.updateDate(twoDaysAgo.get(Calendar.YEAR), twoDaysAgo.get(Calendar.MONTH), twoDaysAgo.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(2, list(a).getAdapter().getItemCount());
        // For a day other than today or yesterday, the field shows the system's short date format.
        assertEquals(android.text.format.DateFormat.getDateFormat(a).format(twoDaysAgo.getTime()), date.getText().toString());
    }

    @Test
    public void addedDrinkIsStoredOnTheShownDay() {
        // Each tap adds 1500 ml at 0.8, which is 1200 ml of water.
        AddWaterActivityTest.addType(1L, 1500f, 0.8f, 1, 1);
        Calendar yesterday = day(1);
        drink(yesterday, 500f, 1f);
        DailyHistoryActivity a = open(yesterday);

        // 500 + 1200 water of the first 1500 stays under the goal of 2000; the second drink crosses it
        for (int goalReached = 0; goalReached < 2; goalReached++) {
            a.findViewById(R.id.addWaterBtn).performClick();
            Intent addIntent = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(AddWaterActivity.class.getName(), addIntent.getComponent().getClassName());
            AddWaterActivity add = Robolectric.buildActivity(AddWaterActivity.class, addIntent).setup().get();
            AddWaterActivityTest.row(AddWaterActivityTest.list(add, R.id.horizontal_recycler_view), 0).performClick();
            shadowOf(a).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
            // First pass: 500 + 1200 = 1700, under 2000, so the count is 0. Second pass: 1700 +
            // 1200 = 2900, past the goal, so the count is 1.
            assertEquals(goalReached, PrefHelper.getGoalReachedCount(app));
        }

        List<DrinkEvent> events = MainApplication.getInstance().getDrinkEventDao().loadAll();
        assertEquals(3, events.size());
        // The last event added is dated on the shown day, yesterday, not today.
        assertTrue(PrefHelper.isSameDayDates(yesterday.getTime(), events.get(2).getCreated()));
        // Three drinks plus the add row.
        assertEquals(4, list(a).getAdapter().getItemCount());
        assertNotNull(EventBus.getDefault().getStickyEvent(MainActivity.ProgressUpdateEvent.class));
    }

    @Test
    public void editingAndDeletingADrink() {
        Calendar today = day(0);
        long id = drink(at(today, 9, 30), 500f, 1f);
        DailyHistoryActivity a = open(today);

        // Tapping a drink row opens EditWaterTypeActivity for a result.
        AddWaterActivityTest.row(list(a), 0).performClick();
        Intent editIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(EditWaterTypeActivity.class.getName(), editIntent.getComponent().getClassName());
        EditWaterTypeActivity edit = Robolectric.buildActivity(EditWaterTypeActivity.class, editIntent).setup().get();
        EditText quantity = edit.findViewById(R.id.customQuantityET);
        assertEquals("500", quantity.getText().toString());
        quantity.setText("400");
        ((EditText) edit.findViewById(R.id.customWaterPercET)).setText("50");
        // The image at position 2 of the edit screen's list is saved as "glass1.png".
        AddWaterActivityTest.row(AddWaterActivityTest.list(edit, R.id.horizontal_recycler_view), 2).findViewById(R.id.imgView).performClick();
        edit.findViewById(R.id.saveWaterType).performClick();
        shadowOf(a).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        DrinkEvent event = MainApplication.getInstance().getDrinkEventDao().load(id);
        assertEquals(400f, event.getRawQuantityMl(), 0.01f);
        // 400 ml at 50% gives 200 ml of water.
        assertEquals(200f, event.getQuantityMl(), 0.01f);
        assertEquals(0.5f, event.getPercWater(), 0.001f);
        assertEquals("glass1.png", event.getImageUrl());
        // Editing keeps the drink's original time, 9:30.
        assertEquals(at(today, 9, 30).getTimeInMillis(), event.getCreated().getTime());
        assertEquals("400 ml", text(AddWaterActivityTest.row(list(a), 0), R.id.categoryTitleTxt));
        assertNotNull(EventBus.getDefault().getStickyEvent(MainActivity.DataChangedEvent.class));

        AddWaterActivityTest.row(list(a), 0).performClick();
        editIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        edit = Robolectric.buildActivity(EditWaterTypeActivity.class, editIntent).setup().get();
        // Deleting returns a result the history screen uses to drop the row.
        edit.findViewById(R.id.deleteWaterType).performClick();
        shadowOf(a).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        assertEquals(0, MainApplication.getInstance().getDrinkEventDao().loadAll().size());
        // Only the add row remains.
        assertEquals(1, list(a).getAdapter().getItemCount());
        // Runs any work still queued on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
