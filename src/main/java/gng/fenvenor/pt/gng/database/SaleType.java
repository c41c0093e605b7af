package gng.fenvenor.pt.gng.database;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Kind of a purchase. The id is sent back as "sale_type" when one purchase is requested, and the
 * name is shown in the history.
 */
public class SaleType implements Parcelable {

    /**
     * Kept as a string, so it is sent back exactly as it was received.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public SaleType() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as id, then name. The Parcel constructor reads them back in this order, so
        // change both together.
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    protected SaleType(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<SaleType> CREATOR = new Parcelable.Creator<SaleType>() {
        @Override
        public SaleType createFromParcel(Parcel source) {
            return new SaleType(source);
        }

        @Override
        public SaleType[] newArray(int size) {
            return new SaleType[size];
        }
    };
}
