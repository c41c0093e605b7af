/*
 * Listener contract through which AddressController delivers address lists, single addresses,
 * write results and country lists. showErrorLogin and processError come from the base interface.
 */
package gng.fenvenor.pt.gng.settings.address.controller;

import gng.fenvenor.pt.gng.main.BaseControllerInterface;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.settings.address.model.AddressModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;

import java.util.List;

public interface AddressControllerInterface extends BaseControllerInterface {

    /**
     * withUserFist is true when the list was reordered so that the default address comes first.
     */
    void setAddresses(List<AddressModel> addresses, boolean withUserFist);

    void setAddress(AddressModel address);

    void addressDeletedSuccess(BaseModel<AddressModel> response);

    void addressAddedSuccess(BaseModel<AddressModel> response);

    void setShoppableCountries(List<CountryModel> countries);

    void setAllCountries(List<CountryModel> countries);
    
}
