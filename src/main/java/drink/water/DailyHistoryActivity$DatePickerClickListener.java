package drink.water;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;

import java.util.Calendar;

/**
 * Opens a date picker set to the day currently shown, and keeps the dialog on the activity.
 */
class DailyHistoryActivity$DatePickerClickListener implements View.OnClickListener {

    DailyHistoryActivity activity;
    EditText dateText;

    DailyHistoryActivity$DatePickerClickListener(DailyHistoryActivity activity, EditText editText) {
        this.activity = activity;
        this.dateText = editText;
    }

    @Override
    public void onClick(View view) {
        DatePickerDialog.OnDateSetListener onDateSetListener = new DailyHistoryActivity$DatePickerClickListener$DateSetListener(this);
        activity.datePickerDialog = new DatePickerDialog(activity, onDateSetListener,
                activity.calendar.get(Calendar.YEAR),
                activity.calendar.get(Calendar.MONTH),
                activity.calendar.get(Calendar.DAY_OF_MONTH));
        activity.datePickerDialog.show();
    }
}
