/*
 * Tests how the application sums the water drunk per day in the goal unit. Three drinks are stored
 * around today's midnight: one at 00:00:00, one at 23:00 and one a second before midnight. The
 * test then checks today's and yesterday's totals, in ml and in fl oz. Each drink counts only its
 * water share, which is the water amount over the drink size.
 */
package drink.water;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import drink.water.data_greendao.DrinkEvent;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    /**
     * The seventh argument is waterMl / sizeMl, the water share. A 200 ml share of a 400 ml juice
     * gives 0.5.
     */
    private static DrinkEvent drink(Calendar when, float waterMl, float sizeMl) {
        return new DrinkEvent(null, when.getTime(), null, waterMl, "cup1.png", sizeMl, waterMl / sizeMl, 2000f, 70f);
    }

    @Test
    public void todayAmountSumsTodaysWaterInGoalUnit() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Calendar morning = Calendar.getInstance();
        // Today at 00:00:00.000 is the first instant that counts as today.
        morning.set(Calendar.HOUR_OF_DAY, 0);
        morning.set(Calendar.MINUTE, 0);
        morning.set(Calendar.SECOND, 0);
        morning.set(Calendar.MILLISECOND, 0);
        Calendar lastNight = (Calendar) morning.clone();
        // One second earlier, 23:59:59 yesterday, falls on the previous day.
        lastNight.add(Calendar.SECOND, -1);
        Calendar evening = (Calendar) morning.clone();
        // Cloned from midnight, so this is 23:00:00 today.
        evening.set(Calendar.HOUR_OF_DAY, 23);
        app.getDrinkEventDao().insert(drink(morning, 250f, 250f));
        // A juice counts with its water share only.
        app.getDrinkEventDao().insert(drink(evening, 200f, 400f));
        app.getDrinkEventDao().insert(drink(lastNight, 500f, 500f));

        // Unit 1 reports millilitres.
        PrefHelper.setGoalUnit(app, 1);
        // 250 + 200 = 450. The 500 ml from a second before midnight is left out.
        assertEquals(450, app.getTodayAmount(app));
        Calendar yesterday = (Calendar) lastNight.clone();
        // The same drink is the whole of yesterday's 500.
        assertEquals(500, app.getAmountForDay(app, yesterday));
        // fl oz: 450 ml = 15.2 oz, rounded.
        PrefHelper.setGoalUnit(app, 2);
        // Unit 2 converts the same 450 ml before rounding.
        assertEquals(15, app.getTodayAmount(app));
    }
}
