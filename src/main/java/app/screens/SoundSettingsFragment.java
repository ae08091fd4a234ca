/*
 * Shows the in-app sound settings from R.xml.settings_sound and plays a preview when a sound is
 * switched on. Each sound key maps to one SoundHelper call, made only when the new value is true,
 * and a volume change replays the ocean sound. The listener is registered in onResume and removed
 * in onPause, so previews play only while the screen is in the foreground.
 */
package app.screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;

import app.analytics.AnalyticsLogger;
import app.analytics.EventNames;
import drink.water.MainApplication;
import drink.water.reminder.aquarium.R;

public class SoundSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_sound, rootKey);
        // The slider is shown without reserved icon space and without a numeric value next to it.
        SeekBarPreference volumeSlider = (SeekBarPreference) findPreference(getString(R.string.settings_notifications_sound_volume_key));

        if(volumeSlider != null) {
            volumeSlider.setIconSpaceReserved(false);
            volumeSlider.setShowSeekBarValue(false);

        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logged in onCreate, so once per fragment creation rather than once per resume.
        AnalyticsLogger.logEvent(EventNames.settingsSounds, null, getActivity());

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
        // play then.
        if (key == null) {
            return;
        }

        Context context = MainApplication.getAppContext();
        if(key.equals(context.getString(R.string.settings_sound_ocean_key))) {

            // A missing value reads as false, so no preview plays. Switching a sound off never
            // plays anything.
            boolean enable = prefs.getBoolean(context.getString(R.string.settings_sound_ocean_key), false);

            if(enable) {
                SoundHelper.playOceanSound(getActivity().getApplicationContext());
            }

        } else if(key.equals(context.getString(R.string.settings_sound_drink_key))) {

            boolean enable = prefs.getBoolean(context.getString(R.string.settings_sound_drink_key), false);

            if(enable) {
                SoundHelper.playDefaultSound(getActivity().getApplicationContext());
            }

        } else if(key.equals(context.getString(R.string.settings_sound_goalreached_key))) {

            boolean enable = prefs.getBoolean(context.getString(R.string.settings_sound_goalreached_key), false);

            if(enable) {
                SoundHelper.playGoalReachedSound(getActivity().getApplicationContext());
            }

        } else if(key.equals(context.getString(R.string.settings_sound_present_key))) {

            boolean enable = prefs.getBoolean(context.getString(R.string.settings_sound_present_key), false);
            if(enable) {
                SoundHelper.playPresentSound(getActivity().getApplicationContext());
            }

        } else if(key.equals(context.getString(R.string.settings_notifications_sound_volume_key))) {

            // Plays on each stored volume change with no enable check, so it previews the new
            // volume even if the ocean sound is switched off.
            SoundHelper.playOceanSound(getActivity().getApplicationContext());
        }
    }
}
