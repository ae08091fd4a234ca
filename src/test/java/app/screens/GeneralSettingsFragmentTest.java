/*
 * Opens SettingsActivity with GeneralSettingsFragment and clicks its preferences: the data export
 * as CSV through a share chooser, the licences dialog, the consent reset that restarts
 * MainActivity, and the tracking switches read back through MainApplication. Preferences are
 * looked up by their key string resources.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import drink.water.MainActivity;
import drink.water.MainApplication;
import drink.water.PrefHelper;
import drink.water.SettingsActivity;
import drink.water.data_greendao.DrinkEvent;
import drink.water.reminder.aquarium.R;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SettingsActivity activity;
    private GeneralSettingsFragment fragment;

    @Before
    public void setUp() {
        Intent intent = new Intent(context, SettingsActivity.class).putExtra("fragmentName", GeneralSettingsFragment.class.getName());
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The fragment is placed at the content root, so it is found by that container id.
        fragment = (GeneralSettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private Preference pref(int key) {
        return fragment.findPreference(context.getString(key));
    }

    @Test
    public void exportSendsTheDrinkEventsAsCsv() {
        // Unit 1 decides which volume unit string the CSV row must show.
        PrefHelper.setGoalUnit(context, 1);
        Date created = new Date(1700000000000L);
        // One stored event, whose quantity 250 must appear in the CSV as 250.0.
        MainApplication.getInstance().getDrinkEventDao().insert(new DrinkEvent(null, created, 1L, 250f, null, 250f, 100f, 2000f, 70f));

        pref(R.string.settings_gdpr_right_to_data_portability).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and the CSV is that intent's
        // text.
        String csv = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // A header line, then one row with the date in Date.toString form, the quantity and the
        // unit.
        assertTrue(csv.contains("DATE,QUANTITY,UNIT\n" + created + ",250.0," + PrefHelper.getVolumeUnit(context) + "\n"));
    }

    @Test
    public void licencesShowTheAssetAndConsentReopensMainWithThePrivacyForm() {
        pref(R.string.settings_licences).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message must contain a library name from the licence text.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Markwon"));

        pref(R.string.settings_change_data_privacy_consent).performClick();
        // Clear-task plus new-task flags restart MainActivity as the only task, with the extra
        // that forces the consent dialog, and the privacy form flag is set as well.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("water.activities.EXTRA_FORCE_SHOW_GDPR_DIALOG", false));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
        assertTrue(PrefHelper.shouldShowPrivacyForm(context));
    }

    @Test
    public void trackingSwitchesCountOnlyForFreeUsersWithAds() {
        // Clicking both switches leaves them reporting enabled.
        pref(R.string.tracking_analytics_firebase).performClick();
        pref(R.string.tracking_crashlytics).performClick();
        assertTrue(MainApplication.getInstance().isAnalyticsEnabled());
        assertTrue(MainApplication.getInstance().isCrashlyticsEnabled());

        // Turning ads off disables both without touching the switches, so the getters depend on
        // the ads flag too.
        PrefHelper.setAdsEnabled(context, false);
        assertFalse(MainApplication.getInstance().isAnalyticsEnabled());
        assertFalse(MainApplication.getInstance().isCrashlyticsEnabled());
    }
}
