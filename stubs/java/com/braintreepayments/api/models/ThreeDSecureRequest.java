// Stand-in for Braintree's 3-D Secure request, because Braintree is an outside billing service
// that can't run here. It carries the amount to DropInActivity's intent.
package com.braintreepayments.api.models;

public class ThreeDSecureRequest {

    private String mAmount;

    public ThreeDSecureRequest amount(String amount) {
        mAmount = amount;
        return this;
    }

    /** No verification runs in the stand-in, so the version changes nothing. */
    public ThreeDSecureRequest versionRequested(String versionRequested) {
        return this;
    }

    public String getAmount() {
        return mAmount;
    }
}
