/*
 * Checks PrefHelper's unlock order for fish and backgrounds, and which fish are visible to free
 * and pro users, all through the Robolectric application's preferences. The first test builds its
 * state step by step in one context, so each assertion depends on every call above it. The second
 * sets up the owned fish, the aquarium selection and the look-alike setting, then changes the pro
 * status and the setting between assertions.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import drink.water.reminder.aquarium.R;

@RunWith(RobolectricTestRunner.class)
public class PrefHelperAquariumTest {

    /**
     * BillingClient is reset after every test because visibleFishForFreeAndProUsers makes the user
     * pro, and that must not carry into the next test.
     */
    @After
    public void tearDown() {
        BillingClient.testReset();
    }

    @Test
    public void nextFishAndBackgroundToUnlock() {
        Context context = RuntimeEnvironment.getApplication();
        // The app starts with fish1.
        assertEquals(Collections.singletonList("fish1"), PrefHelper.getAvailableFishList(context));
        // fish3 is added out of order. The next fish to unlock is the first of the sequence not
        // yet owned: with fish1 and fish3 owned it is fish2, and once fish2 is added too it is
        // fish4.
        PrefHelper.addAllowedFish(context, "fish3");
        assertEquals("fish2", PrefHelper.getNextFishToUnlock(context));
        PrefHelper.addAllowedFish(context, "fish2");
        assertEquals("fish4", PrefHelper.getNextFishToUnlock(context));
        // After unlocking all there is nothing left to unlock, and the available list grows to 271
        // fish.
        PrefHelper.unlockAllFish(context);
        assertNull(PrefHelper.getNextFishToUnlock(context));
        assertEquals(271, PrefHelper.getAvailableFishList(context).size());
        // Locking all again keeps the fish received one by one.
        PrefHelper.lockAllFish(context);
        // The fish received one by one come back in the order they were added (fish1, fish3,
        // fish2), not in numeric order.
        assertEquals(Arrays.asList("fish1", "fish3", "fish2"), PrefHelper.getAvailableFishList(context));

        PrefHelper.addAllowedBg(context, "ocean1");
        PrefHelper.addAllowedBg(context, "ocean2");
        assertEquals("ocean3", PrefHelper.getNextBgToUnlock(context));
        PrefHelper.unlockAllBg(context);
        assertNull(PrefHelper.getNextBgToUnlock(context));
        // ocean9 was reachable only through unlockAllBg, so after locking the selection falls back
        // to ocean1 rather than to the individually added ocean2.
        PrefHelper.setSelectedBg(context, "ocean9");
        PrefHelper.lockAllBackgrounds(context);
        assertEquals("ocean1", PrefHelper.getSelectedBg(context));
    }

    @Test
    public void visibleFishForFreeAndProUsers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The user owns three fish, but only fish1 and fish3 are chosen for the aquarium.
        for (String fish : new String[]{"fish1", "fish2", "fish3"}) {
            PrefHelper.addAllowedFish(context, fish);
        }
        PrefHelper.setCharactersAllowedForAquarium(context, new HashSet<>(Arrays.asList("fish1", "fish3")));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.settings_all_fish_look_like_main_fish_key), true).commit();
        // Free users see every fish they have, whatever was chosen.
        assertEquals(Arrays.asList("fish1", "fish2", "fish3"), PrefHelper.getVisibleFishList(context));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Once the user is pro, the chosen set applies, and with the look-alike setting on only
        // fish1 is left visible.
        ChooseOtherFishActivityTest.becomePro(activity);
        assertEquals(Collections.singletonList("fish1"), PrefHelper.getVisibleFishList(context));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.settings_all_fish_look_like_main_fish_key), false).commit();
        // With the setting off, both chosen fish show. The lists are compared as sets, so their
        // order is not checked.
        assertEquals(new HashSet<>(Arrays.asList("fish1", "fish3")), new HashSet<>(PrefHelper.getVisibleFishList(context)));
    }
}
