// Stand-in for Braintree's 3-D Secure outcome of a card, because Braintree is an outside billing
// service that can't run here. Only a test builds one, choosing each flag.
package com.braintreepayments.api.models;

/**
 * Not Parcelable here; CardNonce parcels its flags itself.
 */
public class ThreeDSecureInfo {

    private final boolean mLiabilityShiftPossible;
    private final boolean mLiabilityShifted;
    private final boolean mVerified;

    public ThreeDSecureInfo(boolean liabilityShiftPossible, boolean liabilityShifted, boolean verified) {
        mLiabilityShiftPossible = liabilityShiftPossible;
        mLiabilityShifted = liabilityShifted;
        mVerified = verified;
    }

    public boolean isLiabilityShiftPossible() {
        return mLiabilityShiftPossible;
    }

    public boolean isLiabilityShifted() {
        return mLiabilityShifted;
    }

    public boolean wasVerified() {
        return mVerified;
    }
}
