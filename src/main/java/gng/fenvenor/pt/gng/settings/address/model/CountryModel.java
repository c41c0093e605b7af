/*
 * Holds one country from a JSON reply, mapping the keys id, iso2, iso3, name and phone_code onto
 * fields through Gson, and makes it a Parcelable. writeToParcel and the Parcel constructor handle
 * all five strings in the same order, so a new field has to be added to both at the same position.
 */
package gng.fenvenor.pt.gng.settings.address.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CountryModel implements Parcelable {

    @SerializedName("id")
    private String typeId;

    @SerializedName("iso2")
    private String iso2;

    @SerializedName("iso3")
    private String iso3;

    @SerializedName("name")
    private String name;

    @SerializedName("phone_code")
    private String phonePrefix;

    public String getTypeId() {
        return typeId;
    }

    public String getIso2() {
        return iso2;
    }

    public String getIso3() {
        return iso3;
    }

    public String getName() {
        return name;
    }

    public String getPhonePrefix() {
        return phonePrefix;
    }

    /**
     * This constructor takes no phone prefix, so a country built here has a null prefix and writes
     * null into a Parcel.
     */
    public CountryModel(String typeId, String iso2, String iso3, String name) {
        this.typeId = typeId;
        this.iso2 = iso2;
        this.iso3 = iso3;
        this.name = name;
    }

    /**
     * Gson can build instances through this empty constructor and then fill the fields from the
     * JSON keys.
     */
    public CountryModel() {
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(typeId);
        out.writeString(iso2);
        out.writeString(iso3);
        out.writeString(name);
        out.writeString(phonePrefix);
    }

    public static final Parcelable.Creator<CountryModel> CREATOR = new Parcelable.Creator<CountryModel>() {
        public CountryModel createFromParcel(Parcel in) {
            return new CountryModel(in);
        }

        public CountryModel[] newArray(int size) {
            return new CountryModel[size];
        }
    };

    protected CountryModel(Parcel in) {
        typeId = in.readString();
        iso2 = in.readString();
        iso3 = in.readString();
        name = in.readString();
        phonePrefix = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
