/*
 * Shows the general settings screen from R.xml.settings_general and handles taps on its action
 * entries: terms of use, data privacy, a licences dialog, sending the user's data by email, and
 * asking for privacy consent again by restarting MainActivity. The consent entry is visible only
 * when PrefHelper.hasPurchases returns true, and this is checked once in onCreate. While the
 * screen is resumed it listens to the default SharedPreferences and passes changes of the
 * analytics and crash-reporting toggles to MainApplication. The listener is registered in onResume
 * and removed in onPause.
 */
package app.screens;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import drink.water.PrefHelper;
import drink.water.MainActivity;
import drink.water.MainApplication;
import drink.water.reminder.aquarium.R;

public class GeneralSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Each branch compares the tapped key with a string resource. Returning true marks the tap
        // as handled, so the default handling in super is skipped.
        Context context = MainApplication.getAppContext();
        if (preference.getKey().equals(context.getString(R.string.settings_impressum))) {
            PrefHelper.openTermsOfUse(getActivity());

            return true;
        } else if (preference.getKey().equals(context.getString(R.string.settings_data_privacy))) {
            PrefHelper.openDataPrivacy(getActivity());

            return true;
        } else if (preference.getKey().equals(context.getString(R.string.settings_licences))) {
            // Show a dialog which contains the open source licences of this app
            try {
                // Any exception from reading licences.txt or from building the dialog is caught
                // and printed. A missing asset then shows no dialog, but the tap still counts as
                // handled.
                final String licences = PrefHelper.readAssetText(getActivity(),  "licences.txt" );
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle(context.getString(R.string.settings_licences))
                        .setMessage(licences)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener(){
                            // The listener does nothing; AlertDialog dismisses itself when one of
                            // its buttons is pressed.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        } else if (preference.getKey().equals(context.getString(R.string.settings_gdpr_right_to_data_portability))) {
            PrefHelper.sendDataByEmail(getActivity());
            return true;
        } else if(preference.getKey().equals(context.getString(R.string.settings_change_data_privacy_consent))) {

            // The flag is stored before the activity is started, so it is already set when the new
            // task comes up.
            PrefHelper.setShouldShowPrivacyForm(getActivity(), true);  // Set the flag

            // Restart app
            Intent restartActivity = new Intent(getActivity(), MainActivity.class);
            // CLEAR_TASK together with NEW_TASK finishes every activity in the current task and
            // starts MainActivity as the root of a fresh one. CLEAR_TASK has no effect without
            // NEW_TASK.
            restartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            restartActivity.putExtra("water.activities.EXTRA_FORCE_SHOW_GDPR_DIALOG", true);
            startActivity(restartActivity);
            return true;
        }

        // Keys not matched above fall back to the default handling of PreferenceFragmentCompat.
        return super.onPreferenceTreeClick(preference);    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_general, rootKey);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate builds the preference hierarchy through onCreatePreferences, so
        // findPreference only finds entries after this call.
        super.onCreate(savedInstanceState);

        PreferenceScreen privacySettings = (PreferenceScreen) findPreference(getString(R.string.settings_change_data_privacy_consent));

        if(privacySettings != null) {
            boolean consent = PrefHelper.hasPurchases(getActivity());
            privacySettings.setVisible(consent);
        }


    }


    @Override
    public void onPause() {
        super.onPause();

        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();

        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Android reports a null key when the preferences are cleared, and there is nothing to
        // match then.
        if (key == null) {
            return;
        }

        Context context = MainApplication.getAppContext();
        if(key.equals(context.getString(R.string.tracking_analytics_firebase))) {

            try {
                // Unregistering while the toggle is applied means a preference write made during
                // setAnalyticsEnabled cannot call back into this method. The inner catch keeps a
                // failing setter from skipping the re-registration below.
                prefs.unregisterOnSharedPreferenceChangeListener(this);

                try {
                    // A missing value reads as false, so analytics stays disabled until the toggle
                    // has been stored as true.
                    boolean enableAnalytics = prefs.getBoolean(context.getString(R.string.tracking_analytics_firebase), false);
                    MainApplication.getInstance().setAnalyticsEnabled(enableAnalytics);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                prefs.registerOnSharedPreferenceChangeListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(key.equals(context.getString(R.string.tracking_crashlytics))) {

            try {
                // Uses the same unregister, apply and re-register pattern as the analytics branch,
                // this time for crash reporting.
                prefs.unregisterOnSharedPreferenceChangeListener(this);

                try {
                    boolean enableCrashlytics = prefs.getBoolean(context.getString(R.string.tracking_crashlytics), false);
                    MainApplication.getInstance().setCrashlyticsEnabled(enableCrashlytics);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                prefs.registerOnSharedPreferenceChangeListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
