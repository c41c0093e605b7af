// Stand-in for Braintree's payment method nonce, because Braintree is an outside billing service
// that can't run here. The nonce is the one-time string the app posts to its server.
package com.braintreepayments.api.models;

import android.os.Parcelable;

/**
 * Library's also keeps a description.
 */
public abstract class PaymentMethodNonce implements Parcelable {

    protected final String mNonce;

    protected PaymentMethodNonce(String nonce) {
        mNonce = nonce;
    }

    public String getNonce() {
        return mNonce;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
