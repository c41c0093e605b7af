/*
 * One invoice line: product name, size and leg size, quantity, unit price and discounted price,
 * cover image, brand and reference. It is parceled on its own and also inside Invoice's typed list
 * through CREATOR. writeToParcel and the Parcel constructor keep one field order.
 */
package gng.fenvenor.pt.gng.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import gng.fenvenor.pt.gng.shopping.model.Brand;

public class InvoiceArticle implements Parcelable {

    private String name;
    private String size;
    @SerializedName("leg_size")
    private String legSize;
    private int amount;
    private float price;
    /**
     * Read from the JSON "price_discount" key and kept apart from price; nothing here derives one
     * value from the other.
     */
    @SerializedName("price_discount")
    private float priceDiscount;
    private Cover cover;
    private Brand brand;
    private String ref;

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getLegSize() {
        return legSize;
    }

    public int getAmount() {
        return amount;
    }

    public float getPrice() {
        return price;
    }

    public float getPriceDiscount() {
        return priceDiscount;
    }

    public Cover getCover() {
        return cover;
    }

    public Brand getBrand() {
        return brand;
    }

    public String getRef() {
        return ref;
    }

    public InvoiceArticle() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.size);
        dest.writeString(this.legSize);
        dest.writeInt(this.amount);
        dest.writeFloat(this.price);
        dest.writeFloat(this.priceDiscount);
        // writeParcelable records the class of cover and brand so the read side can pick the
        // matching CREATOR. Either value may be null, and it is then read back as null.
        dest.writeParcelable(this.cover, flags);
        dest.writeParcelable(this.brand, flags);
        dest.writeString(this.ref);
    }

    protected InvoiceArticle(Parcel in) {
        this.name = in.readString();
        this.size = in.readString();
        this.legSize = in.readString();
        this.amount = in.readInt();
        this.price = in.readFloat();
        this.priceDiscount = in.readFloat();
        this.cover = in.readParcelable(Cover.class.getClassLoader());
        this.brand = in.readParcelable(Brand.class.getClassLoader());
        this.ref = in.readString();
    }

    /**
     * Invoice reads its article list with this creator through createTypedArrayList.
     */
    public static final Parcelable.Creator<InvoiceArticle> CREATOR = new Parcelable.Creator<InvoiceArticle>() {
        public InvoiceArticle createFromParcel(Parcel source) {
            return new InvoiceArticle(source);
        }

        public InvoiceArticle[] newArray(int size) {
            return new InvoiceArticle[size];
        }
    };
}
