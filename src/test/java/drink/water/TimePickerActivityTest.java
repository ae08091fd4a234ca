/*
 * Checks that TimePickerActivity stores a picked sleep time and returns it, and that it refuses a
 * wake-up time equal to the sleep time. pick starts the activity with an option extra, answers the
 * time dialog it shows, and idles the looper so the result is in place before the assertions.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import drink.water.reminder.aquarium.R;

@RunWith(RobolectricTestRunner.class)
public class TimePickerActivityTest {

    private TimePickerActivity pick(String option, int hour, int minute) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimePickerActivity.class).putExtra("option", option);
        TimePickerActivity activity = Robolectric.buildActivity(TimePickerActivity.class, intent).setup().get();
        // The activity shows a TimePickerDialog during setup. Setting its time and pressing the
        // positive button stands in for the user's choice.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void pickedTimeIsSavedAndReturned() {
        Context context = RuntimeEnvironment.getApplication();
        TimePickerActivity activity = pick("sleep", 23, 15);

        // A valid time finishes the activity with RESULT_OK and the hour and minute as extras, and
        // is saved as the sleep time.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(23, result.getIntExtra("hour", -1));
        assertEquals(15, result.getIntExtra("minute", -1));
        assertEquals(23, PrefHelper.getSleepHour(context));
        assertEquals(15, PrefHelper.getSleepMinute(context));

        // a wake-up time equal to the sleep time is refused
        activity = pick("wakeup", 23, 15);
        // The refused pick shows the start-end-same error toast, returns RESULT_CANCELED, and
        // leaves the wake-up hour at 8.
        assertEquals(context.getString(R.string.error_reminder_start_end_same), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(8, PrefHelper.getWakeupHour(context));
    }
}
