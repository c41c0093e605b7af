// Stand-in for Braintree's 3-D Secure request, because Braintree is an outside billing service
// that can't run here. No verification runs in the stand-in, so the settings change nothing.
package com.braintreepayments.api.models;

public class ThreeDSecureRequest {

    public ThreeDSecureRequest amount(String amount) {
        return this;
    }

    public ThreeDSecureRequest versionRequested(String versionRequested) {
        return this;
    }
}
