package gng.fenvenor.pt.gng.discover.lookbooks.model;

import android.os.Parcel;
import android.os.Parcelable;

import gng.fenvenor.pt.gng.discover.collections.model.CollectionItem;

/**
 * A colour of a model: its name, its hex value ("#RRGGBB"), the marker drawn on its swatch
 * (CollectionFilterOptions.MARKER_WHITE or MARKER_BLACK) and, in the colour list of a model, the
 * model in that colour. An id of -1 marks no colour.
 */
public class Color implements Parcelable {

    private int id;
    private String name;
    private String hex;
    private int marker;
    private CollectionItem model;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHex() {
        return hex;
    }

    public int getMarker() {
        return marker;
    }

    public CollectionItem getModel() {
        return model;
    }

    public Color() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match Color(Parcel): id, name, hex, marker, model.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.hex);
        dest.writeInt(this.marker);
        // model may be null. writeParcelable writes a null marker for it, and readParcelable gives
        // null back.
        dest.writeParcelable(this.model, flags);
    }

    protected Color(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.hex = in.readString();
        this.marker = in.readInt();
        // CollectionItem's class loader is passed so the nested model can be rebuilt outside the
        // framework's own loader.
        this.model = in.readParcelable(CollectionItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<Color> CREATOR = new Parcelable.Creator<Color>() {
        @Override
        public Color createFromParcel(Parcel source) {
            return new Color(source);
        }

        @Override
        public Color[] newArray(int size) {
            return new Color[size];
        }
    };
}
