/*
 * Holds a season's string id and name and carries them across a Parcel: writeToParcel writes the
 * id and then the name, and the protected constructor reads them back in that same order.
 */
package gng.fenvenor.pt.gng.discover.collections.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A season of a brand's collections; its id filters the collections and products requested.
 */
public class Season implements Parcelable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Season() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    /**
     * Used by CREATOR; changing this read order without the write order would swap id and name.
     */
    protected Season(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<Season> CREATOR = new Parcelable.Creator<Season>() {
        @Override
        public Season createFromParcel(Parcel source) {
            return new Season(source);
        }

        @Override
        public Season[] newArray(int size) {
            return new Season[size];
        }
    };
}
