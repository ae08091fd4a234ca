/*
 * Opens NotificationSettingsFragment in SettingsActivity and checks that its preferences
 * reschedule alarms, replace the notification channel id, refuse a start time equal to the end
 * time, and open their own setting screens or the help dialog. pickTime works the time picker the
 * way a user would: click the preference, set the time on the latest dialog, confirm, then idle
 * the looper.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import drink.water.FrequencyActivity;
import drink.water.NotificationSoundActivity;
import drink.water.PrefHelper;
import drink.water.SettingsActivity;
import drink.water.WeekdaysActivity;
import drink.water.notifications.NotificationService;
import drink.water.reminder.aquarium.R;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SettingsActivity activity;
    private NotificationSettingsFragment fragment;

    @Before
    public void setUp() {
        // Exact alarms are allowed before the activity starts, so rescheduling can take place
        // during setup and on each change.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Intent intent = new Intent(context, SettingsActivity.class).putExtra("fragmentName", NotificationSettingsFragment.class.getName());
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        fragment = (NotificationSettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private Preference pref(int key) {
        return fragment.findPreference(context.getString(key));
    }

    private void pickTime(int key, int hour, int minute) {
        pref(key).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is set on the picker before its positive button is pressed, and the idle lets
        // the save and any toast run.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingChangesRescheduleAndRecreateTheChannel() {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Read before the change so the new id can be compared with it.
        String channel = NotificationService.getChannelId(context);
        ((CheckBoxPreference) pref(R.string.settings_notifications_vibration_key)).performClick();
        // An app cannot change the vibration of an Android channel once it has been created, so
        // toggling vibration must produce a different channel id; a reminder alarm stays pending.
        assertNotEquals(channel, NotificationService.getChannelId(context));
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());

        // reminders off: the pending reminder is cancelled
        ((CheckBoxPreference) pref(R.string.settings_notifications_key)).performClick();
        // A count of zero means the reminder was removed, not replaced with a new one.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void startTimeEqualToEndTimeIsRefused() {
        // 22:00 equals the end time, so it is refused with a toast and the wake-up hour keeps its
        // default of 8.
        pickTime(R.string.settings_notifications_starting_time, 22, 0);
        assertEquals(context.getString(R.string.error_reminder_start_end_same), ShadowToast.getTextOfLatestToast());
        assertEquals(8, PrefHelper.getWakeupHour(context));

        // 7:30 is accepted; hour and minute are stored separately, and the summary shows the
        // formatted time.
        pickTime(R.string.settings_notifications_starting_time, 7, 30);
        assertEquals(7, PrefHelper.getWakeupHour(context));
        assertEquals(30, PrefHelper.getWakeupMinute(context));
        assertEquals(PrefHelper.formatTime(context, 7, 30), pref(R.string.settings_notifications_starting_time).getSummary());
    }

    @Test
    public void entriesOpenTheirScreensAndTheHelp() {
        // getNextStartedActivity takes each started intent off the queue, so each check reads the
        // activity the click just before it started.
        pref(R.string.settings_notifications_frequency).performClick();
        assertEquals(FrequencyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        pref(R.string.settings_notifications_weekdays).performClick();
        assertEquals(WeekdaysActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        pref(R.string.settings_notifications_sound_customize_key).performClick();
        assertEquals(NotificationSoundActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // "Not working" opens a dialog whose message contains the general tip, filled in with the
        // app name.
        pref(R.string.settings_notifications_not_working).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        String text = ((TextView) help.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text.contains(context.getString(R.string.settings_notifications_fix_general, context.getString(R.string.app_name))));
    }
}
