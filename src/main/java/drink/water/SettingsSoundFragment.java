/*
 * Shows the in-app sound preferences and plays a preview of each sound as soon as its switch is
 * turned on. Analytics is set up once in onCreate, and the change listener is active only between
 * onResume and onPause, so no preview plays while the screen is paused.
 */
package drink.water;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import drink.water.reminder.aquarium.R;

public class SettingsSoundFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_sound);
        // Gets the analytics instance for this activity and passes it to MainApplication for setup
        // each time the fragment is created.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        MainApplication.initAnalytics(mFirebaseAnalytics);
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Each branch runs only when its key changed and the new value is true, so turning a sound off
     * plays nothing. Keys outside these four are ignored, and the application context is passed to
     * SoundPlayer.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (key.equals(getString(R.string.settings_sound_ocean_key))
                && sharedPreferences.getBoolean(getString(R.string.settings_sound_ocean_key), false))
        {
            SoundPlayer.playOceanSound(getActivity().getApplicationContext());
        }
        else if (key.equals(getString(R.string.settings_sound_drink_key))
                && sharedPreferences.getBoolean(getString(R.string.settings_sound_drink_key), false))
        {
            SoundPlayer.playDrinkSound(getActivity().getApplicationContext());
        }
        else if (key.equals(getString(R.string.settings_sound_goalreached_key))
                && sharedPreferences.getBoolean(getString(R.string.settings_sound_goalreached_key), false))
        {
            SoundPlayer.playGoalReachedSound(getActivity().getApplicationContext());
        }
        else if (key.equals(getString(R.string.settings_sound_present_key))
                && sharedPreferences.getBoolean(getString(R.string.settings_sound_present_key), false))
        {
            SoundPlayer.playPresentSound(getActivity().getApplicationContext());
        }
    }
}
