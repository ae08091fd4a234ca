package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import drink.water.reminder.aquarium.R;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() throws Exception {
        SalesActivityTest.resetBilling();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** A subscriber's sales screen refreshes the subscriptions before it marks the plan held. */
    private SalesActivity openSales() {
        SalesActivity sales = Robolectric.buildActivity(SalesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return sales;
    }

    @Test
    public void refreshKeepsProWhileTheStoreHasItAndRevokesItWhenNot() throws Exception {
        PrefHelper.setSubProduct(app, "sub_pro_yearly");
        PrefHelper.setUnlockAllFish(app, true);
        BillingClient.testAddOwnedPurchase("subs",
                "{\"productId\":\"sub_pro_yearly\",\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":true}");
        SalesActivity sales = openSales();
        assertTrue(PrefHelper.isProSubscribed(app));
        assertTrue(PrefHelper.hoursSinceSubscriptionCheck(app) < 6);
        assertEquals(View.VISIBLE, sales.findViewById(R.id.purchase_completed_tv1).getVisibility());

        BillingClient.testReset();
        sales = openSales();
        assertFalse(PrefHelper.isProSubscribed(app));
        assertFalse(PrefHelper.isUnlockAllFish(app));
        assertEquals(View.GONE, sales.findViewById(R.id.purchase_completed_tv1).getVisibility());
    }
}
