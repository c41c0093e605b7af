/*
 * Holds one voucher as parsed from JSON by Gson, and lets it pass between Android components as a
 * Parcelable. JSON keys map to fields by name, except how_to_use and promocode, which
 * @SerializedName maps onto howTo and promoCode. writeToParcel and the Parcel constructor must
 * handle the fields in exactly the same order, and CREATOR is what Android calls to rebuild
 * instances from a Parcel.
 */
package gng.fenvenor.pt.gng.mygng.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import gng.fenvenor.pt.gng.database.Cover;
import gng.fenvenor.pt.gng.database.VoucherRedeemedType;
import gng.fenvenor.pt.gng.discover.collections.model.VoucherType;
import gng.fenvenor.pt.gng.shopping.model.Brand;

public class VoucherModel implements Parcelable {

    private String id;
    private String name;
    private String description;
    @SerializedName("how_to_use")
    private String howTo;
    private String redeem;
    private VoucherRedeemedType redeemed;
    private String start;
    private String end;
    private Cover cover;
    private Brand brand;
    private VoucherType type;
    @SerializedName("promocode")
    private String promoCode;
    /**
     * Changed through setDiscountVoucherSelected and kept across parceling as a single byte.
     */
    private boolean discountVoucherSelected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getHowTo() {
        return howTo;
    }

    public String getRedeem() {
        return redeem;
    }

    public VoucherRedeemedType getRedeemed() {
        return redeemed;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public Cover getCover() {
        return cover;
    }

    public Brand getBrand() {
        return brand;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public VoucherType getType() {
        return type;
    }

    public boolean isDiscountVoucherSelected() {
        return discountVoucherSelected;
    }

    public void setDiscountVoucherSelected(boolean discountVoucherSelected) {
        this.discountVoucherSelected = discountVoucherSelected;
    }

    /**
     * No-arg constructor, which Gson can use when building the object from JSON.
     */
    public VoucherModel(){

    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.howTo);
        dest.writeString(this.redeem);
        // Nested objects go through writeParcelable, which records their class name, or null,
        // ahead of their data.
        dest.writeParcelable(this.redeemed, flags);
        dest.writeString(this.start);
        dest.writeString(this.end);
        dest.writeParcelable(this.cover, flags);
        dest.writeParcelable(this.brand, flags);
        dest.writeParcelable(this.type, flags);
        dest.writeString(this.promoCode);
        // The boolean is stored as a byte, 1 for true and 0 for false.
        dest.writeByte(this.discountVoucherSelected ? (byte) 1 : (byte) 0);
    }

    protected VoucherModel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.howTo = in.readString();
        this.redeem = in.readString();
        // Each nested read passes the class loader of its expected type, so Android can resolve
        // the class that writeParcelable recorded.
        this.redeemed = in.readParcelable(VoucherRedeemedType.class.getClassLoader());
        this.start = in.readString();
        this.end = in.readString();
        this.cover = in.readParcelable(Cover.class.getClassLoader());
        this.brand = in.readParcelable(Brand.class.getClassLoader());
        this.type = in.readParcelable(VoucherType.class.getClassLoader());
        this.promoCode = in.readString();
        // Any nonzero byte reads back as true.
        this.discountVoucherSelected = in.readByte() != 0;
    }

    /**
     * Required by Parcelable: Android calls createFromParcel to rebuild a voucher and newArray
     * when it unparcels arrays of them.
     */
    public static final Parcelable.Creator<VoucherModel> CREATOR = new Parcelable.Creator<VoucherModel>() {
        @Override
        public VoucherModel createFromParcel(Parcel source) {
            return new VoucherModel(source);
        }

        @Override
        public VoucherModel[] newArray(int size) {
            return new VoucherModel[size];
        }
    };
}
