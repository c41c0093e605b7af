/*
 * Callbacks through which OrderDetailsController reports a loaded purchase or a failure.
 */
package gng.fenvenor.pt.gng.profile.history.details;

import gng.fenvenor.pt.gng.database.PurchaseModel;

public interface OrderDetailsView {

    void onPurchaseReceived(PurchaseModel purchase);

    void onPurchaseFailure();
}
