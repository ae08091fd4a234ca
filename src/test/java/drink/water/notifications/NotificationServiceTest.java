/*
 * Runs NotificationService by hand under Robolectric and checks when it posts the drink reminder
 * with notification id 1. setUp fixes a 2000 goal and an all-day wake window. Each test adds drink
 * events through the application's DAO, fires the service and inspects the shadow notification and
 * alarm managers. A reminder should appear only below the goal and inside the window, and it
 * should open MainActivity with a next alarm scheduled.
 */
package drink.water.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.Date;

import drink.water.MainActivity;
import drink.water.MainApplication;
import drink.water.PrefHelper;
import drink.water.data_greendao.DrinkEvent;
import drink.water.reminder.aquarium.R;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        PrefHelper.setGoal(context, 2000);
        PrefHelper.setGoalUnit(context, 1);
        // awake all day
        PrefHelper.setWakeupHour(context, 0);
        PrefHelper.setSleepHour(context, 23);
        PrefHelper.setSleepMinute(context, 59);
    }

    /**
     * Stores a drink dated now with ml as both amounts, so it counts toward today's total.
     */
    private void drink(float ml) {
        MainApplication.getInstance().getDrinkEventDao().insert(
                new DrinkEvent(null, new Date(), 1L, ml, null, ml, 100f, 2000f, 70f));
    }

    private void fire() {
        // create() gives the service its lifecycle and context; onHandleIntent is then called
        // directly, so its work is finished before the assertions run.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onHandleIntent(new Intent());
    }

    @Test
    public void reminderIsPostedBelowGoalInsideTheWindowAndOpensMainActivity() {
        // 500 of the 2000 ml goal leaves the day below target.
        drink(500);
        fire();

        Notification n = notifications.getNotification(1);
        assertNotNull(n);
        assertEquals(context.getString(R.string.notification_title), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(context.getString(R.string.notification_sub_title), n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntents()[0];
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // and the next one is scheduled
        assertNotNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void noReminderOutsideTheWindowOrAtTheGoal() {
        // The window starts two hours after the current hour and lasts one hour, so now is outside
        // it; at 14:xx it is 16:00 to 17:00, and at 23:xx it is 01:00 to 02:00.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        PrefHelper.setWakeupHour(context, (hour + 2) % 24);
        PrefHelper.setWakeupMinute(context, 0);
        PrefHelper.setSleepHour(context, (hour + 3) % 24);
        PrefHelper.setSleepMinute(context, 0);
        fire();
        assertNull(notifications.getNotification(1));

        // Restores the all-day window and the goal, so only the amount drunk can keep the reminder
        // away.
        setUp();
        // 2000 equals the goal, and reaching it exactly is expected to suppress the reminder.
        drink(2000);
        fire();
        assertNull(notifications.getNotification(1));

        // at the goal the alarm only schedules the next one, no service is started
        Ticker.cancelAlarm(context, Ticker.alarmRequestCode);
        NotificationService.start(context, new Intent());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size() > 0);
    }
}
