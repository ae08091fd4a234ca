/*
 * Checks the background chooser for a free user. The unlock-all menu action opens sales and
 * unlocks nothing, and tapping a background that was not unlocked changes nothing and starts
 * nothing. Tapping an unlocked one stores it with its drawable id, opens MainActivity and posts a
 * sticky HintRefreshEvent. Cells are tapped through ChooseFishActivityTest.tapCell.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import drink.water.reminder.aquarium.R;

@RunWith(RobolectricTestRunner.class)
public class ChooseBgActivityTest {

    @Test
    public void anUnlockedBackgroundIsChosenAndUnlockAllIsForProOnly() {
        Context context = RuntimeEnvironment.getApplication();
        PrefHelper.addAllowedBg(context, "ocean1");
        PrefHelper.addAllowedBg(context, "ocean2");
        // Clears sticky events so the final check sees only the event this screen posts.
        EventBus.getDefault().removeAllStickyEvents();
        ChooseBgActivity activity = Robolectric.buildActivity(ChooseBgActivity.class).setup().get();

        // A free user's tap on "unlock all" opens the sales screen and unlocks nothing.
        shadowOf(activity).getOptionsMenu().findItem(R.id.menu_unlock_all).getActionView().performClick();
        assertEquals(SalesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PrefHelper.isUnlockAllBg(context));

        String before = PrefHelper.getSelectedBg(context);
        // Position 3 is not among the unlocked backgrounds, so the selection stays and nothing
        // starts.
        ChooseFishActivityTest.tapCell(activity, 3);
        assertEquals(before, PrefHelper.getSelectedBg(context));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ChooseFishActivityTest.tapCell(activity, 2);
        assertEquals("ocean2", PrefHelper.getSelectedBg(context));
        // The selected resource id is the drawable found by the background's name.
        assertEquals(PrefHelper.getDrawableId(context, "ocean2"), PrefHelper.getSelectedBgResourceId(context));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(EventBus.getDefault().getStickyEvent(MainActivity.HintRefreshEvent.class));
    }
}
