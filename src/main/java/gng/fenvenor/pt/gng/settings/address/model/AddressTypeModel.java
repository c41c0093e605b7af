/*
 * Holds an address type (an id and a name) read from JSON through Gson's SerializedName keys, and
 * passes it between Android components as a Parcelable that writes and reads both strings in the
 * same order.
 */
package gng.fenvenor.pt.gng.settings.address.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AddressTypeModel implements Parcelable {

    @SerializedName("id")
    String typeId;

    @SerializedName("name")
    String name;

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the Parcel constructor, which reads typeId first and then
        // name.
        out.writeString(typeId);
        out.writeString(name);
    }

    public static final Parcelable.Creator<AddressTypeModel> CREATOR = new Parcelable.Creator<AddressTypeModel>() {
        public AddressTypeModel createFromParcel(Parcel in) {
            return new AddressTypeModel(in);
        }

        public AddressTypeModel[] newArray(int size) {
            return new AddressTypeModel[size];
        }
    };

    public AddressTypeModel() {
        // A model built with the no-arg constructor starts as id "1" and name "regular" until the
        // setters or Gson overwrite them.
        this.typeId = "1";
        this.name = "regular";
    }

    private AddressTypeModel(Parcel in) {
        typeId = in.readString();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
