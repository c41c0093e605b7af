package gng.fenvenor.pt.gng.database;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The "mime" object of a Media entry. Nothing reads its content, so it carries no fields; it is
 * Parcelable because Media parcels it.
 */
public class Mime implements Parcelable {

    public Mime() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected Mime(Parcel in) {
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
