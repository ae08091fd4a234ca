/*
 * Tests which banner the main screen shows for free and pro users. Each case starts MainActivity
 * from the launcher intent, lets delayed work run for two simulated seconds, reads the visibility
 * of the AdMob frame and the own-banner frame, and then destroys the screen. Shared state is reset
 * before and after every test: the billing test state, the ad fill flag, the onboarded flag and
 * sticky events. That way one case's purchase or fill setting never reaches the next.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;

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

import drink.water.reminder.aquarium.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityAdsTest {
    /**
     * The same application instance is shared by every call, so preferences written here persist
     * within a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Running the reset both before and after means leftover purchases or fill settings cannot
     * leak between tests.
     */
    @Before
    @After
    public void reset() throws Exception {
        // The fish swim forever: frames run only as the clock is moved on, not while idling.
        ShadowChoreographer.setPaused(true);
        // Marked onboarded, so the launch stays on the main screen instead of starting Onboarding.
        PrefHelper.setBooleanPref(app, PrefHelper.onboardedKey, true);
        SalesActivityTest.resetBilling();
        // No ad fill by default; a test that wants a filled banner turns it on itself.
        AdView.testSetFill(false);
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Starts the main screen as the launcher does; returns {AdMob banner, own banner} visibility. */
    private int[] banners() {
        // Using the launcher intent starts the screen as a real app start would.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Two simulated seconds let delayed work settle before the visibilities are read. The
        // paused choreographer keeps animation frames from running meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MainActivity main = c.get();
        int[] shown = {main.findViewById(R.id.frame_layout_admob_banner).getVisibility(),
                main.findViewById(R.id.frame_layout_own_ad_banner).getVisibility()};
        // Each screen is torn down before returning, so the second call in a test starts from a
        // new instance.
        c.pause().stop().destroy();
        return shown;
    }

    @Test
    public void freeUsersSeeASuppliedBannerAndProUsersNone() throws Exception {
        // With fill on, the AdMob banner is shown and the own banner is hidden behind it.
        AdView.testSetFill(true);
        int[] filled = banners();
        assertEquals(View.VISIBLE, filled[0]);
        assertEquals(View.INVISIBLE, filled[1]);

        // pro, with the subscription the store still holds
        PrefHelper.setSubProduct(app, "sub_pro_yearly");
        // The purchase JSON marks the product as bought and acknowledged, matching the product
        // saved in preferences. With both present, neither banner shows.
        BillingClient.testAddOwnedPurchase("subs",
                "{\"productId\":\"sub_pro_yearly\",\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":true}");
        int[] pro = banners();
        assertEquals(View.INVISIBLE, pro[0]);
        assertEquals(View.INVISIBLE, pro[1]);
    }
}
