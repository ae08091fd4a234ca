/*
 * Shows a time picker dialog that starts at the stored hour and minute. The chosen time goes to an
 * OnTimeSetListener, and the host is told when the fragment is destroyed.
 */
package drink.water;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.fragment.app.DialogFragment;

import drink.water.reminder.aquarium.R;

public class TimePickerFragment extends DialogFragment{



    private int hour;
    private int minute;

    private TimePickerDialog.OnTimeSetListener timeSetListener;
    private TimePickerListener listener;


    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // The host must implement both listeners or these casts throw; this replaces any listener
        // given to the constructor.
        timeSetListener = (TimePickerDialog.OnTimeSetListener) context;
        listener = (TimePickerListener) context;
    }



    public TimePickerFragment() {
    }

    public TimePickerFragment(int hour, int minute, TimePickerDialog.OnTimeSetListener onTimeSetListener) {
        this.hour = hour;
        this.minute = minute;
        timeSetListener = onTimeSetListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hour and minute live only in fields, so the instance is kept across configuration
        // changes instead of being recreated.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new TimePickerDialog(getActivity(), R.style.MyDatePickerDialogStyle, timeSetListener, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Runs on every destroy, whether or not a time was set.
        listener.onPickerClosed();
    }

    public interface TimePickerListener {
        void onPickerClosed();
    }
}
