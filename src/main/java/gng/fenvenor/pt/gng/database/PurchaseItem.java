/*
 * Pairs a PurchaseArticle with an amount, a price and a shipment string for one line of a
 * purchase. Parcelling nests the article's own parcel data inside this item's.
 */
package gng.fenvenor.pt.gng.database;

import android.os.Parcel;
import android.os.Parcelable;

public class PurchaseItem implements Parcelable {

    private PurchaseArticle article;
    private int amount;
    private float price;
    private String shipment;

    public PurchaseArticle getArticle() {
        return article;
    }

    public int getAmount() {
        return amount;
    }

    public float getPrice() {
        return price;
    }

    public String getShipment() {
        return shipment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested article is written first and the constructor reads it first; a null article
        // round-trips as null.
        dest.writeParcelable(this.article, flags);
        dest.writeInt(this.amount);
        dest.writeFloat(this.price);
        dest.writeString(this.shipment);
    }

    public PurchaseItem() {
    }

    protected PurchaseItem(Parcel in) {
        this.article = in.readParcelable(PurchaseArticle.class.getClassLoader());
        // Each value must be read with the same typed call at the same position it was written
        // (int, then float, then string), or its bytes are misread.
        this.amount = in.readInt();
        this.price = in.readFloat();
        this.shipment = in.readString();
    }

    public static final Parcelable.Creator<PurchaseItem> CREATOR = new Parcelable.Creator<PurchaseItem>() {
        @Override
        public PurchaseItem createFromParcel(Parcel source) {
            return new PurchaseItem(source);
        }

        @Override
        public PurchaseItem[] newArray(int size) {
            return new PurchaseItem[size];
        }
    };
}
