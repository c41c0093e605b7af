/*
 * Holds a voucher type's string id and carries it across a Parcel. The protected constructor reads
 * back the one string that writeToParcel writes, and CREATOR builds instances from it.
 */
package gng.fenvenor.pt.gng.discover.collections.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Kind of a voucher; id "3" marks a promo code.
 */
public class VoucherType implements Parcelable {

    private String id;

    public String getId() {
        return id;
    }

    public VoucherType() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the only field written, so a parcelled voucher type keeps nothing but its id.
        dest.writeString(this.id);
    }

    protected VoucherType(Parcel in) {
        this.id = in.readString();
    }

    public static final Parcelable.Creator<VoucherType> CREATOR = new Parcelable.Creator<VoucherType>() {
        @Override
        public VoucherType createFromParcel(Parcel source) {
            return new VoucherType(source);
        }

        @Override
        public VoucherType[] newArray(int size) {
            return new VoucherType[size];
        }
    };
}
