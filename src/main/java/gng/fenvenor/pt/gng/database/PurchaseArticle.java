/*
 * Holds one purchased article's name, reference, size, leg size and brand. Gson fills it from
 * JSON, mapping the "leg_size" key to legSize, and Android passes it between components as a
 * Parcelable. There are no setters, so fields are set only by reflective JSON mapping or by the
 * Parcel constructor.
 */
package gng.fenvenor.pt.gng.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import gng.fenvenor.pt.gng.shopping.model.Brand;

public class PurchaseArticle implements Parcelable {

    private String name;
    private String ref;
    private String size;
    @SerializedName("leg_size")
    private String legSize;
    private Brand brand;

    public String getName() {
        return name;
    }

    public String getRef() {
        return ref;
    }

    public String getSize() {
        return size;
    }

    public String getLegSize() {
        return legSize;
    }

    public Brand getBrand() {
        return brand;
    }




    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.ref);
        dest.writeString(this.size);
        dest.writeString(this.legSize);
        // Brand must be Parcelable for this call; a null brand is written as a null marker and
        // read back as null.
        dest.writeParcelable(this.brand, flags);
    }

    public PurchaseArticle() {

    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, so a new field must take the
     * same position in both methods or later values land in the wrong fields.
     */
    protected PurchaseArticle(Parcel in) {
        this.name = in.readString();
        this.ref = in.readString();
        this.size = in.readString();
        this.legSize = in.readString();
        this.brand = in.readParcelable(Brand.class.getClassLoader());
    }

    public static final Parcelable.Creator<PurchaseArticle> CREATOR = new Parcelable.Creator<PurchaseArticle>() {
        @Override
        public PurchaseArticle createFromParcel(Parcel source) {
            return new PurchaseArticle(source);
        }

        @Override
        public PurchaseArticle[] newArray(int size) {
            return new PurchaseArticle[size];
        }
    };
}
