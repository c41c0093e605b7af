/*
 * Pairs a numeric id with a status string for a voucher's redemption state, and parcels the id
 * first, then the status.
 */
package gng.fenvenor.pt.gng.database;

import android.os.Parcel;
import android.os.Parcelable;

public class VoucherRedeemedType implements Parcelable {

    /**
     * The id value 1, under the name TYPE_USED.
     */
    public static final int TYPE_USED = 1;

    private int id;
    private String status;

    public int getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.status);
    }

    public VoucherRedeemedType() {
    }

    /**
     * Reads the id, then the status, mirroring writeToParcel; swapping them would read the
     * string's slot as an int.
     */
    protected VoucherRedeemedType(Parcel in) {
        this.id = in.readInt();
        this.status = in.readString();
    }

    public static final Parcelable.Creator<VoucherRedeemedType> CREATOR = new Parcelable.Creator<VoucherRedeemedType>() {
        @Override
        public VoucherRedeemedType createFromParcel(Parcel source) {
            return new VoucherRedeemedType(source);
        }

        @Override
        public VoucherRedeemedType[] newArray(int size) {
            return new VoucherRedeemedType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
