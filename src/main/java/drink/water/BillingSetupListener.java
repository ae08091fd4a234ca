/*
 * Continues fetchOffers after a fresh connection: whatever the setup result, it asks
 * BillingManager to query product details and hands the setup result to SetupOffersCallback. That
 * callback then decides whether to deliver offers or show an error. A disconnect shows a
 * connection error toast on the main thread with the stored activity. The fields are
 * package-visible so SetupOffersCallback can read them.
 */
package drink.water;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import drink.water.reminder.aquarium.R;

class BillingSetupListener implements BillingClientStateListener {
    final BillingManager manager;
    final BillingManager.OffersCallback callback;
    final Activity activity;

    BillingSetupListener(BillingManager manager,
                         final BillingManager.OffersCallback callback,
                         final Activity activity) {
        this.manager = manager;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onBillingServiceDisconnected() {
        manager.runOnMainThread(() -> showConnectionError(activity));
    }

    private void showConnectionError(Activity activity) {
        Toast.makeText(activity,
                activity.getString(R.string.connection_error).trim(),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // The query runs even when setup failed; the setup result travels with it so the callback
        // can check it afterwards.
        manager.queryProductDetails(new SetupOffersCallback(this, result));
    }
}
