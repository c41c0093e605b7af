/*
 * An invoice or credit-note record as received in JSON, with store and billing tax details and a
 * list of line items, also passed between screens as a Parcelable. Gson fills the fields, using
 * the @SerializedName keys where the JSON names differ, and there are no setters. writeToParcel
 * and the Parcel constructor walk the fields in exactly the same order, and the nested origin,
 * type, store, billing and articles values go through their own parcel code.
 */
package gng.fenvenor.pt.gng.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import gng.fenvenor.pt.gng.shopping.checkout.model.TaxInfo;

import java.util.List;

public class Invoice implements Parcelable {

    private String id;
    private InvoiceOrigin origin;
    private InvoiceType type;
    @SerializedName("document_id")
    private String documentId;
    private String date;
    /**
     * The JSON "billing_store" object is read into the same TaxInfo type as billing.
     */
    @SerializedName("billing_store")
    private TaxInfo store;
    /**
     * Stored as received; nothing here ties this count to the size of articles.
     */
    @SerializedName("items_count")
    private int itemsCount;
    @SerializedName("items")
    private List<InvoiceArticle> articles;
    private TaxInfo billing;
    private float total;
    @SerializedName("liquid_value")
    private float liquidValue;
    /**
     * vat is kept as a string, unlike the float amounts around it.
     */
    private String vat;
    private float taxes;
    @SerializedName("shipping_costs")
    private float shippingCosts;
    private float discounts;
    @SerializedName("order_number")
    private String orderNumber;

    public String getId() {
        return id;
    }

    public InvoiceOrigin getOrigin() {
        return origin;
    }

    public InvoiceType getType() {
        return type;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getDate() {
        return date;
    }

    public TaxInfo getStore() {
        return store;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public List<InvoiceArticle> getArticles() {
        return articles;
    }

    public TaxInfo getBilling() {
        return billing;
    }

    public float getTotal() {
        return total;
    }

    public float getLiquidValue() {
        return liquidValue;
    }

    public String getVat() {
        return vat;
    }

    public float getTaxes() {
        return taxes;
    }

    public float getShippingCosts() {
        return shippingCosts;
    }

    public float getDiscounts() {
        return discounts;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public Invoice() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here must be matched by a read of the same kind at the same position in
        // Invoice(Parcel). A new field has to be added to both places at the same point in the
        // order.
        dest.writeString(this.id);
        dest.writeParcelable(this.origin, flags);
        dest.writeParcelable(this.type, flags);
        dest.writeString(this.documentId);
        dest.writeString(this.date);
        dest.writeParcelable(this.store, flags);
        dest.writeInt(this.itemsCount);
        // writeTypedList writes -1 for a null list, and createTypedArrayList turns that back into
        // null. Otherwise each element goes through InvoiceArticle.writeToParcel.
        dest.writeTypedList(this.articles);
        dest.writeParcelable(this.billing, flags);
        dest.writeFloat(this.total);
        dest.writeFloat(this.liquidValue);
        dest.writeString(this.vat);
        dest.writeFloat(this.taxes);
        dest.writeFloat(this.shippingCosts);
        dest.writeFloat(this.discounts);
        dest.writeString(this.orderNumber);
    }

    protected Invoice(Parcel in) {
        this.id = in.readString();
        // Nested Parcelables are read with their own class's loader so that the matching CREATOR
        // can be found.
        this.origin = in.readParcelable(InvoiceOrigin.class.getClassLoader());
        this.type = in.readParcelable(InvoiceType.class.getClassLoader());
        this.documentId = in.readString();
        this.date = in.readString();
        this.store = in.readParcelable(TaxInfo.class.getClassLoader());
        this.itemsCount = in.readInt();
        this.articles = in.createTypedArrayList(InvoiceArticle.CREATOR);
        this.billing = in.readParcelable(TaxInfo.class.getClassLoader());
        this.total = in.readFloat();
        this.liquidValue = in.readFloat();
        this.vat = in.readString();
        this.taxes = in.readFloat();
        this.shippingCosts = in.readFloat();
        this.discounts = in.readFloat();
        this.orderNumber = in.readString();
    }

    public static final Parcelable.Creator<Invoice> CREATOR = new Parcelable.Creator<Invoice>() {
        public Invoice createFromParcel(Parcel source) {
            return new Invoice(source);
        }

        public Invoice[] newArray(int size) {
            return new Invoice[size];
        }
    };
}
