/*
 * Carries one store as received from the API and passes it between screens as a Parcelable. Gson
 * fills the fields from JSON by field name, or by the SerializedName key for the two opening-hour
 * fields, while the two distance fields are filled only through their setters. writeToParcel and
 * the Parcel constructor must list the fields in the same order with matching read and write
 * calls, or every later field would be read from the wrong bytes.
 */
package gng.fenvenor.pt.gng.discover.stores.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import gng.fenvenor.pt.gng.database.Cover;
import gng.fenvenor.pt.gng.database.Share;

/**
 * A brand store, as listed, shown in detail and picked for delivery. Latitude and longitude stay
 * null when the store has no position. The two distances are set on the device: the formatted
 * text shown in the list and the raw value the lists are sorted by.
 */
public class Store implements Parcelable {

    private int id;
    private String name;
    private String location;
    private String address;
    private String city;
    /**
     * Named after its JSON key, so Gson maps it without an annotation; getPostalCode and
     * getPostal_code both return it.
     */
    private String postal_code;
    /**
     * A boxed Double, so callers must null-check before unboxing, since auto-unboxing a null
     * Double throws NullPointerException.
     */
    private Double latitude;
    private Double longitude;
    private String phone;
    private String email;
    private Cover cover;
    @SerializedName("opens_at")
    private String opensAt;
    @SerializedName("closes_at")
    private String closesAt;
    private Share share;
    /**
     * Parcelled like the API fields, so once set it reaches the receiving screen along with them.
     */
    private String calculatedDistanceKm;
    /**
     * Reads as 0 until setDistanceToCurrentLocation is called.
     */
    private float distanceToCurrentLocation;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getPostalCode() {
        return postal_code;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public Cover getCover() {
        return cover;
    }

    public String getOpensAt() {
        return opensAt;
    }

    public String getClosesAt() {
        return closesAt;
    }

    public Share getShare() {
        return share;
    }

    public String getCalculatedDistanceKm() {
        return calculatedDistanceKm;
    }

    public void setCalculatedDistanceKm(String calculatedDistanceKm) {
        this.calculatedDistanceKm = calculatedDistanceKm;
    }

    public float getDistanceToCurrentLocation() {
        return distanceToCurrentLocation;
    }

    public void setDistanceToCurrentLocation(float distanceToCurrentLocation) {
        this.distanceToCurrentLocation = distanceToCurrentLocation;
    }

    public Store() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.location);
        dest.writeString(this.address);
        dest.writeString(this.city);
        dest.writeString(this.postal_code);
        // writeValue keeps a null coordinate null.
        dest.writeValue(this.latitude);
        dest.writeValue(this.longitude);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        // writeParcelable records the class name along with the object, so a null cover or share
        // is written as null and comes back null from readParcelable.
        dest.writeParcelable(this.cover, flags);
        dest.writeString(this.opensAt);
        dest.writeString(this.closesAt);
        dest.writeParcelable(this.share, flags);
        dest.writeString(this.calculatedDistanceKm);
        dest.writeFloat(this.distanceToCurrentLocation);
    }

    protected Store(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.location = in.readString();
        this.address = in.readString();
        this.city = in.readString();
        this.postal_code = in.readString();
        // readValue returns the Double written by writeValue, or null for a null coordinate; the
        // cast holds because writeValue tagged the value with its type.
        this.latitude = (Double) in.readValue(Double.class.getClassLoader());
        this.longitude = (Double) in.readValue(Double.class.getClassLoader());
        this.phone = in.readString();
        this.email = in.readString();
        this.cover = in.readParcelable(Cover.class.getClassLoader());
        this.opensAt = in.readString();
        this.closesAt = in.readString();
        this.share = in.readParcelable(Share.class.getClassLoader());
        this.calculatedDistanceKm = in.readString();
        // Last read, matching the last write; a field added to one side must go in at the same
        // position on the other.
        this.distanceToCurrentLocation = in.readFloat();
    }

    public static final Parcelable.Creator<Store> CREATOR = new Parcelable.Creator<Store>() {
        @Override
        public Store createFromParcel(Parcel source) {
            return new Store(source);
        }

        @Override
        public Store[] newArray(int size) {
            return new Store[size];
        }
    };
}
