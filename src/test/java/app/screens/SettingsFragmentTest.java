/*
 * Checks that a user without a subscription sees the pro aquarium settings at their free values,
 * even when stored preferences still hold pro values, and that each attempt to change one starts
 * SalesActivity instead. The fragment is hosted in SettingsActivity through the "fragmentName"
 * extra, and the test drives its preferences through change listeners and clicks. The activity
 * shadow returns started intents in launch order, so each check reads the intent from the refusal
 * just before it.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import drink.water.ChooseFishActivity;
import drink.water.PrefHelper;
import drink.water.SalesActivity;
import drink.water.SettingsActivity;
import drink.water.reminder.aquarium.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void proAquariumSettingsStayAtFreeValuesAndAChangeOpensSales() {
        Context context = RuntimeEnvironment.getApplication();
        // Values left from an ended subscription.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getString(R.string.settings_number_fish_shown_same_time_key), 6)
                .putBoolean(context.getString(R.string.settings_all_fish_look_like_main_fish_key), true)
                .commit();
        // The fragment's class name in the "fragmentName" extra selects which fragment
        // SettingsActivity shows, and the next line finds it at android.R.id.content.
        Intent intent = new Intent(context, SettingsActivity.class).putExtra("fragmentName", SettingsFragment.class.getName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ShadowActivity shadow = shadowOf(activity);

        SeekBarPreference count = fragment.findPreference(context.getString(R.string.settings_number_fish_shown_same_time_key));
        // The stored 6 is not shown: a free user sees 3.
        assertEquals(3, count.getValue());
        // A false return from the change listener means the preference keeps its value, and the
        // refusal also starts SalesActivity.
        assertFalse(count.callChangeListener(5));
        assertEquals(SalesActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        CheckBoxPreference likeMain = fragment.findPreference(context.getString(R.string.settings_all_fish_look_like_main_fish_key));
        likeMain.performClick();
        // The click goes through the change listener, which refuses it, so the box stays
        // unchecked.
        assertFalse(likeMain.isChecked());
        assertEquals(SalesActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        ListPreference interval = fragment.findPreference(context.getString(R.string.settings_present_interval_key));
        // EVERY_6_HOURS is accepted for a free user, and EVERY_24_HOURS is refused and opens
        // sales.
        assertTrue(interval.callChangeListener("EVERY_6_HOURS"));
        assertFalse(interval.callChangeListener("EVERY_24_HOURS"));
        assertEquals(SalesActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The stored values show that only the accepted change was written: the interval is 6
        // hours, and the count and look-alike flag keep their free values.
        assertEquals(ReminderInterval.EVERY_6_HOURS, PrefHelper.getPresentInterval(context));
        assertEquals(3, PrefHelper.getNumberOfFishShown(context));
        assertFalse(PrefHelper.isAllFishLookLikeMain(context));

        // The main fish chooser opens from here.
        fragment.onPreferenceTreeClick(fragment.findPreference(context.getString(R.string.settings_choose_fish_key)));
        // The choose-fish preference is handled in onPreferenceTreeClick and starts
        // ChooseFishActivity.
        assertEquals(ChooseFishActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
