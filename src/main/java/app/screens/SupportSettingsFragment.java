/*
 * Shows the support preferences from settings_support_us and handles clicks by key. The
 * recommend-app key shares the app, and the translation-errors key opens a feedback email. Both
 * are consumed there. Any other keyed preference goes to the click listener, if one is set, and
 * then to the default handling. The listener comes from setPreferenceClickListener, or from the
 * host during attach when that host is SettingsActivity.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import drink.water.MainApplication;
import drink.water.PrefHelper;
import drink.water.SettingsActivity;
import drink.water.reminder.aquarium.R;

public class SupportSettingsFragment extends PreferenceFragmentCompat {
    private Preference.OnPreferenceClickListener preferenceClickListener;

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {

        // A preference with no key returns false, skipping both the listener and the default
        // handling.
        if (preference.getKey()==null) return false;

        // The key strings are read through the application context.
        Context context = MainApplication.getAppContext();

        if (preference.getKey().equals(context.getString(R.string.settings_recommend_app_key))){
            PrefHelper.shareApp(getActivity());
            return true;
        }

        else if (preference.getKey().equals(context.getString(R.string.settings_report_translation_errors_key))){
            PrefHelper.sendFeedbackEmail(getActivity());
            return true;
        }

        else {
            // The listener's return value is ignored, and the default handling still runs.
            if (preferenceClickListener!=null)
                preferenceClickListener.onPreferenceClick(preference);
        }


        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_support_us, rootKey);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires SettingsActivity to implement OnPreferenceClickListener. When
        // attaching to it, this replaces any listener set earlier through
        // setPreferenceClickListener.
        if (context instanceof SettingsActivity) preferenceClickListener = (Preference.OnPreferenceClickListener) context;
    }

    /**
     * Returns this, so the call can be chained after construction.
     */
    public SupportSettingsFragment setPreferenceClickListener(Preference.OnPreferenceClickListener preferenceClickListener) {
        this.preferenceClickListener = preferenceClickListener;
        return this;
    }
}
