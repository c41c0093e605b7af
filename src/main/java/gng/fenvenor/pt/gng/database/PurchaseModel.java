/*
 * Describes one order: reference, date, sale type, item lines, money figures, delivery and billing
 * details, an invoice reference and return document references. SerializedName maps JSON keys such
 * as "shipping_costs" and "billing_document" onto these Java names. writeToParcel writes each
 * field in declaration order and the Parcel constructor reads them back in that same order. Nested
 * Parcelables (SaleType, OrderDeliveryModel, TaxInfo) and the PurchaseItem list travel inside the
 * same Parcel, so any change to one side's order must be made on the other side too.
 */
package gng.fenvenor.pt.gng.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import gng.fenvenor.pt.gng.shopping.checkout.model.OrderDeliveryModel;
import gng.fenvenor.pt.gng.shopping.checkout.model.TaxInfo;

import java.util.List;

public class PurchaseModel implements Parcelable {
    private String ref;
    private String date;
    @SerializedName("sale_type")
    private SaleType saleType;
    /**
     * Stored as its own value and never computed from items, so it can differ from items.size().
     */
    @SerializedName("items_count")
    private int itemsCount;
    private List<PurchaseItem> items;
    @SerializedName("shipping_costs")
    private float shippingCosts;
    /**
     * shippingCosts, discounts and total are kept as received; nothing here checks any relation
     * between them or the item prices.
     */
    private float discounts;
    private float total;
    @SerializedName("delivery")
    private OrderDeliveryModel deliveryInfo;
    @SerializedName("billing")
    private TaxInfo taxInfo;
    @SerializedName("billing_document")
    private String invoiceRef;
    @SerializedName("return_documents")
    private List<String> returnDocs;

    public String getRef() {
        return ref;
    }

    public String getDate() {
        return date;
    }

    public SaleType getSaleType() {
        return saleType;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public List<PurchaseItem> getItems() {
        return items;
    }

    public float getShippingCosts() {
        return shippingCosts;
    }

    public float getDiscounts() {
        return discounts;
    }

    public float getTotal() {
        return total;
    }

    public OrderDeliveryModel getDeliveryInfo() {
        return deliveryInfo;
    }

    public TaxInfo getTaxInfo() {
        return taxInfo;
    }

    public String getInvoiceRef() {
        return invoiceRef;
    }

    public List<String> getReturnDocs() {
        return returnDocs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ref);
        dest.writeString(this.date);
        dest.writeParcelable(this.saleType, flags);
        dest.writeInt(this.itemsCount);
        // writeTypedList writes the size and then each PurchaseItem's fields without class names,
        // which is why the reader must supply PurchaseItem.CREATOR; a null list is read back as
        // null.
        dest.writeTypedList(this.items);
        dest.writeFloat(this.shippingCosts);
        dest.writeFloat(this.discounts);
        dest.writeFloat(this.total);
        dest.writeParcelable(this.deliveryInfo, flags);
        dest.writeParcelable(this.taxInfo, flags);
        dest.writeString(this.invoiceRef);
        dest.writeStringList(this.returnDocs);
    }

    public PurchaseModel(){

    }

    protected PurchaseModel(Parcel in) {
        this.ref = in.readString();
        this.date = in.readString();
        this.saleType = in.readParcelable(SaleType.class.getClassLoader());
        this.itemsCount = in.readInt();
        this.items = in.createTypedArrayList(PurchaseItem.CREATOR);
        this.shippingCosts = in.readFloat();
        this.discounts = in.readFloat();
        this.total = in.readFloat();
        this.deliveryInfo = in.readParcelable(OrderDeliveryModel.class.getClassLoader());
        this.taxInfo = in.readParcelable(TaxInfo.class.getClassLoader());
        this.invoiceRef = in.readString();
        // The string list comes last, matching its last position in writeToParcel.
        this.returnDocs = in.createStringArrayList();
    }

    public static final Parcelable.Creator<PurchaseModel> CREATOR = new Parcelable.Creator<PurchaseModel>() {
        @Override
        public PurchaseModel createFromParcel(Parcel source) {
            return new PurchaseModel(source);
        }

        @Override
        public PurchaseModel[] newArray(int size) {
            return new PurchaseModel[size];
        }
    };
}
