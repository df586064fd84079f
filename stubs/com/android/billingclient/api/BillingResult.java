// Stand-in for Google Play Billing (not served; billing is not rebuilt): the store always answers "unpaid".
package com.android.billingclient.api;

public final class BillingResult {
    private int responseCode;
    private String debugMessage = "";

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    public static final class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int code) {
            result.responseCode = code;
            return this;
        }

        public Builder setDebugMessage(String message) {
            result.debugMessage = message;
            return this;
        }

        /**
         * Returns the same instance on every call, unlike Play Billing, which builds a new result
         * each time.
         */
        public BillingResult build() {
            return result;
        }
    }
}
