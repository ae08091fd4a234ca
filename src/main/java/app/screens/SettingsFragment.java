/*
 * Shows the aquarium settings screen from an XML resource and opens the fish and background
 * pickers on tap. It also keeps three pro-only settings locked for users without a subscription.
 * When the user isn't subscribed, onCreatePreferences resets those three to free values. Their
 * change listeners reject any non-free change and open the sales screen instead. Each locked
 * setting shows a red pro icon before subscribing and a blue one after, refreshed on every resume.
 */
package app.screens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;

import drink.water.ChooseBgActivity;
import drink.water.ChooseFishActivity;
import drink.water.ChooseOtherFishActivity;
import drink.water.MainApplication;
import drink.water.SalesActivity;
import drink.water.PrefHelper;
import drink.water.reminder.aquarium.R;

import app.analytics.AnalyticsLogger;
import app.analytics.EventNames;

public class SettingsFragment extends PreferenceFragmentCompat {
    private ListPreference intervalPref;
    private SeekBarPreference fishCountPref;
    private CheckBoxPreference allFishLookPref;

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Preferences without a key get default handling.
        if (preference.getKey() == null) {
            return false;
        }
        // Keys are compared with resource strings, and a match starts the matching picker
        // activity.
        Context appContext = MainApplication.getAppContext();
        if (preference.getKey().equals(appContext.getString(R.string.settings_choose_fish_key))) {
            AnalyticsLogger.logEvent(EventNames.settingsChooseFish, null, appContext);
            ChooseFishActivity.start(getActivity());
            return true;
        } else if (preference.getKey().equals(getString(R.string.settings_choose_other_fish_key))) {
            ChooseOtherFishActivity.start(getActivity());
        } else if (preference.getKey().equals(getString(R.string.settings_choose_bg_key))) {
            AnalyticsLogger.logEvent(EventNames.settingsChooseBg, null, appContext);
            ChooseBgActivity.start(getActivity());
            return true;
        }
        return false;
    }

    /**
     * Red icon without a subscription, blue with one. The two methods below follow the same rule.
     */
    private void updateCheckBoxProIcon() {
        Context appContext = MainApplication.getAppContext();
        if (!PrefHelper.isProSubscribed(appContext)) {
            allFishLookPref.setIcon(R.drawable.ic_red_pro_icon);
        } else {
            allFishLookPref.setIcon(R.drawable.ic_blue_pro_icon);
        }
    }

    private void updateSeekBarProIcon() {
        Context appContext = MainApplication.getAppContext();
        if (!PrefHelper.isProSubscribed(appContext)) {
            fishCountPref.setIcon(R.drawable.ic_red_pro_icon);
        } else {
            fishCountPref.setIcon(R.drawable.ic_blue_pro_icon);
        }
    }

    private void updateListProIcon() {
        Context appContext = MainApplication.getAppContext();
        if (!PrefHelper.isProSubscribed(appContext)) {
            intervalPref.setIcon(R.drawable.ic_red_pro_icon);
        } else {
            intervalPref.setIcon(R.drawable.ic_blue_pro_icon);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        setPreferencesFromResource(R.xml.settings_aquarium, rootKey);

        // Reads the stored interval directly from default shared preferences, where androidx
        // preferences save their values.
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        intervalPref = (ListPreference) findPreference(getString(R.string.settings_present_interval_key));

        String storedInterval = defaultPrefs.getString(getString(R.string.settings_present_interval_key), null);
        // With no stored value, the list starts at its first entry.
        if (storedInterval == null) {
            if (intervalPref != null) {
                intervalPref.setValueIndex(0);
            }
        }

        // Without a subscription the interval goes back to the first entry, even if a pro value
        // was saved earlier.
        if (!PrefHelper.isProSubscribed(getActivity())) {
            intervalPref.setValueIndex(0);
        }
        if (intervalPref != null) {
            intervalPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Index 0 is allowed for everyone, and any other entry needs a subscription.
                    // Returning false keeps the old value, so a free user who picks entry 2 stays
                    // on entry 0 and is sent to the sales screen.
                    int index = intervalPref.findIndexOfValue(newValue.toString());
                    if (PrefHelper.isProSubscribed(MainApplication.getAppContext()) || index == 0) {
                        return true;
                    } else {
                        openSalesActivity();
                        return false;
                    }
                }
            });
            updateListProIcon();
        }

        fishCountPref = (SeekBarPreference) findPreference(getString(R.string.settings_number_fish_shown_same_time_key));
        if (fishCountPref != null) {
            if (!PrefHelper.isProSubscribed(getActivity())) {
                // Free users are held at 3 fish.
                fishCountPref.setValue(3);
            }
            fishCountPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Any change to the count needs a subscription, even a move back to 3.
                    if (PrefHelper.isProSubscribed(MainApplication.getAppContext())) {
                        return true;
                    } else {
                        openSalesActivity();
                        return false;
                    }
                }
            });
            updateSeekBarProIcon();
        }

        allFishLookPref = (CheckBoxPreference) findPreference(getString(R.string.settings_all_fish_look_like_main_fish_key));

        if (allFishLookPref != null) {
            if (!PrefHelper.isProSubscribed(getActivity())) {
                // Free users have this option unchecked.
                allFishLookPref.setChecked(false);
            }
            allFishLookPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (PrefHelper.isProSubscribed(MainApplication.getAppContext())) {
                        return true;
                    } else {
                        openSalesActivity();
                        return false;
                    }
                }
            });
            updateCheckBoxProIcon();
        }
    }

    /**
     * Starts the sales screen from this fragment's activity.
     */
    private void openSalesActivity() {
        Intent intent = new Intent(getActivity(), SalesActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs one event each time the fragment is created.
        AnalyticsLogger.logEvent(EventNames.settingsAquarium, null, getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscription state may have changed while the screen was away, for example in the sales
        // screen, so the icons are recomputed each time it returns.
        updateSeekBarProIcon();
        updateCheckBoxProIcon();
        updateListProIcon();

    }
}
