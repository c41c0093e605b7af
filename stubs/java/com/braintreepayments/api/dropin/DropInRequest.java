// Stand-in for Braintree Drop-in's request, because Braintree is an outside billing service that
// can't run here. Its intent starts DropInActivity, which answers unpaid unless a test supplied a
// result.
package com.braintreepayments.api.dropin;

import android.content.Context;
import android.content.Intent;

import com.braintreepayments.api.models.ThreeDSecureRequest;

public class DropInRequest {

    private String mClientToken;
    private ThreeDSecureRequest mThreeDSecureRequest;

    public DropInRequest clientToken(String clientToken) {
        mClientToken = clientToken;
        return this;
    }

    /** The stand-in screen saves no cards, so this changes nothing. */
    public DropInRequest vaultManager(boolean vaultManager) {
        return this;
    }

    /** The 3-D Secure outcome is the one a test puts in its result, so this changes nothing. */
    public DropInRequest requestThreeDSecureVerification(boolean requestThreeDSecureVerification) {
        return this;
    }

    public DropInRequest threeDSecureRequest(ThreeDSecureRequest threeDSecureRequest) {
        mThreeDSecureRequest = threeDSecureRequest;
        return this;
    }

    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, DropInActivity.class);
        intent.putExtra(DropInActivity.EXTRA_CLIENT_TOKEN, mClientToken);
        if (mThreeDSecureRequest != null) {
            intent.putExtra(DropInActivity.EXTRA_AMOUNT, mThreeDSecureRequest.getAmount());
        }
        return intent;
    }
}
