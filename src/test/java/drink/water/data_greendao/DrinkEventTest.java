/*
 * Checks under Robolectric, with the application's own DAO, that
 * DrinkEvent.updateTodayGoalAndWeight copies the current goal and weight preferences onto today's
 * drink events. An event dated yesterday keeps the goal and weight it was stored with.
 */
package drink.water.data_greendao;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import drink.water.MainApplication;
import drink.water.PrefHelper;

@RunWith(RobolectricTestRunner.class)
public class DrinkEventTest {

    @Test
    public void updateTodayGoalAndWeightTouchesOnlyTodaysEvents() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        DrinkEventDao dao = app.getDrinkEventDao();
        Calendar yesterday = Calendar.getInstance();
        // Moving back one calendar day keeps the time of day, so this event always lands on the
        // previous local date.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        DrinkEvent today = new DrinkEvent(null, Calendar.getInstance().getTime(), null, 250f, "cup1.png", 250f, 1f, 2000f, 70f);
        DrinkEvent old = new DrinkEvent(null, yesterday.getTime(), null, 250f, "cup1.png", 250f, 1f, 2000f, 70f);
        dao.insert(today);
        dao.insert(old);
        // The preferences change only after both rows are stored with 2000 and 70, so any new
        // value on a row can only come from the update call.
        PrefHelper.setGoal(app, 2500);
        PrefHelper.setWeight(app, 80f);

        DrinkEvent.updateTodayGoalAndWeight(app, dao);

        DrinkEvent t = dao.load(today.getId());
        assertEquals(2500f, t.getGoal(), 0.01f);
        assertEquals(80f, t.getWeight(), 0.01f);
        DrinkEvent o = dao.load(old.getId());
        assertEquals(2000f, o.getGoal(), 0.01f);
        assertEquals(70f, o.getWeight(), 0.01f);
    }
}
