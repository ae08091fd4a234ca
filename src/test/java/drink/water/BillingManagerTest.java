/*
 * Checks how starting the app refreshes the pro subscription. A start with an owned subscription
 * keeps pro and records the check time, and a start within 6 hours of that check does not query
 * the store again. Once the stored check time is zeroed, the next start queries again and, finding
 * nothing owned, clears pro and the unlock-all-fish flag. reset runs both before and after each
 * test so billing state and sticky events never carry over.
 */
package drink.water;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() throws Exception {
        // The fish swim forever: frames run only as the clock is moved on, not while idling.
        ShadowChoreographer.setPaused(true);
        // Clears owned purchases and billing state through SalesActivityTest's helper.
        SalesActivityTest.resetBilling();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Starts the main screen as the launcher does and closes it again. */
    private void startApp() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The 2-second idle lets the subscription refresh finish on the main looper before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Destroys the activity so the next start builds a fresh one.
        c.pause().stop().destroy();
    }

    @Test
    public void startRefreshKeepsProWhileTheStoreHasItAndRevokesItWhenNot() throws Exception {
        PrefHelper.setBooleanPref(app, PrefHelper.onboardedKey, true);
        PrefHelper.setSubProduct(app, "sub_pro_yearly");
        PrefHelper.setUnlockAllFish(app, true);
        BillingClient.testAddOwnedPurchase("subs",
                "{\"productId\":\"sub_pro_yearly\",\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":true}");
        startApp();
        assertTrue(PrefHelper.isProSubscribed(app));
        // A check time is recorded during the start.
        assertTrue(PrefHelper.hoursSinceSubscriptionCheck(app) < 6);

        // checked less than 6 hours ago: no refresh, even with the subscription gone
        BillingClient.testReset();
        startApp();
        assertTrue(PrefHelper.isProSubscribed(app));

        // Zeroing the stored check time makes the last check look old, so the next start queries
        // the store again.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("pref_last_subscription_checking_ts", 0).commit();
        startApp();
        assertFalse(PrefHelper.isProSubscribed(app));
        // Losing pro also revokes the unlock-all-fish flag set above.
        assertFalse(PrefHelper.isUnlockAllFish(app));
    }
}
