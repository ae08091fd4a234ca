/*
 * Tests Ticker.computeNextTime as a pure function on a fixed Monday, with wake-up at 8:00 and
 * sleep at 22:00. Also tests Ticker's boot and package-replaced broadcasts, which should schedule
 * the next reminder while reminders are on and leave none once they are off.
 */
package drink.water.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import drink.water.reminder.aquarium.R;

@RunWith(RobolectricTestRunner.class)
public class TickerTest {

    /**
     * Day keys follow Calendar.DAY_OF_WEEK, with Sunday as 1, so "3" below is Tuesday.
     */
    private static final Set<String> ALL_DAYS = new HashSet<>(Arrays.asList("1", "2", "3", "4", "5", "6", "7"));

    /** Monday 2024-01-15 at the given time. */
    private static Calendar monday(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so results depend only on the hour and minute
        // given.
        c.clear();
        c.set(2024, Calendar.JANUARY, 15, hour, minute);
        return c;
    }

    private static String next(Calendar now, int fi, long lastDrink, Set<String> days, boolean reset) {
        Calendar c = Ticker.computeNextTime(now, 8, 0, 22, 0, fi, lastDrink, days, reset);
        // %td %tR prints the day of month and the 24-hour time, for example "15 11:00".
        return String.format("%td %tR", c, c);
    }

    @Test
    public void nextReminderFollowsWindowFrequencyWeekdaysAndLastDrink() {
        // inside the window: the next slot on the grid from the wake-up time
        assertEquals("15 11:00", next(monday(10, 10), 60, 0, ALL_DAYS, false));
        // Steps of 100 minutes from 8:00 give 9:40 and then 11:20, the first slot after 10:10.
        assertEquals("15 11:20", next(monday(10, 10), 100, 0, ALL_DAYS, false));
        // the sleep time itself still counts, after it the next day's wake-up time
        assertEquals("15 22:00", next(monday(21, 30), 60, 0, ALL_DAYS, false));
        assertEquals("16 08:00", next(monday(22, 10), 100, 0, ALL_DAYS, false));
        // only Tuesday selected
        assertEquals("16 08:00", next(monday(10, 10), 60, 0, new HashSet<>(Arrays.asList("3")), false));
        // reset reminder: one interval after the last drink
        long lastDrink = monday(9, 45).getTimeInMillis();
        // 9:45 plus 60 minutes is 10:45, already after 10:10; without reset the same last drink is
        // ignored and the grid slot 11:00 wins.
        assertEquals("15 10:45", next(monday(10, 10), 60, lastDrink, ALL_DAYS, true));
        assertEquals("15 11:00", next(monday(10, 10), 60, lastDrink, ALL_DAYS, false));
    }

    @Test
    public void bootSchedulesTheNextReminderOnlyWhileRemindersAreOn() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        new Ticker().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        String stored = PreferenceManager.getDefaultSharedPreferences(context).getString("next_alarm_time", null);
        // The stored next_alarm_time string must hold the same epoch milliseconds the alarm was
        // set for.
        assertEquals(Long.parseLong(stored), alarm.getTriggerAtMs());

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.settings_notifications_key), false).commit();
        new Ticker().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // No alarm at all means the one scheduled on boot was cancelled, not just left in place.
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
