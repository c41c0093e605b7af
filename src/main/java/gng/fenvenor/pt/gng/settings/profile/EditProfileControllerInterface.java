/*
 * Lets EditProfileController pull the form's current values and push back the country list, the
 * outcome of account deletion and the user data to show.
 */
package gng.fenvenor.pt.gng.settings.profile;

import gng.fenvenor.pt.gng.database.GenderModel;
import gng.fenvenor.pt.gng.database.UserModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;

import java.util.List;

public interface EditProfileControllerInterface {

    String getPrefix();

    String getCell();

    String getNIF();

    GenderModel.Gender getGender();

    String getFirstName();

    String getLastName();

    String getTaxName();

    String getMail();

    /**
     * The controller expects dd/MM/yyyy here and reformats only values that parse in that pattern.
     */
    String getBirthDate();

    boolean getMarketingComplianceChecked();

    String getCountryCode();

    String getZipCode();

    void setAllCountries(List<CountryModel> countryModelList);

    void accountDeleted();

    void accountDeletedFailed();

    void fillFields(UserModel user);
}
