/*
 * Asks the user to rate the app and records the answer in preferences, marking the prompt as shown
 * each time the dialog is built. Rate now sets both rateKey and ratedKey, logs the choice, opens
 * the store page and thanks the user. Never sets rateKey only, and Later sets neither key. Each
 * button then refreshes the hint box when the host is a MainActivity.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.analytics.AnalyticsLogger;
import app.analytics.EventNames;
import drink.water.MainActivity;
import drink.water.PrefHelper;
import drink.water.reminder.aquarium.R;

public class RateAppDialog extends DialogFragment  {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		PrefHelper.markRateActionShown(getActivity());
		
		return new AlertDialog.Builder(getActivity())
		.setTitle(R.string.dialog_rate_title)
		.setMessage(R.string.dialog_rate_message)

		.setPositiveButton(R.string.dialog_rate_now,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Any failure is ignored, including a host that is not a MainActivity.
						// Steps already done, such as the saved preferences and the store launch,
						// are not undone.
						try {

							PrefHelper.setBooleanPref(getActivity(),
									PrefHelper.rateKey, true);
							PrefHelper.setBooleanPref(getActivity(),
									PrefHelper.ratedKey, true);

							AnalyticsLogger.logEvent(EventNames.rateButtonPressed, null, getActivity());

							PrefHelper.openAppInStore(getActivity());

							Toast.makeText(getActivity(),
											R.string.dialog_rate_thank_you,
											Toast.LENGTH_SHORT).show();
							
							((MainActivity) getActivity()).refreshHintBox();

						} catch (Exception e) {
							// do nothing
						}
					}
				})
		.setNeutralButton(R.string.dialog_rate_later,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Leaves both rate keys unchanged, so only the log entry and the refresh
						// record this choice.
						AnalyticsLogger.logEvent(EventNames.rateLaterButtonPressed, null, getActivity());
						dismiss();
						if (getActivity() instanceof MainActivity)
							((MainActivity) getActivity()).refreshHintBox();
					}
				})
		.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PrefHelper.setBooleanPref(getActivity(),
								PrefHelper.rateKey, true);
						AnalyticsLogger.logEvent(EventNames.rateNeverButtonPressed, null, getActivity());
						dismiss();
						if (getActivity() instanceof MainActivity)
							((MainActivity) getActivity()).refreshHintBox();

					}
				}).create();
	}
}
