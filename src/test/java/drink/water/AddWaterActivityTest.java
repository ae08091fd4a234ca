/*
 * Tests the add-drink screen: which drink types it offers, how a tap stores a DrinkEvent with the
 * water share applied and returns RESULT_OK, and the new-drink-type dialog. It also runs the full
 * path from the main screen, with the drink sound and opening the day's history. The helpers
 * addType, list and row are static because DailyHistoryActivityTest reuses them: they insert
 * DrinkType rows through the application's DAO and lay a RecyclerView out at phone size so its
 * view holders exist. setUp sets the goal to 2000 before each test.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.dialogs.CustomDrinkDialog;
import drink.water.data_greendao.DrinkEvent;
import drink.water.data_greendao.DrinkTypeDao;
import drink.water.reminder.aquarium.R;
import model.DrinkType;

@RunWith(RobolectricTestRunner.class)
public class AddWaterActivityTest {

    @Before
    public void setUp() {
        PrefHelper.setGoal(RuntimeEnvironment.getApplication(), 2000);
    }

    /**
     * Inserts a drink type of ml millilitres, of which the fraction perc is water, in the given
     * unit and list order, with the image "cup1.png". The add screen offers only types whose unit
     * matches the goal unit.
     */
    static void addType(long id, float ml, float perc, int unit, int order) {
        MainApplication.getInstance().getDrinkTypeDao().insert(
                DrinkType.create(id, new Date(), ml, "cup1.png", unit, perc, false, order));
    }

    /** Opens the screen and lays its list out, as it shows on a phone. */
    static RecyclerView list(Activity a, int id) {
        // Runs pending main-looper work so the adapter holds its data before layout.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = a.findViewById(id);
        // A fixed 1080x1920 measure and layout makes the RecyclerView create view holders; without
        // it, row() finds none.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    static View row(RecyclerView rv, int position) {
        // Throws a NullPointerException if the position has no bound view holder, for example
        // before list() has laid the list out.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private AlertDialog openNewDrinkDialog(AddWaterActivity a) {
        RecyclerView rv = list(a, R.id.horizontal_recycler_view);
        // The last row is the "+" item, which shows CustomDrinkDialog under its class name as tag;
        // the idle that follows lets the fragment commit so it can be found.
        row(rv, rv.getAdapter().getItemCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(CustomDrinkDialog.class.getName());
        return (AlertDialog) f.getDialog();
    }

    @Test
    public void tappingADrinkStoresItsEvent() {
        // Goal unit 1 shows type 1 and hides type 2, which is in unit 2.
        PrefHelper.setGoalUnit(RuntimeEnvironment.getApplication(), 1);
        addType(1L, 250f, 0.8f, 1, 1);
        addType(2L, 300f, 1f, 2, 2); // another unit: not offered
        MainApplication.getInstance().getDrinkTypeDao().insert(
                DrinkType.create(3L, new Date(), 200f, "coffee.png", 1, 1f, false, 3)); // pro only: hidden for free users
        AddWaterActivity a = Robolectric.buildActivity(AddWaterActivity.class).setup().get();
        RecyclerView rv = list(a, R.id.horizontal_recycler_view);
        assertEquals(2, rv.getAdapter().getItemCount()); // the drink and "+"
        // The label combines the raw amount and the water share.
        assertEquals("250 ml (80%)", ((TextView) row(rv, 0).findViewById(R.id.tvDescription)).getText().toString());

        row(rv, 0).performClick();

        List<DrinkEvent> events = MainApplication.getInstance().getDrinkEventDao().loadAll();
        assertEquals(1, events.size());
        // The stored amount counts water only: 250 ml at 0.8 gives 200, while the raw amount stays
        // 250.
        assertEquals(200f, events.get(0).getQuantityMl(), 0.01f);
        assertEquals(250f, events.get(0).getRawQuantityMl(), 0.01f);
        assertEquals(Long.valueOf(1L), events.get(0).getWaterType());
        assertEquals(200, MainApplication.getInstance().getTodayAmount(a));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // One tap returns RESULT_OK and finishes the screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void aDrinkFromTheMainScreenCountsItsWaterWithTheSoundAndTheAmountOpensTheDay() {
        Application app = RuntimeEnvironment.getApplication();
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        // With the choreographer paused, animation frames do not run during idling.
        ShadowChoreographer.setPaused(true);
        PrefHelper.setBooleanPref(app, PrefHelper.onboardedKey, true);
        PrefHelper.setGoalUnit(app, 1);
        // Turns the drink sound on so the play can be counted.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.settings_sound_drink_key), true).commit();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        MainActivity main = c.get();
        // The type is added after the main screen has started; the add screen reads it when it is
        // built.
        addType(1L, 500f, 0.8f, 1, 0);

        main.findViewById(R.id.addWater).performClick();
        // The add button starts AddWaterActivity for a result, and its intent is replayed into a
        // built activity.
        Intent addIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        AddWaterActivity add = Robolectric.buildActivity(AddWaterActivity.class, addIntent).setup().get();
        row(list(add, R.id.horizontal_recycler_view), 0).performClick();
        // Hands the add screen's result back to the main screen as the system would.
        shadowOf(main).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // 500 ml at 0.8 gives 400 ml of water, and the 2-second idle lets the main screen update
        // the label.
        assertEquals("Already drunk: 400 ml", ((TextView) main.findViewById(R.id.doneTV)).getText().toString());
        assertEquals(1, played.size());

        main.findViewById(R.id.doneTV).performClick();
        // Tapping the amount opens DailyHistoryActivity with today's time in the "millis" extra.
        Intent day = shadowOf(main).getNextStartedActivity();
        assertEquals(DailyHistoryActivity.class.getName(), day.getComponent().getClassName());
        assertTrue(PrefHelper.isSameDayDates(new Date(), new Date(day.getLongExtra("millis", 0))));
        // Destroys the main screen and clears sticky events so later tests start without them.
        c.pause().stop().destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void newDrinkTypeIsSavedFirstInTheUsersUnit() {
        // In unit 2 the dialog's amounts are converted with OnboardingActivity.mlPerOz: 8 becomes
        // 8*mlPerOz ml, and its 50% water becomes 4*mlPerOz.
        PrefHelper.setGoalUnit(RuntimeEnvironment.getApplication(), 2);
        addType(1L, 250f, 1f, 2, 1);
        AddWaterActivity a = Robolectric.buildActivity(AddWaterActivity.class).setup().get();
        AlertDialog dialog = openNewDrinkDialog(a);
        ((EditText) dialog.findViewById(R.id.customQuantityET)).setText("8");
        ((EditText) dialog.findViewById(R.id.customWaterPercET)).setText("50");
        GridView grid = dialog.findViewById(R.id.gridView);
        // Picks the image at grid position 2, which is saved as the name "glass1".
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.imgView).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        List<DrinkType> types = MainApplication.getInstance().getDrinkTypeDao().queryBuilder()
                .orderAsc(DrinkTypeDao.Properties.OrderNumber).build().list();
        // Ordered by OrderNumber, the new type comes first with order 0, ahead of type 1 with
        // order 1.
        assertEquals(2, types.size());
        DrinkType added = types.get(0);
        assertEquals(2, added.getUnit());
        assertEquals(8 * OnboardingActivity.mlPerOz, added.getQuantity(), 0.01f);
        assertEquals(4 * OnboardingActivity.mlPerOz, added.getWaterQuantity(), 0.01f);
        assertEquals("glass1", added.getName());
        assertEquals(0, added.getOrderNumber());
        assertEquals(1L, (long) types.get(1).getId());
    }

    @Test
    public void waterShareOver100IsRefused() {
        AddWaterActivity a = Robolectric.buildActivity(AddWaterActivity.class).setup().get();
        AlertDialog dialog = openNewDrinkDialog(a);
        EditText perc = dialog.findViewById(R.id.customWaterPercET);
        Button save = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // 101% disables Save; 100% is the highest share allowed.
        perc.setText("101");
        assertFalse(save.isEnabled());
        perc.setText("100");
        assertTrue(save.isEnabled());
    }
}
