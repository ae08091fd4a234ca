/*
 * Wraps a single Play Billing client for the app: it connects on demand, loads details for two
 * subscription products, starts purchase flows, restores and rechecks owned purchases, and turns
 * the results into preference changes, sticky EventBus events, analytics events and toasts. The
 * public entry points purchase, restorePurchases, fetchOffers and refreshSubscriptionsThen each
 * check whether the client is ready. If it is not, they call connect with a listener that
 * continues the same work once setup succeeds. Purchase flow results arrive through
 * onPurchasesUpdated and query results arrive through callbacks, and both paths end in
 * handlePurchase. The singleton shares three pieces of state: its product details cache, its
 * client and offerTag, which getOfferTokens sets and the purchase flow later reads to choose an
 * offer.
 */
package drink.water;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import app.analytics.AnalyticsLogger;
import app.analytics.EventNames;
import app.analytics.ParamNames;

import drink.water.reminder.aquarium.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements PurchasesUpdatedListener so the client built in connect reports every purchase flow
 * result back to onPurchasesUpdated.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Application context captured when the singleton is first created; toasts, preferences and
     * analytics here use it, except the restore connection toasts, which use the activity.
     */
    private static Context appContext;
    /**
     * Lazily created by getInstance; the private constructor leaves no other way to obtain a
     * manager.
     */
    private static BillingManager instance;
    /**
     * Cache of product details keyed by product id, filled only by queryProductDetails and never
     * cleared; a repeated query overwrites entries with the same id.
     */
    private final Map<String, ProductDetails> productDetailsById = new HashMap<>();
    /**
     * Test product ids recognised by handlePurchase and the purchase-type checks but never
     * requested in queryProductDetails.
     */
    private final String testSubSku = "test_sub";
    private final String testRemoveAdsSku = "test_remove_ads";
    /**
     * Created on the first addPurchaseListener call, so it may be null until then; notify and
     * remove both check for that.
     */
    private List<PurchaseListener> purchaseListeners;
    /**
     * Null until connect builds it, and null again after endConnection; every public entry point
     * checks it and isReady before using it directly.
     */
    private BillingClient billingClient;
    /**
     * Offer id stored by findOfferToken on each successful price lookup and read by
     * selectOfferToken; null selects an offer whose id is null, which in Play Billing is the base
     * plan.
     */
    private String offerTag = null;

    private BillingManager() {

    }

    /**
     * Creates the instance and captures the application context only on the first call; later
     * calls return the same object.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
            appContext = MainApplication.getAppContext();
        }
        return instance;
    }

    private boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Checks owned one-time products and passes each purchased one to handlePurchase; the results
     * arrive later through the client's callback.
     */
    private void queryInAppPurchases() {
        queryPurchases("inapp",
                purchases -> handleInAppPurchases(purchases));
    }

    /**
     * Clears the unlock-all flags for fish and backgrounds, recomputes the dependent selections,
     * then posts sticky events so screens created later still receive them; each preference is
     * written before its matching event is posted.
     */
    private void resetPremiumState() {
        PrefHelper.setUnlockAllFish(appContext, false);
        PrefHelper.refreshUnlockedItems(appContext);
        EventBus.getDefault().postSticky(new MainActivity.TankResetEvent());
        EventBus.getDefault().postSticky(new MainActivity.FishRefreshEvent());

        PrefHelper.setUnlockAllBg(appContext, false);
        PrefHelper.validateSelectedBg(appContext);
        EventBus.getDefault().postSticky(new MainActivity.HintRefreshEvent());
    }

    /**
     * Main-thread step of fetchOffers; the map is passed through unchanged.
     */
    private void deliverOffers(final OffersCallback callback, Map offers) {
        callback.onOffers(offers);
    }

    /**
     * Opens the Play purchase sheet for one subscription with the offer picked by
     * selectOfferToken. A null token ends the method after only the loading toast, or after the
     * failure toast and event when the product has no offers. Response 7 takes the premium path
     * and records the product as the current subscription. Any other non-zero code shows a failure
     * toast and is logged. A 0 logs nothing here because the outcome arrives later in
     * onPurchasesUpdated.
     */
    private void launchPurchaseFlow(Activity activity, ProductDetails productDetails) {
        runOnMainThread(() -> showPurchaseLoadingToast());
        String offerToken = selectOfferToken(productDetails);
        if (offerToken == null) {
            return;
        }

        // The flow takes a list, but exactly one product with its offer token is passed.
        ImmutableList productList = ImmutableList.copyOf(new BillingFlowParams.ProductDetailsParams[] {
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(offerToken)
                        .build(),
        });

        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productList)
                .build();

        int responseCode = billingClient.launchBillingFlow(activity, params).getResponseCode();
        // 7: the item is already owned
        if (responseCode == 7) {
            // Code 7 has no purchase data, so the product id from the details is saved as the
            // subscription along with the check time.
            refreshPremiumState();
            PrefHelper.setSubProduct(MainApplication.getAppContext(), productDetails.getProductId());
            PrefHelper.saveLastSubscriptionCheckingNow(MainApplication.getAppContext());
            logEvent(EventNames.billingLaunchFlow, responseCode, null);
        } else if (responseCode != 0) {
            runOnMainThread(() -> showLaunchFlowFailed());
            logEvent(EventNames.billingLaunchFlow, responseCode, null);
        }
    }

    /**
     * Marks the user as premium app-wide: logs the success event, calls MainApplication's
     * setAnalyticsEnabled and setCrashlyticsEnabled with false, and posts a sticky event for
     * MainActivity. The event is logged before those two calls.
     */
    private void refreshPremiumState() {
        AnalyticsLogger.logEvent(EventNames.removeAdsSuccessful, null,
                MainApplication.getAppContext());
        MainApplication.getInstance().setAnalyticsEnabled(false);
        MainApplication.getInstance().setCrashlyticsEnabled(false);
        EventBus.getDefault().postSticky(new MainActivity.StickyEvent());
    }

    /**
     * Builds the analytics bundle from the response code and, when a purchase is given, from its
     * first product id, time, state and acknowledgement flag; pass null for failures that have no
     * purchase.
     */
    private void logEvent(String eventName, int responseCode, Purchase purchase) {
        Bundle extras = new Bundle();
        extras.putInt(ParamNames.responseCode, responseCode);
        if (purchase != null) {
            extras.putString(ParamNames.purchaseSku, purchase.getProducts().get(0));
            extras.putLong(ParamNames.purchaseTime, purchase.getPurchaseTime());
            extras.putInt(ParamNames.purchaseState, purchase.getPurchaseState());
            extras.putBoolean(ParamNames.isAcknowledged, purchase.isAcknowledged());
        }
        AnalyticsLogger.logEvent(eventName, extras,
                appContext);
    }

    /**
     * Builds the client only once, with pending purchases enabled and this object as the purchases
     * listener, then starts a connection. Calling this while a client exists reuses that client
     * and only restarts the connection. The caller's listener always gets the setup result first,
     * and non-zero codes are then also logged.
     */
    private void connect(Activity activity,
                         final BillingClientStateListener listener) {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
        }

        // Establish connection to billing client.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                listener.onBillingSetupFinished(billingResult);
                if (billingResult.getResponseCode() != 0) {
                    logEvent(EventNames.billingConnect, billingResult.getResponseCode(), null);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                listener.onBillingServiceDisconnected();
            }
        });
    }

    /**
     * Uses the cached details when present. Otherwise it shows a loading toast, refreshes the
     * cache and checks once more inside the query callback. Only the two subscription ids are ever
     * queried, so any other id, remove_ads included, ends in the not-found toast and an analytics
     * event.
     */
    private void launchPurchaseForSku(final Activity activity,
                                      final String sku) {
        if (productDetailsById.containsKey(sku)) {
            launchPurchaseFlow(activity, productDetailsById.get(sku));
        } else {
            runOnMainThread(() -> showProductLoadingToast());
            queryProductDetails(() -> {
                if (productDetailsById.containsKey(sku)) {
                    ProductDetails productDetails = productDetailsById.get(sku);
                    launchPurchaseFlow(activity, productDetails);
                } else {
                    runOnMainThread(() -> showProductNotFoundToast());
                    Bundle extras = new Bundle();
                    String error = "Product id not found";
                    extras.putString(ParamNames.errorMessage, error);
                    AnalyticsLogger.logEvent(EventNames.billingLaunchFlow, extras,
                            appContext);
                }
            });
        }
    }

    /**
     * Forwards the list only on response 0. On any other code it logs the failure and never calls
     * the callback, so callers' handlers do not run at all.
     */
    private void deliverPurchases(final PurchasesCallback callback,
                                  BillingResult result,
                                  List purchases) {
        int responseCode = result.getResponseCode();
        if (responseCode == 0) {
            callback.onPurchasesResult(purchases);
        } else {
            logEvent(EventNames.billingQueryPurchases, responseCode, null);
        }
    }

    /**
     * Requests details for the yearly and monthly subscriptions and caches each returned entry by
     * product id. The callback runs after every response, failures included, so callers check the
     * cache instead of assuming it was filled. Requires billingClient to be non-null; callers
     * ensure that through connect or a readiness check.
     */
    final void queryProductDetails(final DoneCallback callback) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("sub_pro_yearly")
                .setProductType("subs")
                .build());
        products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("sub_pro_monthly")
                .setProductType("subs")
                .build());
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();

        billingClient.queryProductDetailsAsync(params,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                       List<ProductDetails> productDetailsList) {
                        if (billingResult.getResponseCode() == 0) {
                            for (ProductDetails productDetails
                                    : productDetailsList) {
                                productDetailsById.put(productDetails.getProductId(), productDetails);
                            }
                        } else {
                            logEvent(EventNames.billingQuerySkuDetails, billingResult.getResponseCode(), null);
                        }
                        callback.onComplete();
                    }
                });
    }

    /**
     * Maps each cached subscription id to the string from findOfferToken, trying the freetrial
     * offer first and then the offer with a null id. Example: if yearly has a freetrial offer with
     * phases free and then paid, the yearly entry holds the paid phase's formatted price and
     * offerTag becomes freetrial. A cached product is listed even when both lookups return null,
     * so values can be null. An empty map means nothing is cached yet.
     */
    final Map<String, String> getOfferTokens() {
        Map<String, String> results = new HashMap<>();

        if (productDetailsById.containsKey("sub_pro_yearly")) {
            String sku = "sub_pro_yearly";
            String offerToken = findOfferToken(sku, "freetrial");
            if (offerToken == null) {
                offerToken = findOfferToken(sku, null);
            }

            results.put(sku, offerToken);
        }
        if (productDetailsById.containsKey("sub_pro_monthly")) {
            String sku = "sub_pro_monthly";
            String offerToken = findOfferToken(sku, "freetrial");
            if (offerToken == null) {
                offerToken = findOfferToken(sku, null);
            }
            results.put(sku, offerToken);
        }

        return results;
    }

    /**
     * Finds the offer whose id equals offerId (null matches an offer without an id). It returns
     * the formatted price of the first phase with a non-zero amount, skipping free phases, and
     * stores offerId in offerTag when it returns. Because getOfferTokens checks yearly and then
     * monthly, offerTag holds the id from the last successful lookup. The sku must already be
     * cached.
     */
    private String findOfferToken(String sku, String offerId) {
        List<ProductDetails.SubscriptionOfferDetails> offers =
                productDetailsById.get(sku).getSubscriptionOfferDetails();
        if (offers == null || offers.size() == 0) {
            return null;
        }

        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
            if (!Objects.equals(offer.getOfferId(), offerId)) {
                continue;
            }

            List<ProductDetails.PricingPhase> pricingPhaseList =
                    offer.getPricingPhases().getPricingPhaseList();
            for (ProductDetails.PricingPhase price : pricingPhaseList) {
                if (price.getPriceAmountMicros() != 0) {
                    offerTag = offerId;
                    return price.getFormattedPrice();
                }
            }
        }

        return null;
    }

    /**
     * Queries owned purchases of the given type when isSupported allows it. Otherwise it logs an
     * error and calls back synchronously with an empty list, which the handlers treat as owning
     * nothing.
     */
    private void queryPurchases(String skuType,
                                final PurchasesCallback callback) {
        if (isSupported(skuType)) {
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(skuType).build(),
                    (billingResult, purchases) ->
                            deliverPurchases(callback,
                    billingResult, purchases));
        } else {
            final Bundle extras = new Bundle();
            final String error = skuType + " are not supported";
            extras.putString(ParamNames.errorMessage, error);
            AnalyticsLogger.logEvent(EventNames.billingQueryPurchases, extras,
                    appContext);
            callback.onPurchasesResult(new ArrayList<>());
        }
    }

    /**
     * Only -2 blocks the query; any other code, error codes included, lets it go ahead.
     */
    private boolean isSupported(String skuType) {
        BillingResult response =
                billingClient.isFeatureSupported(skuType);
        // -2: the feature is not supported
        return response.getResponseCode() != -2;
    }

    /**
     * Returns the token of the first offer whose id equals offerTag. When the product has no
     * offers, it shows the failure toast and logs code 4 before returning null. When offers exist
     * but none matches, it returns null without a toast.
     */
    private String selectOfferToken(ProductDetails productDetails) {
        List<ProductDetails.SubscriptionOfferDetails> offers =
                productDetails.getSubscriptionOfferDetails();
        if (offers == null || offers.size() == 0) {
            runOnMainThread(() -> showRemoveAdsFailedToast());
            logEvent(EventNames.billingLaunchFlow, 4, null);
            return null;
        }

        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
            if (!Objects.equals(offer.getOfferId(), offerTag)) {
                continue;
            }
            return offer.getOfferToken();
        }
        return null;
    }

    /**
     * Applies one purchased item by its first product id. Unacknowledged subscriptions are
     * acknowledged first; only after that succeeds are listeners notified, premium marked and the
     * product saved. Acknowledged subscriptions update state without notifying, since
     * onPurchasesUpdated notifies acknowledged purchases before calling here. Remove-ads purchases
     * turn ads off and mark premium without any acknowledgement. Unknown ids are ignored.
     */
    private void handlePurchase(Purchase purchase) {
        String sku = purchase.getProducts().get(0);
        switch (sku) {
            case testSubSku:
            case "sub_pro_monthly":
            case "sub_pro_yearly":
                if (!purchase.isAcknowledged()) {
                    acknowledgePurchase(purchase,
                            new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                    logEvent(EventNames.acknowledgePurchase, billingResult.getResponseCode(), purchase);
                                    if (billingResult.getResponseCode() == 0) {
                                        // runOnMainThread runs these steps inline when already on
                                        // the main thread and posts them there otherwise.
                                        runOnMainThread(() -> onAcknowledged(sku));
                                    } else {
                                        runOnMainThread(() -> showAcknowledgeFailedToast());
                                    }
                                }

                                private void onAcknowledged(final String sku) {
                                    notifyPurchaseListeners(sku);
                                    refreshPremiumState();
                                    PrefHelper.setSubProduct(MainApplication.getAppContext(), sku);
                                    PrefHelper.saveLastSubscriptionCheckingNow(MainApplication.getAppContext());
                                    Toast.makeText(appContext,
                                            appContext.getString(R.string.purchase_completed).trim(),
                                            Toast.LENGTH_LONG).show();
                                }

                                private void showAcknowledgeFailedToast() {
                                    Toast.makeText(appContext,
                                            appContext.getString(R.string.failed_acknowledge_check_internet_and_tap_restore).trim(),
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                } else {
                    refreshPremiumState();
                    PrefHelper.setSubProduct(MainApplication.getAppContext(), sku);
                    PrefHelper.saveLastSubscriptionCheckingNow(MainApplication.getAppContext());
                }
                break;
            case testRemoveAdsSku:
            case "remove_ads":
                PrefHelper.setAdsEnabled(appContext, false);
                refreshPremiumState();
                break;
            default:
                break;
        }
    }

    private boolean isRemoveAdsPurchase(Purchase purchase) {
        String purchaseSku = purchase.getProducts().get(0);
        return ("remove_ads".equals(purchaseSku)
                || testRemoveAdsSku.equals(purchaseSku));
    }

    /**
     * Unlike isRemoveAdsPurchase, this also requires acknowledgement, so a subscription whose
     * acknowledgement was only just requested in handlePurchase counts as not subscribed in that
     * pass.
     */
    private boolean isSubscriptionPurchase(Purchase purchase) {
        String purchaseSku = purchase.getProducts().get(0);
        return (testSubSku.equals(purchaseSku)
                || "sub_pro_monthly".equals(purchaseSku)
                || "sub_pro_yearly".equals(purchaseSku))
                && purchase.isAcknowledged();
    }

    /**
     * Starts both owned-purchase queries, then shows the restored toast at once; the toast does
     * not wait for either result.
     */
    private void queryOwnedPurchases() {
        querySubscriptions();
        queryInAppPurchases();
        runOnMainThread(() -> showPurchasesRestoredToast());
    }

    /**
     * Records the check time before querying. The single-element arrays are created fresh on each
     * call so the lambda can write results for handleSubscriptionPurchases without carrying state
     * between queries.
     */
    private void querySubscriptions() {
        PrefHelper.saveLastSubscriptionCheckingNow(MainApplication.getAppContext());
        final boolean[] subPurchaseHandled = new boolean[] { false };
        final boolean[] inAppPurchaseHandled = new boolean[] { false };
        queryPurchases("subs",
                purchases ->
                        handleSubscriptionPurchases(subPurchaseHandled, inAppPurchaseHandled,
                                purchases));
    }

    /**
     * Acknowledges by purchase token; the listener gets the result asynchronously.
     */
    private void acknowledgePurchase(Purchase purchase,
                                     AcknowledgePurchaseResponseListener listener) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                listener
        );
    }

    /**
     * Drops the client after ending it, so the next public call sees null and builds a new client
     * in connect.
     */
    public void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * On the main thread the work runs inline, before this returns; from any other thread it is
     * posted and runs later. Public so the setup listener classes can use it.
     */
    public void runOnMainThread(Runnable runnable) {
        if (isOnMainThread()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private void showPurchaseUpdateFailed() {
        Toast.makeText(appContext,
                appContext.getString(R.string.settings_remove_ads_failed).trim(),
                Toast.LENGTH_LONG).show();
    }

    private void showLaunchFlowFailed() {
        Toast.makeText(appContext,
                appContext.getString(R.string.settings_remove_ads_failed).trim(),
                Toast.LENGTH_LONG).show();
    }

    private void showPurchaseLoadingToast() {
        Toast.makeText(appContext,
                appContext.getString(R.string.connection_loading).trim(),
                Toast.LENGTH_LONG).show();
    }

    private void showRemoveAdsFailedToast() {
        Toast.makeText(appContext,
                appContext.getString(R.string.settings_remove_ads_failed).trim(),
                Toast.LENGTH_LONG).show();
    }

    private void showProductNotFoundToast() {
        Toast.makeText(appContext,
                appContext.getString(R.string.settings_remove_ads_failed).trim(),
                Toast.LENGTH_LONG).show();
    }

    private void showProductLoadingToast() {
        Toast.makeText(appContext,
                appContext.getString(R.string.connection_loading).trim(),
                Toast.LENGTH_LONG).show();
    }

    private void showRestoreConnectingToast() {
        Toast.makeText(appContext,
                appContext.getString(R.string.connection_loading).trim(),
                Toast.LENGTH_LONG).show();
    }

    private void showPurchasesRestoredToast() {
        Toast.makeText(appContext,
                appContext.getString(R.string.purchases_restored).trim(),
                Toast.LENGTH_LONG).show();
    }

    private void showConnectingToast() {
        Toast.makeText(appContext,
                appContext.getString(R.string.connection_loading).trim(),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Starts the purchase flow for the given product id, connecting to the
     * billing service first when needed.
     */
    public void purchase(final Activity activity, final String sku) {
        // Without a ready client it connects first and launches only after setup code 0; a failed
        // setup or a disconnect shows a retry toast instead.
        if (billingClient == null || !billingClient.isReady()) {
            runOnMainThread(() -> showConnectingToast());
            connect(activity,
                    new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            if (billingResult.getResponseCode() == 0) {
                                launchPurchaseForSku(activity, sku);
                            } else {
                                runOnMainThread(() -> showConnectionRetryToast());
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            runOnMainThread(() -> showConnectionErrorToast());
                        }

                        private void showConnectionRetryToast() {
                            Toast.makeText(appContext,
                                    appContext.getString(R.string.connection_error_check_internet_and_try_again).trim(),
                                    Toast.LENGTH_LONG).show();
                        }

                        private void showConnectionErrorToast() {
                            Toast.makeText(appContext,
                                    appContext.getString(R.string.connection_error_check_internet_and_try_again).trim(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
        } else {
            launchPurchaseForSku(activity, sku);
        }
    }

    /**
     * Handles every purchase flow result. For responses 0 and 7 with a non-null list, each entry
     * is logged and only state 1 (purchased) is applied. Acknowledged entries notify listeners
     * here; unacknowledged subscriptions notify later, after acknowledgement in handlePurchase.
     * Any other code, or a null list, shows one failure toast and one log event.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                       List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        boolean success = (responseCode == 0);
        boolean itemAlreadyOwned = (responseCode == 7);
        if ((success || itemAlreadyOwned) && purchases != null) {
            for (Purchase purchase : purchases) {
                logEvent(EventNames.purchasesUpdated, responseCode,
                        purchase);
                if (purchase.getPurchaseState() == 1) {
                    if (purchase.isAcknowledged()) {
                        notifyPurchaseListeners(purchase.getProducts().get(0));
                    }
                    handlePurchase(purchase);
                }
            }
        } else {
            runOnMainThread(() -> showPurchaseUpdateFailed());
            logEvent(EventNames.purchasesUpdated, responseCode, null);
        }
    }

    /**
     * Queries owned purchases directly when connected. Otherwise it connects and queries only
     * after setup code 0. The toasts in this listener use the activity rather than the application
     * context.
     */
    public void restorePurchases(final Activity activity) {
        if (billingClient != null && billingClient.isReady()) {
            queryOwnedPurchases();
        } else {
            runOnMainThread(() -> showRestoreConnectingToast());
            connect(activity,
                    new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            if (billingResult.getResponseCode() == 0) {
                                queryOwnedPurchases();
                            } else {
                                runOnMainThread(() -> showConnectionRetryToast());
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            runOnMainThread(() -> showConnectionErrorToast());
                        }

                        private void showConnectionRetryToast() {
                            Toast.makeText(activity,
                                    activity.getString(R.string.connection_error_check_internet_and_try_again).trim(),
                                    Toast.LENGTH_LONG).show();
                        }

                        private void showConnectionErrorToast() {
                            Toast.makeText(activity,
                                    activity.getString(R.string.connection_error_check_internet_and_try_again).trim(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * Delivers cached offers whenever getOfferTokens returns any entry, even entries with null
     * values. Otherwise it queries details on a ready client, or connects through
     * BillingSetupListener, which queries and then delivers. Delivery always happens on the main
     * thread. After a failed setup or a disconnect, a toast is shown instead and the callback
     * never runs.
     */
    public void fetchOffers(final Activity activity, final OffersCallback callback) {
        Map offers = getOfferTokens();
        boolean offersLoaded = offers != null && !offers.isEmpty();
        if (offersLoaded) {
            runOnMainThread(() -> deliverOffers(callback, offers));
        } else {
            if (billingClient != null
                    && billingClient.isReady()) {
                queryProductDetails(() -> runOnMainThread(() ->
                        deliverOffers(callback, getOfferTokens())));
            } else {
                connect(activity,
                        new BillingSetupListener(this, callback, activity));
            }
        }
    }

    /**
     * Same as refreshSubscriptionsThen with no completion callback.
     */
    public void refreshSubscriptions(Activity activity) {
        refreshSubscriptionsThen(activity, null);
    }

    /**
     * On a ready client the callback runs right after the query starts, not after its results.
     * When connecting, it runs after setup whether setup succeeded or not, and also after a
     * disconnect, so callers regain control. The subscription query runs only on setup code 0.
     */
    public void refreshSubscriptionsThen(final Activity activity,
                                         final DoneCallback callback) {
        if (billingClient != null && billingClient.isReady()) {
            querySubscriptions();
            if (callback != null) {
                callback.onComplete();
            }
        } else {
            connect(activity,
                    new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            // callback can be null
                            if (billingResult.getResponseCode() == 0) {
                                querySubscriptions();
                            }
                            if (callback != null) {
                                callback.onComplete();
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            // callback can be null
                            if (callback != null) {
                                callback.onComplete();
                            }
                        }
                    });
        }
    }

    /**
     * The raw list is cast to purchases; only state 1 (purchased) entries are applied.
     */
    private void handleInAppPurchases(List purchases) {
        for (Purchase purchase : (List<Purchase>) purchases) {
            if (purchase.getPurchaseState() == 1) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Applies each purchased entry. If none counted as an active subscription, it logs
     * unsubscribed and clears the saved product. Each purchased entry overwrites both flags, so
     * the final values reflect the last purchased entry. If that entry is not remove-ads either,
     * all premium unlocks are reset; otherwise only unlocked items are refreshed. An empty list
     * from an unsupported type leads to the reset; a failed query never reaches here.
     */
    private void handleSubscriptionPurchases(final boolean[] subPurchaseHandled,
                                             final boolean[] inAppPurchaseHandled,
                                             final List purchases) {
        for (Purchase purchase : (List<Purchase>) purchases) {
            if (purchase.getPurchaseState() == 1) {
                handlePurchase(purchase);
                subPurchaseHandled[0] = isSubscriptionPurchase(purchase);
                inAppPurchaseHandled[0] = isRemoveAdsPurchase(purchase);
            }
        }
        if (!subPurchaseHandled[0]) {
            AnalyticsLogger.logEvent(EventNames.unsubscribed, null,
                    appContext);
            PrefHelper.removeSubProduct(MainApplication.getAppContext());
            if (!inAppPurchaseHandled[0]) {
                resetPremiumState();
            } else {
                PrefHelper.refreshUnlockedItems(appContext);
            }
        }
    }

    /**
     * Calls each non-null listener with the product id, in registration order.
     */
    private void notifyPurchaseListeners(String sku) {
        if (purchaseListeners != null && !purchaseListeners.isEmpty()) {
            for (PurchaseListener listener :
                    purchaseListeners) {
                if (listener != null) {
                    listener.onPurchaseSku(sku);
                }
            }
        }
    }

    /**
     * Ignores null and listeners that were never registered.
     */
    public void removePurchaseListener(PurchaseListener listener) {
        if (listener == null) {
            return;
        }

        if (purchaseListeners != null
                && purchaseListeners.contains(listener)) {
            purchaseListeners.remove(listener);
        }
    }

    /**
     * Creates the list on first use and skips a listener already present, so each registered
     * listener is called once per notification.
     */
    public void addPurchaseListener(PurchaseListener listener) {
        if (purchaseListeners == null) {
            purchaseListeners = new ArrayList<>();
        }
        if (!purchaseListeners.contains(listener)) {
            purchaseListeners.add(listener);
        }
    }

    /**
     * Receives the first product id of a purchase once it is known to be acknowledged.
     */
    public interface PurchaseListener {

        void onPurchaseSku(String sku);
    }

    public interface PurchasesCallback {

        void onPurchasesResult(List<Purchase> purchases);
    }

    /**
     * Receives the getOfferTokens map: product id to the formatted price of the chosen offer, with
     * values possibly null.
     */
    public interface OffersCallback {

        void onOffers(Map<String, String> offers);
    }

    /**
     * Signals that an asynchronous step ended; it carries no result, so success must be checked
     * elsewhere, such as in the details cache.
     */
    public interface DoneCallback {

        void onComplete();
    }
}
