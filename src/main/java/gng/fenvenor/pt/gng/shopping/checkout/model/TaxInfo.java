/*
 * Billing tax details of an order, filled by Gson from the tax_country, tax_name and tax_number
 * keys plus an address. It can also be built around an address and then given a name and number
 * with the setters. The country has no setter, so it comes only from JSON or from a Parcel.
 * Parceling writes and reads the four fields in one fixed order.
 */
package gng.fenvenor.pt.gng.shopping.checkout.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import gng.fenvenor.pt.gng.settings.address.model.AddressModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;

public class TaxInfo implements Parcelable {

    @SerializedName("tax_country")
    private CountryModel taxCountry;

    @SerializedName("tax_name")
    private String name;

    @SerializedName("tax_number")
    private String number;

    private AddressModel address;

    public CountryModel getCountry() {
        return taxCountry;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public AddressModel getAddress() {
        return address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setAddress(AddressModel address) {
        this.address = address;
    }

    /**
     * Sets only the address; the name, number and country stay null until a setter or
     * deserialization fills them.
     */
    public TaxInfo(AddressModel address) {
        this.address = address;
    }

    public TaxInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order country, name, number, address must match the reads in the Parcel constructor.
        dest.writeParcelable(this.taxCountry, flags);
        dest.writeString(this.name);
        dest.writeString(this.number);
        dest.writeParcelable(this.address, flags);
    }

    /**
     * Mirrors writeToParcel: the nested CountryModel and AddressModel need their own class loaders
     * to be rebuilt.
     */
    protected TaxInfo(Parcel in) {
        this.taxCountry = in.readParcelable(CountryModel.class.getClassLoader());
        this.name = in.readString();
        this.number = in.readString();
        this.address = in.readParcelable(AddressModel.class.getClassLoader());
    }

    public static final Parcelable.Creator<TaxInfo> CREATOR = new Parcelable.Creator<TaxInfo>() {
        @Override
        public TaxInfo createFromParcel(Parcel source) {
            return new TaxInfo(source);
        }

        @Override
        public TaxInfo[] newArray(int size) {
            return new TaxInfo[size];
        }
    };
}
