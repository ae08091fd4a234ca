/*
 * Lets the user choose how often reminders fire, from 5 to 240 minutes in steps of 5, as a
 * single-choice list with the current value checked. show stores the current minutes in a field
 * rather than in the arguments, and setRetainInstance keeps it across configuration changes.
 * Picking an entry saves it, reschedules reminders through Ticker and finishes the host, which
 * must be a FrequencyActivity. Cancel and the back key only finish the host.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import drink.water.FrequencyActivity;
import drink.water.MainApplication;
import drink.water.PrefHelper;
import drink.water.notifications.Ticker;
import drink.water.reminder.aquarium.R;

public class FrequencyDialog extends DialogFragment {

    private int minutes;

    public static void show(AppCompatActivity activity, int minutes) {
        try {
            FrequencyDialog frag = new FrequencyDialog();
            frag.setMinutes(minutes);
            frag.setArguments(new Bundle());
            PrefHelper.showDialogFragment(activity, frag);
        } catch (Exception e) {
            MainApplication.recordException(e);
        }

    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is not cancelable, so the dialog does not close on its own for back or
        // outside taps, despite the builder's setCancelable(true). onResume handles the back key
        // itself.
        setCancelable(false);
        setRetainInstance(true);


    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.select_dialog_singlechoice);


        // Maps minutes to a list row: 30 gives row 5, 7 rounds down to row 0, and anything under 5
        // gives -1, which leaves no row checked.
        int checked = (minutes / 5) - 1;

        // Adds 48 rows, for i from 1 to 48, labelled 5, 10 and so on up to 240 minutes.
        for (int i = 1; i < 49; i++) {
            adapter.add(PrefHelper.formatFrequency(getActivity(), i * 5));
        }


        builder.setTitle(R.string.settings_notifications_frequency)
                .setCancelable(true)
                .setSingleChoiceItems(adapter, checked, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Reverses the row mapping above: row 0 is 5 minutes and row 47 is 240.
                        int minutes = (which + 1) * 5;
                        try {
                            PrefHelper.setFrequencyInMinutes(getActivity(), minutes);
                            Ticker.reschedule(getActivity());
                            ((FrequencyActivity) getActivity()).finish();
                        } catch (Exception e) {
                            MainApplication.recordException(e);
                        }

                    }

                }).setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((FrequencyActivity) getActivity()).finish();
            }
        });

        return builder.create();


    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Consumes the back key, closes the dialog and finishes the host activity, just as
                // Cancel does.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    ((FrequencyActivity) getActivity()).finish();
                    return true;
                } else {
                    return false;
                }
            }
        });

    }
}
