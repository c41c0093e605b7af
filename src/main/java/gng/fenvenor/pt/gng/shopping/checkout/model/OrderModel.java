/*
 * Order returned by the checkout service; DiscountsController posts it on the bus after applying a
 * voucher or promo code. Gson fills the fields from JSON, and SerializedName maps server keys such
 * as "billing", "delivery" and "info" onto fields with different names. All amounts are floats
 * taken as sent, with no totals computed here. The class is Parcelable, so every field is written
 * and read back in one fixed sequence.
 */
package gng.fenvenor.pt.gng.shopping.checkout.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import gng.fenvenor.pt.gng.database.ShippingInfo;
import gng.fenvenor.pt.gng.mygng.model.VoucherModel;
import gng.fenvenor.pt.gng.shopping.model.CartItem;

import java.util.List;

public class OrderModel implements Parcelable {

    private String ref;
    private List<CartItem> items;
    /**
     * The "billing" object holds the tax identity and address used for invoicing.
     */
    @SerializedName("billing")
    private TaxInfo taxInfo;
    @SerializedName("delivery")
    private OrderDeliveryModel deliveryInfo;
    @SerializedName("info")
    private ShippingInfo shippingInfo;
    /**
     * Money values are kept as float exactly as the server sends them. They are not rounded or
     * recomputed, so total is not derived from subTotal, vat, shippingCosts or discounts.
     */
    private float total;
    @SerializedName("sub_total")
    private float subTotal;
    @SerializedName("liquid_value")
    private float liquidValue;
    private float vat;
    private float taxes;
    @SerializedName("shipping_costs")
    private float shippingCosts;
    private float discounts;
    private VoucherModel voucher;
    private String date;
    /**
     * Count reported by the server, separate from items; it can differ when items is null or left
     * unexpanded.
     */
    @SerializedName("items_count")
    private int itemsCount;

    public String getRef() {
        return ref;
    }

    public List<CartItem> getItems() {
        return items;
    }

    public ShippingInfo getShippingInfo() {
        return shippingInfo;
    }

    public TaxInfo getTaxInfo() {
        return taxInfo;
    }

    /**
     * TaxInfo is the only field with a setter, so billing details can be replaced on an order that
     * is already loaded.
     */
    public void setTaxInfo(TaxInfo taxInfo) {
        this.taxInfo = taxInfo;
    }

    public float getVat() {
        return vat;
    }

    public float getShippingCosts() {
        return shippingCosts;
    }

    public float getDiscounts() {
        return discounts;
    }


    public float getLiquidValue() {
        return liquidValue;
    }

    public float getTaxes() {
        return taxes;
    }

    public float getTotal() {
        return total;
    }

    public float getSubTotal() {
        return subTotal;
    }

    public OrderDeliveryModel getDeliveryInfo() {
        return deliveryInfo;
    }

    public VoucherModel getVoucher() {
        return voucher;
    }

    public String getDate() {
        return date;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public OrderModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writes must follow exactly the order in which the Parcel constructor reads. Adding a
        // field means adding it at the same position in both places.
        dest.writeString(this.ref);
        // writeTypedList writes -1 for a null list and createTypedArrayList returns null for it,
        // so a null items list survives the round trip.
        dest.writeTypedList(this.items);
        dest.writeParcelable(this.taxInfo, flags);
        dest.writeParcelable(this.deliveryInfo, flags);
        dest.writeParcelable(this.shippingInfo, flags);
        dest.writeFloat(this.total);
        dest.writeFloat(this.subTotal);
        dest.writeFloat(this.liquidValue);
        dest.writeFloat(this.vat);
        dest.writeFloat(this.taxes);
        dest.writeFloat(this.shippingCosts);
        dest.writeFloat(this.discounts);
        dest.writeParcelable(this.voucher, flags);
        dest.writeString(this.date);
        dest.writeInt(this.itemsCount);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them, rebuilding the items with
     * CartItem.CREATOR and the nested models with their class loaders.
     */
    protected OrderModel(Parcel in) {
        this.ref = in.readString();
        this.items = in.createTypedArrayList(CartItem.CREATOR);
        this.taxInfo = in.readParcelable(TaxInfo.class.getClassLoader());
        this.deliveryInfo = in.readParcelable(OrderDeliveryModel.class.getClassLoader());
        this.shippingInfo = in.readParcelable(ShippingInfo.class.getClassLoader());
        this.total = in.readFloat();
        this.subTotal = in.readFloat();
        this.liquidValue = in.readFloat();
        this.vat = in.readFloat();
        this.taxes = in.readFloat();
        this.shippingCosts = in.readFloat();
        this.discounts = in.readFloat();
        this.voucher = in.readParcelable(VoucherModel.class.getClassLoader());
        this.date = in.readString();
        this.itemsCount = in.readInt();
    }

    public static final Parcelable.Creator<OrderModel> CREATOR = new Parcelable.Creator<OrderModel>() {
        @Override
        public OrderModel createFromParcel(Parcel source) {
            return new OrderModel(source);
        }

        @Override
        public OrderModel[] newArray(int size) {
            return new OrderModel[size];
        }
    };
}
