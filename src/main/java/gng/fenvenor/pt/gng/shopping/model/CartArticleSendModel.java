/*
 * Pairs an article id with a quantity. The public constructor builds it, and it travels between
 * Android components as a Parcelable. It declares no getters.
 */
package gng.fenvenor.pt.gng.shopping.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CartArticleSendModel implements Parcelable {

    public static final Creator<CartArticleSendModel> CREATOR = new Creator<CartArticleSendModel>() {
        @Override
        public CartArticleSendModel createFromParcel(Parcel in) {
            return new CartArticleSendModel(in);
        }

        @Override
        public CartArticleSendModel[] newArray(int size) {
            return new CartArticleSendModel[size];
        }
    };

    private String article_id;
    private int quantity;

    public CartArticleSendModel(String article_id, int quantity) {
        this.article_id = article_id;
        this.quantity = quantity;
    }

    /**
     * Reads the string first and then the int, the same order writeToParcel writes them. Changing
     * one order without the other would mix up the fields.
     */
    protected CartArticleSendModel(Parcel in) {
        article_id = in.readString();
        quantity = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(article_id);
        dest.writeInt(quantity);
    }
}
