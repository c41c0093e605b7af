/*
 * Holds one product of a collection as a plain data object with getters only, mapped to JSON
 * through Gson field names and passed between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor must handle the fields in exactly the same order and with matching
 * types, and CREATOR is what lets the platform rebuild an instance from a Parcel.
 */
package gng.fenvenor.pt.gng.discover.collections.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import gng.fenvenor.pt.gng.database.Cover;
import gng.fenvenor.pt.gng.database.GenderModel;
import gng.fenvenor.pt.gng.database.Media;
import gng.fenvenor.pt.gng.database.Share;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Color;
import gng.fenvenor.pt.gng.shopping.model.Brand;

import java.util.List;

public class CollectionItem implements Parcelable {

    private String id;
    private String name;
    private CategoryModel category;
    private String ref;
    private float price;
    /**
     * Gson reads these annotated fields from the snake_case keys named in the annotations rather
     * than from the Java field names, so renaming such a field does not change the JSON key it
     * maps to.
     */
    @SerializedName("sale_price")
    private float salePrice;
    private Color color;
    private Cover cover;
    private GenderModel gender;
    private Brand brand;
    private Season season;
    private String badge;
    @SerializedName("care_label")
    private String cares;
    @SerializedName("delivery_return")
    private String shippmentsAndRefunds;
    private String description;
    private String composition;
    private List<Media> media;
    private Share share;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public CategoryModel getCategory() {
        return category;
    }

    public String getRef() {
        return ref;
    }

    public float getPrice() {
        return price;
    }

    public float getSalePrice() {
        return salePrice;
    }

    public Color getColor() {
        return color;
    }

    public Cover getCover() {
        return cover;
    }

    public GenderModel getGender() {
        return gender;
    }

    public Brand getBrand() {
        return brand;
    }

    public Season getSeason() {
        return season;
    }

    public String getBadge() {
        return badge;
    }

    public String getCares() {
        return cares;
    }

    public String getShippmentsAndRefunds() {
        return shippmentsAndRefunds;
    }

    public String getDescription() {
        return description;
    }

    public String getComposition() {
        return composition;
    }

    public List<Media> getMedia() {
        return media;
    }

    public Share getShare() {
        return share;
    }

    /**
     * Leaves every reference null and both prices 0; with no setters, only reflection-based
     * deserialisation or the Parcel constructor fill the fields.
     */
    public CollectionItem() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeParcelable(this.category, flags);
        dest.writeString(this.ref);
        dest.writeFloat(this.price);
        dest.writeFloat(this.salePrice);
        dest.writeParcelable(this.color, flags);
        dest.writeParcelable(this.cover, flags);
        dest.writeParcelable(this.gender, flags);
        dest.writeParcelable(this.brand, flags);
        dest.writeParcelable(this.season, flags);
        dest.writeString(this.badge);
        dest.writeString(this.cares);
        dest.writeString(this.shippmentsAndRefunds);
        dest.writeString(this.description);
        dest.writeString(this.composition);
        // writeTypedList records a null list as -1, and createTypedArrayList turns that back into
        // null.
        dest.writeTypedList(this.media);
        dest.writeParcelable(this.share, flags);
    }

    protected CollectionItem(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        // Each nested Parcelable is read with its own class loader so the platform can find its
        // CREATOR.
        this.category = in.readParcelable(CategoryModel.class.getClassLoader());
        this.ref = in.readString();
        this.price = in.readFloat();
        this.salePrice = in.readFloat();
        this.color = in.readParcelable(Color.class.getClassLoader());
        this.cover = in.readParcelable(Cover.class.getClassLoader());
        this.gender = in.readParcelable(GenderModel.class.getClassLoader());
        this.brand = in.readParcelable(Brand.class.getClassLoader());
        this.season = in.readParcelable(Season.class.getClassLoader());
        this.badge = in.readString();
        this.cares = in.readString();
        this.shippmentsAndRefunds = in.readString();
        this.description = in.readString();
        this.composition = in.readString();
        this.media = in.createTypedArrayList(Media.CREATOR);
        this.share = in.readParcelable(Share.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name when unparcelling; createFromParcel delegates to
     * the protected constructor.
     */
    public static final Creator<CollectionItem> CREATOR = new Creator<CollectionItem>() {
        @Override
        public CollectionItem createFromParcel(Parcel source) {
            return new CollectionItem(source);
        }

        @Override
        public CollectionItem[] newArray(int size) {
            return new CollectionItem[size];
        }
    };
}
