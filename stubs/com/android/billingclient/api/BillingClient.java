// Stand-in for Google Play Billing (not served here): a billing client over a local store that
// answers unpaid. The store holds no products and no purchases, and every purchase flow ends
// cancelled by the user, unless a test's own call on the test hooks below sets products, an
// owned purchase, or a flow that ends in a purchase. Results arrive on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    /**
     * Has fewer codes than the library, which also defines FEATURE_NOT_SUPPORTED,
     * SERVICE_UNAVAILABLE, BILLING_UNAVAILABLE, ERROR and NETWORK_ERROR.
     */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    // The store: products by id, owned purchases with their product type.
    private static final Map<String, ProductDetails> storeProducts = new LinkedHashMap<>();
    private static final Map<Purchase, String> ownedPurchases = new LinkedHashMap<>();
    private static boolean buyOnNextFlow;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the library uses it to bind to the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * There is no check here; the library's build() throws when no purchases listener was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    /**
     * Becomes ready at once, always reports OK and never calls onBillingServiceDisconnected,
     * unlike the library, which connects to the Play service and can fail.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Only "subscriptions" answers OK; other feature names that the library defines get
     * DEVELOPER_ERROR here.
     */
    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        // Feature names, not product types, are known here, as in the real client.
        return result("subscriptions".equals(feature)
                ? BillingResponseCode.OK : BillingResponseCode.DEVELOPER_ERROR);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = storeProducts.get(product.productId);
            if (ready && details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        mainHandler.post(() -> responseListener.onProductDetailsResponse(result(code), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params,
                                    PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        for (Map.Entry<Purchase, String> owned : ownedPurchases.entrySet()) {
            if (ready && owned.getValue().equals(params.productType)) {
                found.add(owned.getKey());
            }
        }
        int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(result(code), found));
    }

    /**
     * The activity is ignored and no purchase screen is shown, unlike the library; only the first
     * product in the list is looked at.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        if (!storeProducts.containsKey(details.getProductId())) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE);
        }
        for (Purchase owned : ownedPurchases.keySet()) {
            if (owned.getProducts().contains(details.getProductId())) {
                return result(BillingResponseCode.ITEM_ALREADY_OWNED);
            }
        }
        if (buyOnNextFlow) {
            buyOnNextFlow = false;
            Purchase purchase = newPurchase(details.getProductId());
            ownedPurchases.put(purchase, details.getProductType());
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases));
        } else {
            mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        }
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase owned : new ArrayList<>(ownedPurchases.keySet())) {
            if (ready && owned.getPurchaseToken().equals(params.purchaseToken)) {
                try {
                    JSONObject json = new JSONObject(owned.getOriginalJson()).put("acknowledged", true);
                    ownedPurchases.put(new Purchase(json.toString(), ""), ownedPurchases.remove(owned));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                code = BillingResponseCode.OK;
            }
        }
        if (!ready) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        }
        int responseCode = code;
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(result(responseCode)));
    }

    private static Purchase newPurchase(String productId) {
        try {
            JSONObject json = new JSONObject()
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("acknowledged", false);
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // Test hooks: only a test's own call puts products or purchases in the store.

    /** Puts products in the store, each as the store's ProductDetails JSON. */
    public static void testSetProducts(String... productDetailsJson) throws JSONException {
        storeProducts.clear();
        for (String json : productDetailsJson) {
            ProductDetails details = new ProductDetails(json);
            storeProducts.put(details.getProductId(), details);
        }
    }

    /** Adds a purchase the user already owns, of the given product type ("subs" or "inapp"). */
    public static void testAddOwnedPurchase(String productType, String purchaseJson) throws JSONException {
        ownedPurchases.put(new Purchase(purchaseJson, ""), productType);
    }

    /** Makes the next purchase flow end with the user buying its product. */
    public static void testBuyOnNextFlow() {
        buyOnNextFlow = true;
    }

    /** Empties the store again: no products, no purchases. */
    public static void testReset() {
        storeProducts.clear();
        ownedPurchases.clear();
        buyOnNextFlow = false;
    }
}
