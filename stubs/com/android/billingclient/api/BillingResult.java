// Stand-in for Google Play Billing (not served here): the result code of a billing call.
package com.android.billingclient.api;

/**
 * Holds only a response code; the library's result also carries a debug message.
 */
public final class BillingResult {
    private int responseCode;

    public int getResponseCode() {
        return responseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            result.responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            return result;
        }
    }
}
