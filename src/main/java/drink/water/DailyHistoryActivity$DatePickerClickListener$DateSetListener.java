package drink.water;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Moves the shared calendar to the picked day while keeping its time of day. It updates the label
 * and loads events directly, without the loading state.
 */
class DailyHistoryActivity$DatePickerClickListener$DateSetListener implements DatePickerDialog.OnDateSetListener {

    DailyHistoryActivity$DatePickerClickListener clickListener;

    DailyHistoryActivity$DatePickerClickListener$DateSetListener(DailyHistoryActivity$DatePickerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        clickListener.activity.calendar.set(Calendar.YEAR, year);
        clickListener.activity.calendar.set(Calendar.MONTH, monthOfYear);
        clickListener.activity.calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        clickListener.dateText.setText(PrefHelper.formatRelativeDate(clickListener.activity, clickListener.activity.calendar));
        clickListener.activity.loadEvents();
    }

}
