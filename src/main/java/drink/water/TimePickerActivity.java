/*
 * Lets the time picker run as a screen of its own. onCreate shows a TimePickerFragment preset with
 * the stored time. onTimeSet checks the choice, stores it and sets the result. onPickerClosed ends
 * the activity when the picker goes away, and because the result is set before that finish, the
 * caller can read it.
 */
package drink.water;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import drink.water.reminder.aquarium.R;

/**
 * Shows the time picker for the wake-up ("option" = "wakeup") or sleep ("option" = "sleep") time.
 * The picked time is saved and returned as "hour" and "minute". As in the settings screen, a time
 * equal to the other end of the window is refused.
 */
public class TimePickerActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener, TimePickerFragment.TimePickerListener {

    /**
     * Read from the intent on every onCreate, so it is correct after recreation too. Any option
     * other than "wakeup", a missing one included, means sleep.
     */
    private boolean isWakeup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isWakeup = "wakeup".equals(getIntent().getStringExtra("option"));

        // The retained picker survives recreation, so it is only added once.
        if (savedInstanceState == null) {
            // The picker starts at the stored time of the chosen end of the window.
            int hour = isWakeup ? PrefHelper.getWakeupHour(this) : PrefHelper.getSleepHour(this);
            int minute = isWakeup ? PrefHelper.getWakeupMinute(this) : PrefHelper.getSleepMinute(this);
            new TimePickerFragment(hour, minute, this).show(getSupportFragmentManager(), "timePicker");
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // Each branch compares with the opposite end. With sleep stored at 7:00, a wake-up pick of
        // 7:00 is refused and 7:01 is saved.
        if (isWakeup) {
            if (hour == PrefHelper.getSleepHour(this) && minute == PrefHelper.getSleepMinute(this)) {
                Toast.makeText(this, R.string.error_reminder_start_end_same, Toast.LENGTH_LONG).show();
                // Leaves without saving and without setting a result.
                return;
            }
            PrefHelper.setWakeupHour(this, hour);
            PrefHelper.setWakeupMinute(this, minute);
        } else {
            if (hour == PrefHelper.getWakeupHour(this) && minute == PrefHelper.getWakeupMinute(this)) {
                Toast.makeText(this, R.string.error_reminder_start_end_same, Toast.LENGTH_LONG).show();
                return;
            }
            PrefHelper.setSleepHour(this, hour);
            PrefHelper.setSleepMinute(this, minute);
        }

        // Only the result is set here; finishing waits for onPickerClosed.
        Intent data = new Intent();
        data.putExtra("hour", hour);
        data.putExtra("minute", minute);
        setResult(RESULT_OK, data);
    }

    @Override
    public void onPickerClosed() {
        finish();
    }
}
