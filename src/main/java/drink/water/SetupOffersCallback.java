/*
 * Runs once the product details query started by BillingSetupListener completes. It checks the
 * setup result captured earlier, not the result of the query. On OK it reads the manager's offer
 * map and passes it to the fetchOffers callback on the main thread. Otherwise it shows a
 * connection error toast with the listener's activity. A successful setup followed by a failed
 * query still delivers, possibly an empty map.
 */
package drink.water;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import drink.water.reminder.aquarium.R;

class SetupOffersCallback implements BillingManager.DoneCallback {
    final BillingSetupListener listener;
    final BillingResult result;

    SetupOffersCallback(BillingSetupListener listener,
                        final BillingResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void onComplete() {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            BillingManager manager = listener.manager;
            BillingManager.OffersCallback callback = listener.callback;

            manager.runOnMainThread(() -> deliverOffers(callback));
        } else {
            BillingManager manager = listener.manager;
            Activity activity = listener.activity;

            manager.runOnMainThread(() -> showConnectionErrorToast(activity));
        }
    }

    private void deliverOffers(final BillingManager.OffersCallback callback) {
        callback.onOffers(listener.manager.getOfferTokens());
    }

    private void showConnectionErrorToast(Activity activity) {
        Toast.makeText(activity,
                activity.getString(R.string.connection_error).trim(),
                Toast.LENGTH_LONG).show();
    }
}
