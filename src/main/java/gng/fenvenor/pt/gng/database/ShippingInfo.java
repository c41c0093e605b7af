/*
 * Carries shipping figures for a brand: a cost, a cost ceiling and a maximum item amount, mapped
 * from JSON keys through SerializedName and parcelled in field order. Values are stored as
 * received; no shipping calculation happens here.
 */
package gng.fenvenor.pt.gng.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import gng.fenvenor.pt.gng.shopping.model.Brand;

public class ShippingInfo implements Parcelable {
    @SerializedName("shipping_costs")
    private float costs;
    @SerializedName("shipping_costs_ceiling")
    private float costsCeiling;
    @SerializedName("max_item_amount")
    private int maxItemAmount;
    private Brand brand;

    public float getCosts() {
        return costs;
    }

    public float getCostsCeiling() {
        return costsCeiling;
    }

    public int getMaxItemAmount() {
        return maxItemAmount;
    }

    public Brand getBrand() {
        return brand;
    }




    /**
     * Leaves both costs and the amount at 0 and brand null until JSON mapping or the Parcel
     * constructor sets them.
     */
    public ShippingInfo(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.costs);
        dest.writeFloat(this.costsCeiling);
        dest.writeInt(this.maxItemAmount);
        dest.writeParcelable(this.brand, flags);
    }

    /**
     * Reads two floats, an int and the brand in the writer's order; a brand written as null comes
     * back null.
     */
    protected ShippingInfo(Parcel in) {
        this.costs = in.readFloat();
        this.costsCeiling = in.readFloat();
        this.maxItemAmount = in.readInt();
        this.brand = in.readParcelable(Brand.class.getClassLoader());
    }

    public static final Parcelable.Creator<ShippingInfo> CREATOR = new Parcelable.Creator<ShippingInfo>() {
        @Override
        public ShippingInfo createFromParcel(Parcel source) {
            return new ShippingInfo(source);
        }

        @Override
        public ShippingInfo[] newArray(int size) {
            return new ShippingInfo[size];
        }
    };
}
