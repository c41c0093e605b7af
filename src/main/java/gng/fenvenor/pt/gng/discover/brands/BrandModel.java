/*
 * Holds one brand as parsed from JSON by Gson, and carries it between Android components as a
 * Parcelable. Gson fills the fields by their serialized keys, since only id and name have setters.
 * The section covers and map markers are Cover objects, and each section's availability arrives as
 * an int that the is...Active methods turn into a boolean. writeToParcel and the protected Parcel
 * constructor form the pair that CREATOR calls, so both must handle the same fields in the same
 * order.
 */
package gng.fenvenor.pt.gng.discover.brands;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import gng.fenvenor.pt.gng.database.Cover;

public class BrandModel implements Parcelable {

    private String id;
    private String name;
    @SerializedName("collections_cover")
    private Cover collectionsCover;
    @SerializedName("lookbooks_cover")
    private Cover lookbooksCover;
    @SerializedName("stores_cover")
    private Cover storesCover;
    @SerializedName("media_cover")
    private Cover mediaCover;
    @SerializedName("sales_active")
    private int salesActive;
    @SerializedName("sales_cover")
    private Cover salesCover;
    @SerializedName("color")
    private String defaultColor;
    @SerializedName("marker_on")
    private Cover markerOn;
    @SerializedName("marker_off")
    private Cover markerOff;
    @SerializedName("collections_active")
    private int collectionsActive;
    @SerializedName("lookbooks_active")
    private int lookbooksActive;
    @SerializedName("stores_active")
    private int storesActive;
    @SerializedName("media_active")
    private int mediaActive;


    /**
     * A no-argument constructor, which Gson can use to create an instance before it sets the
     * fields by reflection.
     */
    public BrandModel() {}


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public Cover getCollectionsCover() {
        return collectionsCover;
    }

    public Cover getLookbooksCover() {
        return lookbooksCover;
    }

    public Cover getStoresCover() {
        return storesCover;
    }

    public Cover getMediaCover() {
        return mediaCover;
    }

    public Cover getSalesCover() {
        return salesCover;
    }

    public boolean isSalesActive() {
        return salesActive == 1;
    }

    public String getDefaultColor() {
        return defaultColor;
    }

    public Cover getMarkerOn() {
        return markerOn;
    }

    public Cover getMarkerOff() {
        return markerOff;
    }

    /**
     * Follows the same rule as isSalesActive: only the stored value 1 counts as active.
     */
    public boolean isCollectionsActive() {
        return collectionsActive == 1;
    }

    public boolean isLookbooksActive() {
        return lookbooksActive == 1;
    }

    public boolean isStoresActive() {
        return storesActive == 1;
    }

    public boolean isMediaActive() {
        return mediaActive == 1;
    }


    @Override
    public int describeContents() {
        // Returns 0 because none of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, name, salesActive and color, then the seven Cover values, then
        // the four remaining flags. The Parcel constructor reads in exactly this order, so moving
        // one write without its matching read shifts every later value.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.salesActive);
        dest.writeString(this.defaultColor);
        dest.writeParcelable(this.collectionsCover, flags);
        dest.writeParcelable(this.lookbooksCover, flags);
        dest.writeParcelable(this.storesCover, flags);
        dest.writeParcelable(this.mediaCover, flags);
        dest.writeParcelable(this.salesCover, flags);
        dest.writeParcelable(this.markerOn, flags);
        dest.writeParcelable(this.markerOff, flags);
        dest.writeInt(this.collectionsActive);
        dest.writeInt(this.lookbooksActive);
        dest.writeInt(this.storesActive);
        dest.writeInt(this.mediaActive);
    }

    protected BrandModel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.salesActive = in.readInt();
        this.defaultColor = in.readString();
        // Each Cover is read with Cover's class loader so the Parcel can rebuild it, and a Cover
        // that was written as null comes back as null.
        this.collectionsCover = in.readParcelable(Cover.class.getClassLoader());
        this.lookbooksCover = in.readParcelable(Cover.class.getClassLoader());
        this.storesCover = in.readParcelable(Cover.class.getClassLoader());
        this.mediaCover = in.readParcelable(Cover.class.getClassLoader());
        this.salesCover = in.readParcelable(Cover.class.getClassLoader());
        this.markerOn = in.readParcelable(Cover.class.getClassLoader());
        this.markerOff = in.readParcelable(Cover.class.getClassLoader());
        this.collectionsActive = in.readInt();
        this.lookbooksActive = in.readInt();
        this.storesActive = in.readInt();
        this.mediaActive = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field to rebuild a BrandModel from a Parcel, for
     * example one taken from a Bundle. createFromParcel delegates to the protected constructor,
     * and newArray only allocates an empty array.
     */
    public static final Creator<BrandModel> CREATOR = new Creator<BrandModel>() {
        @Override
        public BrandModel createFromParcel(Parcel source) {
            return new BrandModel(source);
        }

        @Override
        public BrandModel[] newArray(int size) {
            return new BrandModel[size];
        }
    };
}
