/*
 * Opens each reminder setting activity and drives the dialog it shows, checking what ends up in
 * PrefHelper preferences, whether alarms are scheduled, and whether the activity finishes. The
 * weekdays test also calls WeekdaysDialog's static helpers directly to save, clear and summarise
 * the chosen days.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.HashSet;

import drink.water.FrequencyActivity;
import drink.water.NotificationSoundActivity;
import drink.water.SalesActivity;
import drink.water.SettingsActivity;
import drink.water.PrefHelper;
import drink.water.WeekdaysActivity;
import drink.water.reminder.aquarium.R;

@RunWith(RobolectricTestRunner.class)
public class ReminderDialogsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void chosenFrequencyIsSavedAndRescheduled() {
        // Lets the shadow AlarmManager accept exact alarms for the schedule set after the choice.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        FrequencyActivity activity = Robolectric.buildActivity(FrequencyActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // List positions go up in steps of 5 minutes starting at 5, so position = minutes / 5 − 1;
        // for example, 30 minutes is position 5.
        assertEquals(PrefHelper.getFrequencyInMinutes(context) / 5 - 1, dialog.getListView().getCheckedItemPosition());

        // Clicking position 5 must therefore store 30 minutes, finish the activity and leave at
        // least one alarm scheduled.
        shadowOf(dialog.getListView()).performItemClick(5);
        assertEquals(30, PrefHelper.getFrequencyInMinutes(context));
        assertTrue(activity.isFinishing());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getScheduledAlarms().size() > 0);
    }

    @Test
    public void weekdaysAreSavedAndNoneMeansEveryDay() {
        // With no days stored yet, the summary reads as all days.
        assertEquals(context.getString(R.string.settings_notifications_weekdays_all), WeekdaysDialog.getWeekdaysSummary(context));
        WeekdaysActivity activity = Robolectric.buildActivity(WeekdaysActivity.class).setup().get();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(WeekdaysDialog.class.getName());
        // Unchecking Monday to Saturday leaves only the day stored as "1", which is
        // Calendar.SUNDAY.
        int[] boxes = {R.id.cbMonday, R.id.cbTuesday, R.id.cbWednesday, R.id.cbThursday, R.id.cbFriday, R.id.cbSaturday};
        for (int box : boxes) {
            ((CheckBox) dialog.getDialog().findViewById(box)).setChecked(false);
        }
        dialog.getDialog().findViewById(R.id.doneBtn).performClick();
        assertEquals(new HashSet<>(Arrays.asList("1")), WeekdaysDialog.getSelectedWeekdays(context));
        assertTrue(activity.isFinishing());

        WeekdaysDialog.saveWeekdays(context, new HashSet<>(Arrays.asList("1", "3")));
        // Days "1" and "3" are expected in the summary with day 3 named first, then day 1, joined
        // by a comma.
        assertEquals(WeekdaysDialog.getWeekdayNames(java.util.Calendar.LONG).get(3) + ", "
                + WeekdaysDialog.getWeekdayNames(java.util.Calendar.LONG).get(1), WeekdaysDialog.getWeekdaysSummary(context));
        // After clearing, all seven days count as selected, so no stored days means every day.
        WeekdaysDialog.clearWeekdays(context);
        assertEquals(7, WeekdaysDialog.getSelectedWeekdays(context).size());
    }

    @Test
    public void freeSoundIsSavedButAProSoundOpensSalesForFreeUsers() {
        // Every media source reports a 100 ms length, so the shadow MediaPlayer can prepare any
        // sound the dialog plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        NotificationSoundActivity activity = Robolectric.buildActivity(NotificationSoundActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int free = PrefHelper.getNotificationSounds(context).size();

        // The free sounds fill the first positions, so index free is the first pro sound. For a
        // free user it opens SalesActivity and leaves the stored sound at "default".
        shadowOf(dialog.getListView()).performItemClick(free);
        assertEquals(SalesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("default", PrefHelper.getNotificationSoundPref(context));

        // Position 1 is a free sound, stored as "sound1", and choosing it finishes the activity.
        shadowOf(dialog.getListView()).performItemClick(1);
        assertEquals("sound1", PrefHelper.getNotificationSoundPref(context));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notWorkingDialogGivesTheMakersTipAndSupportMail() {
        Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // show takes a device maker name; the message must begin with that maker's tip, filled in
        // with the app name.
        new NotWorkingDialog(activity).show("samsung");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text.startsWith(context.getString(R.string.settings_notifications_fix_samsung2, context.getString(R.string.app_name))));

        // The positive button must start a send intent, the support mail, once the looper has
        // idled.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
    }
}
