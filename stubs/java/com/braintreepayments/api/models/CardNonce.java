// Stand-in for Braintree's card nonce, because Braintree is an outside billing service that can't
// run here. Only a test builds one, with the 3-D Secure outcome it chooses.
package com.braintreepayments.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CardNonce extends PaymentMethodNonce {

    private final ThreeDSecureInfo mThreeDSecureInfo;

    public CardNonce(String nonce, ThreeDSecureInfo threeDSecureInfo) {
        super(nonce);
        mThreeDSecureInfo = threeDSecureInfo;
    }

    public ThreeDSecureInfo getThreeDSecureInfo() {
        return mThreeDSecureInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This stub parcels just the nonce and 3-D Secure flags; Braintree's CardNonce also
        // parcels card details such as type and last two digits.
        dest.writeString(mNonce);
        dest.writeInt(mThreeDSecureInfo.isLiabilityShiftPossible() ? 1 : 0);
        dest.writeInt(mThreeDSecureInfo.isLiabilityShifted() ? 1 : 0);
        dest.writeInt(mThreeDSecureInfo.wasVerified() ? 1 : 0);
    }

    public static final Parcelable.Creator<CardNonce> CREATOR = new Parcelable.Creator<CardNonce>() {
        @Override
        public CardNonce createFromParcel(Parcel source) {
            String nonce = source.readString();
            boolean possible = source.readInt() == 1;
            boolean shifted = source.readInt() == 1;
            boolean verified = source.readInt() == 1;
            return new CardNonce(nonce, new ThreeDSecureInfo(possible, shifted, verified));
        }

        @Override
        public CardNonce[] newArray(int size) {
            return new CardNonce[size];
        }
    };
}
