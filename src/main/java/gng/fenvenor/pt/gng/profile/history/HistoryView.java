/*
 * Callbacks through which `HistoryController` reports a page of purchases, an empty page or a
 * failure.
 */
package gng.fenvenor.pt.gng.profile.history;

import gng.fenvenor.pt.gng.database.PurchaseModel;
import gng.fenvenor.pt.gng.main.BaseControllerInterface;

import java.util.List;

public interface HistoryView {

    /**
     * `isFirstPage` is true for offset 0, telling the view to replace its list rather than append.
     */
    void onReceivedPurchases(List<PurchaseModel> purchases, boolean isFirstPage);

    void onNoPurchases();

    void onPurchasesFailure(BaseControllerInterface.ERROR errorType);

}
