/*
 * Drives SalesActivity against BillingClient's test controls. With no products set, the buttons
 * show no price and a purchase ends in a failure toast. With yearly and monthly products set, a
 * purchase makes the user pro and buying the other plan is refused. BillingManager's static
 * singleton is cleared before and after each test so that a fresh one is made for each test's
 * application. Every click is followed by idling the main looper, so posted work and callbacks run
 * before the assertions.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import drink.water.reminder.aquarium.R;

@RunWith(RobolectricTestRunner.class)
public class SalesActivityTest {
    /**
     * Product details as JSON, with one subscription offer holding one pricing phase. Its
     * formattedPrice is the text the year button shows.
     */
    static final String YEARLY = "{\"productId\":\"sub_pro_yearly\",\"type\":\"subs\",\"subscriptionOfferDetails\":"
            + "[{\"offerIdToken\":\"y\",\"pricingPhases\":[{\"formattedPrice\":\"9,99 €\",\"priceAmountMicros\":9990000}]}]}";
    /**
     * Derived from YEARLY by replacing the id part, the price and the offer token. The result is
     * sub_pro_monthly at 1,49 € with offer token m.
     */
    static final String MONTHLY = YEARLY.replace("yearly", "monthly").replace("9,99", "1,49")
            .replace("\"y\"", "\"m\"");

    /** BillingManager is an app-wide singleton; each test gets a fresh one for its application. */
    static void resetBilling() throws Exception {
        BillingClient.testReset();
        // The static instance field is cleared by reflection. Without this, an instance created in
        // an earlier test, tied to that test's application, would be reused.
        Field instance = BillingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Running both before and after means that neither a leftover from another test class nor this
     * class's last test leaves billing state behind.
     */
    @Before
    @After
    public void reset() throws Exception {
        resetBilling();
    }

    /**
     * Runs everything already queued on the main looper without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SalesActivity open() {
        SalesActivity sales = Robolectric.buildActivity(SalesActivity.class).setup().get();
        idle();
        return sales;
    }

    private static String text(SalesActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidStoreShowsNoPriceAndBuyingFindsNothing() {
        SalesActivity sales = open();
        // Without products, the year button keeps its plain label and its progress bar stays
        // visible.
        assertEquals("Year", text(sales, R.id.buy_year_button));
        assertEquals(View.VISIBLE, sales.findViewById(R.id.progress_bar_year).getVisibility());

        sales.findViewById(R.id.buy_year_button).performClick();
        idle();
        // Clicking buy when no product was found ends in the remove-ads-failed toast and gives no
        // pro status.
        assertEquals(sales.getString(R.string.settings_remove_ads_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(PrefHelper.isProSubscribed(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aTestsPurchaseMakesProAndTheOtherPlanIsRefused() throws Exception {
        BillingClient.testSetProducts(YEARLY, MONTHLY);
        SalesActivity sales = open();
        // The button text is the offer's formattedPrice, a line break, then the period.
        assertEquals("9,99 €\n/Year", text(sales, R.id.buy_year_button));
        assertEquals("1,49 €\n/Month", text(sales, R.id.buy_month_button));
        // Once prices have arrived, the progress bars are hidden.
        assertEquals(View.GONE, sales.findViewById(R.id.progress_bar_month).getVisibility());

        // a cancelled flow leaves everything as it was
        sales.findViewById(R.id.buy_month_button).performClick();
        idle();
        assertFalse(PrefHelper.isProSubscribed(sales));

        // This arms a purchase for the next flow. The month click above ran without it and left no
        // purchase.
        BillingClient.testBuyOnNextFlow();
        sales.findViewById(R.id.buy_year_button).performClick();
        idle();
        assertTrue(PrefHelper.isProSubscribed(sales));
        assertEquals("sub_pro_yearly", PrefHelper.getSubProduct(sales));
        // A completed purchase stores sub_pro_yearly as the product and shows the
        // purchase-completed text.
        assertEquals(View.VISIBLE, sales.findViewById(R.id.purchase_completed_tv1).getVisibility());

        // Buying the other plan while yearly is active shows the already-purchased dialog and
        // leaves the stored product unchanged.
        sales.findViewById(R.id.buy_month_button).performClick();
        idle();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(sales.getString(R.string.subscription_already_purchased),
                shadowOf(refused).getMessage().toString());
        assertEquals("sub_pro_yearly", PrefHelper.getSubProduct(sales));
    }
}
