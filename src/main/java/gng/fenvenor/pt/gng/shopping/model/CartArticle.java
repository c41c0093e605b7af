package gng.fenvenor.pt.gng.shopping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import gng.fenvenor.pt.gng.discover.collections.model.CollectionItem;

/**
 * The article of a cart line: its size, its leg size ("0" or null when there is none) and the
 * model in its colour. Size and leg size change on the device when the user picks another size.
 */
public class CartArticle implements Parcelable {

    /**
     * id and model are only read here; size and legSize are the fields changed on the device.
     */
    private String id;
    private String size;
    @SerializedName("leg_size")
    private String legSize;
    @SerializedName("model_color")
    private CollectionItem model;

    public String getId() {
        return id;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getLegSize() {
        return legSize;
    }

    public void setLegSize(String legSize) {
        this.legSize = legSize;
    }

    public CollectionItem getModel() {
        return model;
    }

    public CartArticle() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor: id, size, legSize, model.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.size);
        dest.writeString(this.legSize);
        dest.writeParcelable(this.model, flags);
    }

    /**
     * A null size or legSize is written as null and reads back as null, so both "0" and null
     * survive a round trip.
     */
    protected CartArticle(Parcel in) {
        this.id = in.readString();
        this.size = in.readString();
        this.legSize = in.readString();
        this.model = in.readParcelable(CollectionItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<CartArticle> CREATOR = new Parcelable.Creator<CartArticle>() {
        @Override
        public CartArticle createFromParcel(Parcel source) {
            return new CartArticle(source);
        }

        @Override
        public CartArticle[] newArray(int size) {
            return new CartArticle[size];
        }
    };
}
