/*
 * Describes one cart line: its article, amount, price, shipment text and availability. It also
 * holds a client-side selected article id, which starts as null. The amount changes in place one
 * step at a time. hasMainColor and hasThumb walk the article, model and cover chain, so callers
 * can test for an image before they dereference it.
 */
package gng.fenvenor.pt.gng.shopping.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CartItem implements Parcelable {

    public static final Creator<CartItem> CREATOR = new Creator<CartItem>() {
        @Override
        public CartItem createFromParcel(Parcel in) {
            return new CartItem(in);
        }

        @Override
        public CartItem[] newArray(int size) {
            return new CartItem[size];
        }
    };

    private String selectedArticleId = null;
    private String id;
    private CartArticle article;
    private int amount;
    private float price;
    private String shipment;
    private boolean available;

    protected CartItem(Parcel in) {
        id = in.readString();
        article = in.readParcelable(CartArticle.class.getClassLoader());
        amount = in.readInt();
        price = in.readFloat();
        shipment = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false, so any nonzero byte reads
        // back as true.
        available = in.readByte() != 0;
        selectedArticleId = in.readString();
    }

    public String getId() {
        return id;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * Changes only this local count by one, and no bound is checked here. For example, calling
     * decrementAmount at 0 leaves -1.
     */
    public void incrementAmount() {
        amount++;
    }

    public void decrementAmount() {
        amount--;
    }

    public CartArticle getArticle() {
        return article;
    }

    public String getSelectedArticleId() {
        return selectedArticleId;
    }

    public void setSelectedArticleId(String selectedArticleId) {
        this.selectedArticleId = selectedArticleId;
    }

    public float getPrice() {
        return price;
    }

    public String getShipment() {
        return shipment;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * True only when the article, its model and that model's cover are all non-null. The && stops
     * at the first missing link, so each getter runs only on an object already known to exist.
     */
    private boolean hasCover() {
        return article != null && article.getModel() != null && article.getModel().getCover() != null;
    }

    public boolean hasMainColor() {
        return hasCover() && article.getModel().getCover().getMainColor() != null;
    }

    public boolean hasThumb() {
        return hasCover() && article.getModel().getCover().getThumb() != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(article, flags);
        dest.writeInt(amount);
        dest.writeFloat(price);
        dest.writeString(shipment);
        dest.writeByte((byte) (available ? 1 : 0));
        dest.writeString(selectedArticleId);
    }
}
