/*
 * Shows a non-cancelable update prompt with the app name and an update message. Its single button
 * opens the app's store listing, and since there is no other button, pressing it is the only way
 * to close the dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import drink.water.PrefHelper;
import drink.water.reminder.aquarium.R;

public class UpdateDialog extends DialogFragment {

    public static void showUpdateDialog(AppCompatActivity activity) {
        try {
            UpdateDialog dialog = new UpdateDialog();
            PrefHelper.showDialogFragment(activity, dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This is set before the dialog is built, so back presses and outside taps cannot dismiss
        // it.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(null)
                .setMessage(getString(R.string.app_name) + " - " + getString(R.string.update_available))
                .setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Any failure to open the store is ignored, and the alert still closes
                            // after the click.
                            PrefHelper.openAppInStore(getActivity());
                        } catch (Exception e){}
                    }
                })
                .create();
    }
}
