package gng.fenvenor.pt.gng.database;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The "origin" object of an Invoice. Nothing reads its content, so it carries no fields; it is
 * Parcelable because Invoice parcels it.
 */
public class InvoiceOrigin implements Parcelable {

    public InvoiceOrigin() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written here, so the Parcel constructor reads nothing. Any field added later must
     * be written here and read there in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected InvoiceOrigin(Parcel in) {
    }

    public static final Parcelable.Creator<InvoiceOrigin> CREATOR = new Parcelable.Creator<InvoiceOrigin>() {
        @Override
        public InvoiceOrigin createFromParcel(Parcel source) {
            return new InvoiceOrigin(source);
        }

        @Override
        public InvoiceOrigin[] newArray(int size) {
            return new InvoiceOrigin[size];
        }
    };
}
