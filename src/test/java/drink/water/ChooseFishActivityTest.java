/*
 * Checks the main-fish chooser. Tapping a fish that was not unlocked keeps the current choice and
 * starts nothing, while tapping an unlocked fish saves it, opens MainActivity and posts a sticky
 * TankResetEvent. tapCell is shared with the other chooser tests and works the same way on the
 * background grid.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import drink.water.reminder.aquarium.R;

@RunWith(RobolectricTestRunner.class)
public class ChooseFishActivityTest {

    /** Taps the fish or background cell at an adapter position of the chooser's grid. */
    static void tapCell(android.app.Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Lays out what the last data change left.
        shadowOf(Looper.getMainLooper()).idle();
        // Throws a NullPointerException when the position has no bound view holder.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgView).performClick();
    }

    @Test
    public void anUnlockedFishBecomesTheMainFishAndALockedOneIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        PrefHelper.addAllowedFish(context, "fish1");
        PrefHelper.addAllowedFish(context, "fish2");
        EventBus.getDefault().removeAllStickyEvents();
        ChooseFishActivity activity = Robolectric.buildActivity(ChooseFishActivity.class).setup().get();

        // Position 0 is the header, so fish N sits at position N.
        tapCell(activity, 3);
        // fish3 was not unlocked, so fish1 stays selected and no screen opens.
        assertEquals("fish1", PrefHelper.getSelectedCharacter(context));
        assertNull(shadowOf(activity).getNextStartedActivity());

        tapCell(activity, 2);
        assertEquals("fish2", PrefHelper.getSelectedCharacter(context));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The sticky event is checked after sticky events were cleared above, so it comes from
        // this tap.
        assertNotNull(EventBus.getDefault().getStickyEvent(MainActivity.TankResetEvent.class));
    }
}
