/*
 * Exposes the address endpoints, wrapped in a WebService, to whichever class implements it.
 */
package gng.fenvenor.pt.gng.settings.address;

import gng.fenvenor.pt.gng.main.WebService;

public interface AddressServiceProvider {
    WebService<AddressWebService> getAddressService();
}
