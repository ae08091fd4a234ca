/*
 * Builds the general settings screen from an XML resource and attaches click handlers to five of
 * its preferences. These open the legal and privacy texts, show a licences dialog read from an
 * asset, export user data, and reset consent before restarting the main screen. While resumed, the
 * fragment listens to the default shared preferences and passes changes to three tracking switches
 * on to the application object. The listener is registered in onResume and removed in onPause, so
 * switch changes made while the screen is paused are not forwarded from here.
 */
package drink.water;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.gdpr.consent.ConsentManager;

import drink.water.reminder.aquarium.R;

public class SettingsGeneralFragment extends PreferenceFragment implements SharedPreferences
        .OnSharedPreferenceChangeListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be inflated before the findPreference lookups below, which expect
        // each key to exist in the XML.
        addPreferencesFromResource(R.xml.settings_general);

        // Each click handler returns true to mark the click as handled.
        findPreference(getActivity().getString(R.string.settings_impressum))
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AppHelper.showImpressum(getActivity());
                return true;
            }
        });

        findPreference(getActivity().getString(R.string.settings_data_privacy))
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AppHelper.showDataPrivacy(getActivity());
                        return true;
                    }
                });

        findPreference(getActivity().getString(R.string.settings_licences))
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        try {
                            // The licence text comes from the asset file. If reading it or
                            // building the dialog throws, the error is logged and no dialog
                            // appears.
                            String licenceText = AppHelper.readAssetText(getActivity(), "licences.txt");
                            new AlertDialog.Builder(getActivity()).setTitle(getString(R.string
                                    .settings_licences)).setMessage(licenceText)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener
                                            () {
                                        // The Ok handler does nothing itself, because an
                                        // AlertDialog button dismisses the dialog on its own.
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return true;
                    }
                        return true;
                    }
                });

        findPreference(getActivity().getString(R.string.settings_gdpr_right_to_data_portability))
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AppHelper.exportUserData(getActivity());
                        return true;
                    }
                });

        findPreference(getActivity().getString(R.string.settings_change_data_privacy_consent))
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Consent is cleared first, and then MainActivity starts again with a flag
                        // asking it to show the consent dialog.
                        ConsentManager.getInstance().resetConsent();

                        // show the GDPR data protection dialog again
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        // Clear-task plus new-task drops the current activity stack, so the
                        // relaunched main screen becomes the only activity in its task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent
                                .FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("water.activities.EXTRA_FORCE_SHOW_GDPR_DIALOG", true);
                        // start MainActivity
                        startActivity(intent);

                        return true;
                    }
                });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the listener tied to the visible
        // fragment.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener((this));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // All three branches follow the same steps: detach this listener, read the switch (false
        // when absent), pass it to the application, then reattach. Other keys are ignored.
        if (key.equals(getString(R.string.tracking_analytics_firebase))) {
            try {
                // While the listener is detached, any preference change made during the call does
                // not re-enter this method.
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
                boolean isChecked = false;
                try {
                    isChecked = sharedPreferences
                            .getBoolean(getString(R.string.tracking_analytics_firebase), false);
                    MainApplication.getInstance().setFirebaseAnalyticsEnabled(isChecked);
                } catch (Exception e) {
                    // The inner catch lets a failing read or setter still reach the re-register
                    // call below.
                    e.printStackTrace();
                }
                sharedPreferences.registerOnSharedPreferenceChangeListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (key.equals(getString(R.string.tracking_analytics_facebook))) {
            try {
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
                boolean isChecked = false;
                try {
                    isChecked = sharedPreferences
                            .getBoolean(getString(R.string.tracking_analytics_facebook), false);
                    MainApplication.getInstance().setFacebookAnalyticsEnabled(isChecked);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sharedPreferences.registerOnSharedPreferenceChangeListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (key.equals(getString(R.string.tracking_crashlytics))) {
            try {
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
                boolean isChecked = false;
                try {
                    isChecked = sharedPreferences
                            .getBoolean(getString(R.string.tracking_crashlytics), false);
                    MainApplication.getInstance().setCrashlyticsEnabled(isChecked);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sharedPreferences.registerOnSharedPreferenceChangeListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
