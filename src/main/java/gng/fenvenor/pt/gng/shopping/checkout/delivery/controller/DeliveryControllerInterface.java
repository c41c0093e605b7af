/*
 * Declares the one callback beyond the shared controller callbacks: receiving the list of stores
 * loaded for delivery.
 */
package gng.fenvenor.pt.gng.shopping.checkout.delivery.controller;

import gng.fenvenor.pt.gng.discover.stores.model.Store;
import gng.fenvenor.pt.gng.main.BaseControllerInterface;

import java.util.List;

public interface DeliveryControllerInterface extends BaseControllerInterface {
    void setStoresInformation(List<Store> mStores);
}
