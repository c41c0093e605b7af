/*
 * Holds a collection's numeric id and name and carries them across a Parcel. The protected
 * constructor reads back the int and then the string in the order writeToParcel writes them, and
 * CREATOR rebuilds instances through that constructor.
 */
package gng.fenvenor.pt.gng.discover.collections.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A category of a brand's collection for one gender and season; its id selects the products
 * shown next.
 */
public class Collection implements Parcelable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Collection() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; CategoryModel reuses this
     * through super(in).
     */
    protected Collection(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<Collection> CREATOR = new Parcelable.Creator<Collection>() {
        @Override
        public Collection createFromParcel(Parcel source) {
            return new Collection(source);
        }

        @Override
        public Collection[] newArray(int size) {
            return new Collection[size];
        }
    };
}
