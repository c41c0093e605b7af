/*
 * Callback the brand stores controller uses to hand a fetched store list or one store's details
 * back to the view.
 */
package gng.fenvenor.pt.gng.discover.stores.controller;

import gng.fenvenor.pt.gng.discover.stores.model.Store;
import gng.fenvenor.pt.gng.main.BaseControllerInterface;

import java.util.List;

public interface BrandStoresControllerInterface extends BaseControllerInterface {

    void setStoresInformation(List<Store> storesList, boolean updateList);

    void setStoreDetails(Store store);
}
