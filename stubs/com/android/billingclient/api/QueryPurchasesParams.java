// Stand-in for Google Play Billing (not served here): which kind of purchases to list.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final QueryPurchasesParams params = new QueryPurchasesParams();

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        /**
         * Unlike the real build(), a null product type is not rejected.
         */
        public QueryPurchasesParams build() {
            return params;
        }
    }
}
