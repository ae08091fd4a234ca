/*
 * Checks how settings screens are reached: from MainActivity's buttons, from SettingsActivity's
 * list, and from the support screen's preferences. SettingsActivity chooses its screen from the
 * fragmentName extra, which holds a fragment class name. Without the extra it shows the list of
 * screens; with it, that fragment fills android.R.id.content. Each navigation is checked through
 * the intent Robolectric records as the next started activity. Only the list test goes further and
 * opens each recorded intent to confirm which fragment it builds.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import app.screens.FaqFragment;
import app.screens.GeneralSettingsFragment;
import app.screens.NotificationSettingsFragment;
import app.screens.SettingsFragment;
import app.screens.SoundSettingsFragment;
import app.screens.SupportSettingsFragment;
import drink.water.notifications.Ticker;
import drink.water.reminder.aquarium.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Starts SettingsActivity the way the other screens do, with the fragment class name in the
     * fragmentName extra.
     */
    private SettingsActivity open(String fragmentName) {
        Intent intent = new Intent(context, SettingsActivity.class).putExtra("fragmentName", fragmentName);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    @Test
    public void mainScreenOpensTheSettingsAndShowsTheNextReminder() {
        // With frames paused, frame callbacks run only when the clock is moved on, so the main
        // screen's setup returns without running them.
        ShadowChoreographer.setPaused(true);
        // The user is set up as onboarded with a goal of 2000, as a returning user who reaches the
        // main screen.
        PrefHelper.setBooleanPref(context, PrefHelper.onboardedKey, true);
        PrefHelper.setGoal(context, 2000);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        // The reminder label must show the same text that Ticker computes for the next alarm.
        assertEquals(Ticker.getNextAlarmTimeText(), ((TextView) main.findViewById(R.id.reminderTimeTV)).getText().toString());

        main.findViewById(R.id.settings).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The settings button sends no fragmentName, which opens the list. The notification icon
        // names NotificationSettingsFragment directly.
        assertNull(settings.getStringExtra("fragmentName"));
        main.findViewById(R.id.notificationIcon).performClick();
        assertEquals(NotificationSettingsFragment.class.getName(), shadowOf(main).getNextStartedActivity().getStringExtra("fragmentName"));
        // The activity is taken through the rest of its lifecycle. Sticky events are removed
        // because the default EventBus keeps them and would hand them to subscribers in later
        // tests.
        c.pause().stop().destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void theListOpensEachSettingsScreen() {
        SettingsActivity list = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The list of screens is the first child of the content view.
        ListView screens = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // The expected order of the list: the row at each index must start the fragment at the
        // same index.
        Class<?>[] expected = {SettingsFragment.class, NotificationSettingsFragment.class, SoundSettingsFragment.class,
                GeneralSettingsFragment.class, SupportSettingsFragment.class};
        assertEquals(expected.length, screens.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            shadowOf(screens).performItemClick(i);
            Intent next = shadowOf(list).getNextStartedActivity();
            assertEquals(expected[i].getName(), next.getStringExtra("fragmentName"));
            // Opening the recorded intent confirms that SettingsActivity builds the named fragment
            // into android.R.id.content.
            SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
            assertEquals(expected[i], screen.getSupportFragmentManager().findFragmentById(android.R.id.content).getClass());
        }
    }

    @Test
    public void supportSharesMailsAndOpensTheFaq() {
        SettingsActivity activity = open(SupportSettingsFragment.class.getName());
        PreferenceFragmentCompat support = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);

        // Recommending the app only has to start some activity; which one is not checked.
        support.findPreference(context.getString(R.string.settings_recommend_app_key)).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // Reporting translation errors starts an ACTION_SEND intent. The FAQ opens in
        // SettingsActivity with FaqFragment as its fragmentName.
        support.findPreference(context.getString(R.string.settings_report_translation_errors_key)).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
        support.findPreference(context.getString(R.string.settings_faq_key)).performClick();
        assertEquals(FaqFragment.class.getName(), shadowOf(activity).getNextStartedActivity().getStringExtra("fragmentName"));
    }
}
