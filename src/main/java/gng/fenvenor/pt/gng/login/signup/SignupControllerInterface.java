/*
 * Contract the signup form fulfils for SignupController: the getters supply raw field values,
 * which the controller trims or converts as needed, and setAllCountries receives the fetched
 * country list.
 */
package gng.fenvenor.pt.gng.login.signup;

import gng.fenvenor.pt.gng.database.GenderModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;

import java.util.List;

public interface SignupControllerInterface {
    String getFirstName();

    String getLastName();

    GenderModel.Gender getGender();

    String getNIF();

    String getTaxName();

    String getMail();

    String getCountryCode();

    String getZipCode();

    String getPrefixCountryCode();

    String getCell();

    String getBirthDate();

    boolean getMarketingComplianceChecked();

    String getPassword();

    String getConfirmPassword();

    void setAllCountries(List<CountryModel> countries);
}
