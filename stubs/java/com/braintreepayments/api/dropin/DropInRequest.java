// Stand-in for Braintree Drop-in's request, because Braintree is an outside billing service that
// can't run here. Its intent starts DropInActivity, which answers unpaid unless a test supplied a
// result; the stand-in screen asks for nothing, so the settings change nothing.
package com.braintreepayments.api.dropin;

import android.content.Context;
import android.content.Intent;

import com.braintreepayments.api.models.ThreeDSecureRequest;

public class DropInRequest {

    public DropInRequest clientToken(String clientToken) {
        return this;
    }

    public DropInRequest vaultManager(boolean vaultManager) {
        return this;
    }

    public DropInRequest requestThreeDSecureVerification(boolean requestThreeDSecureVerification) {
        return this;
    }

    public DropInRequest threeDSecureRequest(ThreeDSecureRequest threeDSecureRequest) {
        return this;
    }

    /**
     * No request extra is added, unlike the library's intent.
     */
    public Intent getIntent(Context context) {
        return new Intent(context, DropInActivity.class);
    }
}
