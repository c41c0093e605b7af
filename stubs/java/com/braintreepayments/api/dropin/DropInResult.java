// Stand-in for Braintree Drop-in's result, because Braintree is an outside billing service that
// can't run here. DropInActivity returns one under EXTRA_DROP_IN_RESULT only when a test supplied
// it.
package com.braintreepayments.api.dropin;

import android.os.Parcel;
import android.os.Parcelable;

import com.braintreepayments.api.models.PaymentMethodNonce;

public class DropInResult implements Parcelable {

    public static final String EXTRA_DROP_IN_RESULT = "com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT";

    private final PaymentMethodNonce mPaymentMethodNonce;

    public DropInResult(PaymentMethodNonce paymentMethodNonce) {
        mPaymentMethodNonce = paymentMethodNonce;
    }

    public PaymentMethodNonce getPaymentMethodNonce() {
        return mPaymentMethodNonce;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the nonce is parcelled; the library's result also carries device data.
        dest.writeParcelable(mPaymentMethodNonce, flags);
    }

    public static final Parcelable.Creator<DropInResult> CREATOR = new Parcelable.Creator<DropInResult>() {
        @Override
        public DropInResult createFromParcel(Parcel source) {
            return new DropInResult(source.<PaymentMethodNonce>readParcelable(PaymentMethodNonce.class.getClassLoader()));
        }

        @Override
        public DropInResult[] newArray(int size) {
            return new DropInResult[size];
        }
    };
}
