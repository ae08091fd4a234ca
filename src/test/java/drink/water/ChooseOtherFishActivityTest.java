/*
 * Checks the screen that picks which other fish swim with the main one. For a free user,
 * select-all and any tap on a fish open sales, and all four unlocked fish stay visible. After
 * becoming pro, the button switches between unselect-all and select-all, taps switch single fish
 * on or off, and the choice is saved when the screen pauses. becomePro is public and static so
 * other tests can grant pro the same way.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;

import drink.water.reminder.aquarium.R;

@RunWith(RobolectricTestRunner.class)
public class ChooseOtherFishActivityTest {

    /** The user owns a pro subscription in the billing stand-in, and the app learns of it. */
    public static void becomePro(Activity activity) throws Exception {
        // Registers an owned monthly pro subscription, then the refresh and idle let the app read
        // it before the assertion.
        BillingClient.testAddOwnedPurchase("subs",
                "{\"productId\":\"sub_pro_monthly\",\"purchaseToken\":\"t\",\"acknowledged\":true}");
        BillingManager.getInstance().refreshSubscriptions(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefHelper.isProSubscribed(activity));
    }

    @After
    public void tearDown() {
        // Clears owned purchases so later tests start as free users.
        BillingClient.testReset();
    }

    @Test
    public void freeUsersAreSentToSalesAndProUsersChooseWhichFishSwim() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (String fish : new String[]{"fish1", "fish2", "fish3", "fish4"}) {
            PrefHelper.addAllowedFish(context, fish);
        }
        ActivityController<ChooseOtherFishActivity> controller = Robolectric.buildActivity(ChooseOtherFishActivity.class).setup();
        ChooseOtherFishActivity activity = controller.get();
        Button selectAll = activity.findViewById(R.id.btn_sellect_all);

        // Free users: select-all and a tap on a fish both open the sales screen.
        selectAll.performClick();
        assertEquals(SalesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ChooseFishActivityTest.tapCell(activity, 1);
        assertEquals(SalesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The free taps changed nothing: all four unlocked fish stay visible.
        assertEquals(4, PrefHelper.getVisibleFishList(context).size());

        becomePro(activity);
        // The list leaves out the main fish (fish1): fish2 is at 0, fish3 at 1, fish5 (locked) at 3.
        assertEquals(activity.getString(R.string.unselect_all), selectAll.getText().toString());
        // Clears every selection and the label switches back to select-all.
        selectAll.performClick();
        assertEquals(activity.getString(R.string.select_all), selectAll.getText().toString());
        ChooseFishActivityTest.tapCell(activity, 1);
        // Position 3 is the locked fish5, so this tap adds nothing and only fish3 joins.
        ChooseFishActivityTest.tapCell(activity, 3);
        // Pausing saves the selection.
        controller.pause();
        // The main fish fish1 stays in the visible list along with the chosen fish3.
        assertEquals(new HashSet<>(Arrays.asList("fish1", "fish3")), new HashSet<>(PrefHelper.getVisibleFishList(context)));
    }
}
