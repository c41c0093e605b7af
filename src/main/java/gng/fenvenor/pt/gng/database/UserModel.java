/*
 * Holds a user's profile as mapped from JSON: identity, contact, tax and address details, consent
 * flags, gender, profile image, wishlists and vouchers. Most snake_case fields match their JSON
 * keys by name, while serialNumber, billingAddressId and taxCountry take other keys through
 * SerializedName. Only wishlists, phone and prefix can be changed after mapping; all other fields
 * have getters only. Unlike its neighbours, this class is not Parcelable.
 */
package gng.fenvenor.pt.gng.database;

import com.google.gson.annotations.SerializedName;

import gng.fenvenor.pt.gng.mygng.model.VoucherModel;
import gng.fenvenor.pt.gng.settings.address.model.AddressModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;

import java.util.List;

public class UserModel {
    private String id;

    @SerializedName("serial_number")
    private String serialNumber;
    private String first_name;
    private String last_name;
    private String email;
    private String phone;
    /**
     * Both counts are strings, so a caller must parse them before doing arithmetic.
     */
    private String wishes_count;
    private String vouchers_count;
    private String city;
    private String postal_code;
    private String tax_name;
    private String tax_number;
    private String birthday;
    private boolean privacy_policy_terms_compliance;
    private boolean marketing_compliance;
    private GenderModel gender;
    private Cover profile;
    private List<Wishlist> wishlists;
    private List<VoucherModel> voucherslist;


    /**
     * Holds a whole AddressModel read from the "billing" key, not an id; getBillingAddress returns
     * it.
     */
    @SerializedName("billing")
    private AddressModel billingAddressId;
    @SerializedName("tax_country")
    private CountryModel taxCountry;

    private CountryModel country;
    private boolean valid;
    /**
     * Exposed as getMobilePrefix and setMobilePrefix rather than under its field name.
     */
    private String prefix;


    public String getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public GenderModel getGender() {
        return gender;
    }

    public Cover getProfile() {
        return profile;
    }

    public List<Wishlist> getWishlists() {
        return wishlists;
    }

    /**
     * Stores the given list reference as is, replacing the mapped one.
     */
    public void setWishlists(List<Wishlist> wishlists) {
        this.wishlists = wishlists;
    }

    public List<VoucherModel> getVoucherslist() {
        return voucherslist;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public String getTax_name() {
        return tax_name;
    }

    public String getTax_number() {
        return tax_number;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getWishes_count() {
        return wishes_count;
    }

    public String getVouchers_count() {
        return vouchers_count;
    }

    public String getCity() {
        return city;
    }

    public CountryModel getCountry() {
        return country;
    }

    public AddressModel getBillingAddress() {
        return billingAddressId;
    }

    public String getMobilePrefix() {
        return prefix;
    }

    public void setMobilePrefix(String prefix) {
        this.prefix = prefix;
    }

    public boolean isValid() {
        return valid;
    }

    public CountryModel getTaxCountry() {
        return taxCountry;
    }

    /**
     * Reads privacy_policy_terms_compliance through a renamed getter; it is false by default.
     */
    public boolean isPrivacyPolicyTermsComplianceAccepted() {
        return privacy_policy_terms_compliance;
    }

    public boolean isMarketing_compliance() {
        return marketing_compliance;
    }
}
