/*
 * Callback for reporting that the address with the given id was deleted.
 */
package gng.fenvenor.pt.gng.settings.address.controller;

public interface CheckoutAddressEditNotification {

    void addressDeleted(String addressId);

}
