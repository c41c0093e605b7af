package gng.fenvenor.pt.gng.database;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The "mime" object of a Media entry: its id tells an image from a video (MediaType's codes). It
 * is Parcelable because Media parcels it.
 */
public class Mime implements Parcelable {

    private MediaType id;

    public Mime() {
    }

    public MediaType getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 marks a null id; otherwise the ordinal is written. The value read back depends on
        // MediaType keeping its constants in the same order.
        dest.writeInt(this.id == null ? -1 : this.id.ordinal());
    }

    protected Mime(Parcel in) {
        int tmpId = in.readInt();
        // An ordinal outside MediaType's range makes values() throw
        // ArrayIndexOutOfBoundsException.
        this.id = tmpId == -1 ? null : MediaType.values()[tmpId];
    }

    public static final Parcelable.Creator<Mime> CREATOR = new Parcelable.Creator<Mime>() {
        @Override
        public Mime createFromParcel(Parcel source) {
            return new Mime(source);
        }

        @Override
        public Mime[] newArray(int size) {
            return new Mime[size];
        }
    };
}
