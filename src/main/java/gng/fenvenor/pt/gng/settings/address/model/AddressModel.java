/*
 * Holds a user's postal address as sent and received in JSON. Gson fills the fields through their
 * serialized names. The Parcelable part lets the address pass between screens, writing every field
 * and reading it back in the same order. New instances start with an empty type and country object
 * rather than null, though JSON or a parcel can still set them to null.
 */
package gng.fenvenor.pt.gng.settings.address.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A postal address of the user, used for delivery and billing. The number is the contact phone,
 * sent with its prefix. A new address has the regular type until the server says otherwise, and
 * an empty country until one is picked.
 */
public class AddressModel implements Parcelable {

    /**
     * Sent as "id". There is no setter, so it is set only from JSON or a parcel and stays null on
     * an address built on the device.
     */
    @SerializedName("id")
    private String addressId;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    private String email;
    private String prefix;
    /**
     * Maps the JSON "phone" field, paired with prefix to form the contact number.
     */
    @SerializedName("phone")
    private String number;
    private AddressTypeModel type = new AddressTypeModel();
    private String street;
    @SerializedName("postal_code")
    private String postcode;
    private String city;
    private String region;
    private CountryModel country = new CountryModel();
    /**
     * Renamed because "default" is a Java keyword and cannot be a field name.
     */
    @SerializedName("default")
    private boolean defaultAddress;

    public AddressModel() {
    }

    public String getAddressId() {
        return addressId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * The addressee: first and last name joined by a space.
     */
    public String getName() {
        // Plain string concatenation, so a missing part appears as the word null. For example,
        // first name "Ana" and no last name give "Ana null".
        return firstName + " " + lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public AddressTypeModel getType() {
        return type;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public CountryModel getCountry() {
        return country;
    }

    public void setCountry(CountryModel country) {
        this.country = country;
    }

    public boolean isDefaultAddress() {
        return defaultAddress;
    }

    public void setDefaultAddress(boolean defaultAddress) {
        this.defaultAddress = defaultAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor field for field, or
        // every later value is read into the wrong field.
        dest.writeString(this.addressId);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.email);
        dest.writeString(this.prefix);
        dest.writeString(this.number);
        // writeParcelable records the object's class before its content and also accepts null, so
        // a null type or country survives the round trip.
        dest.writeParcelable(this.type, flags);
        dest.writeString(this.street);
        dest.writeString(this.postcode);
        dest.writeString(this.city);
        dest.writeString(this.region);
        dest.writeParcelable(this.country, flags);
        // The boolean is written as one byte, 1 or 0, and read back as true when it is not 0.
        dest.writeByte(this.defaultAddress ? (byte) 1 : (byte) 0);
    }

    protected AddressModel(Parcel in) {
        this.addressId = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.email = in.readString();
        this.prefix = in.readString();
        this.number = in.readString();
        // Each nested object is read with its own class's loader, which readParcelable uses to
        // find that class's CREATOR.
        this.type = in.readParcelable(AddressTypeModel.class.getClassLoader());
        this.street = in.readString();
        this.postcode = in.readString();
        this.city = in.readString();
        this.region = in.readString();
        this.country = in.readParcelable(CountryModel.class.getClassLoader());
        this.defaultAddress = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by the name CREATOR when it rebuilds the object from a
     * parcel, for example from an Intent extra.
     */
    public static final Parcelable.Creator<AddressModel> CREATOR = new Parcelable.Creator<AddressModel>() {
        @Override
        public AddressModel createFromParcel(Parcel source) {
            return new AddressModel(source);
        }

        @Override
        public AddressModel[] newArray(int size) {
            return new AddressModel[size];
        }
    };
}
