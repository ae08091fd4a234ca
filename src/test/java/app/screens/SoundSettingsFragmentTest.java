/*
 * Checks that the sound settings screen plays the drink sound once when it is switched on and not
 * when it is switched off. It also checks that setting the volume slider stores the new volume and
 * plays one more sound.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.preference.CheckBoxPreference;
import androidx.preference.SeekBarPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import drink.water.SettingsActivity;
import drink.water.reminder.aquarium.R;

@RunWith(RobolectricTestRunner.class)
public class SoundSettingsFragmentTest {

    @Test
    public void switchingASoundOnPlaysItOnceAndTheSliderSetsTheVolume() {
        Context context = RuntimeEnvironment.getApplication();
        List<DataSource> played = new ArrayList<>();
        // Robolectric asks this provider about every data source given to a MediaPlayer, so the
        // list's size counts the sounds played; each one is 100 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        Intent intent = new Intent(context, SettingsActivity.class).putExtra("fragmentName", SoundSettingsFragment.class.getName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        SoundSettingsFragment fragment = (SoundSettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);

        CheckBoxPreference drink = fragment.findPreference(context.getString(R.string.settings_sound_drink_key));
        // Checking the box enables the drink sound and plays it once.
        drink.performClick();
        assertTrue(SoundHelper.isDrinkSoundEnabled(context));
        assertEquals(1, played.size());
        // Unchecking plays nothing, so the count stays at 1.
        drink.performClick();
        assertEquals(1, played.size());

        SeekBarPreference volume = fragment.findPreference(context.getString(R.string.settings_notifications_sound_volume_key));
        // SoundHelper reads 55 back from the stored value, and the change plays a second sound.
        volume.setValue(55);
        assertEquals(55, SoundHelper.getNotificationVolume(context));
        assertEquals(2, played.size());
    }
}
