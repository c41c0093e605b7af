/*
 * Receives what SettingsController produces: profile visibility at construction, the login button
 * after logout, password and phone results, tax data (all null on failure) and the country list.
 */
package gng.fenvenor.pt.gng.settings;

import gng.fenvenor.pt.gng.database.UserModel;
import gng.fenvenor.pt.gng.settings.address.model.AddressModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;

import java.util.List;

public interface SettingsControllerInterface {
    void setProfileVisibility(boolean isVisible);

    void showLoginButton();

    void passwordChanged(UserModel user);

    void requestValidatePhoneNumberSuccess();

    void validatePhoneNumberSuccess();

    void showConnectionError();

    void setTaxInfo(String name, String tax, CountryModel country, AddressModel billing);

    void setAllCountries(List<CountryModel> countries);

    void showLogoutButton();
}
