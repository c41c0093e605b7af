/*
 * Holds the spans and the medium of one cell for the library's asymmetric grid, which reads the
 * spans through the AsymmetricItem getters to lay cells out. The item is a Parcelable:
 * writeToParcel flattens it, and CREATOR rebuilds it through the Parcel constructor, which reads
 * the fields back in the order they were written.
 */
package gng.fenvenor.pt.gng.discover.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.felipecsl.asymmetricgridview.library.model.AsymmetricItem;

import gng.fenvenor.pt.gng.database.MediaType;

/**
 * One cell of a brand's media grid: its column and row span, and the medium it shows (background
 * colour, thumbnail and whether it is an image or a video).
 */
public class MediaItem implements AsymmetricItem {

    private int columnSpan;
    private int rowSpan;
    private String mainColor;
    private String thumbImage;
    private MediaType type;

    public MediaItem(int columnSpan, int rowSpan, String mainColor, String thumbImage, MediaType type) {
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.mainColor = mainColor;
        this.thumbImage = thumbImage;
        this.type = type;
    }

    @Override
    public int getColumnSpan() {
        return columnSpan;
    }

    @Override
    public int getRowSpan() {
        return rowSpan;
    }

    public String getMainColor() {
        return mainColor;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public MediaType getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.columnSpan);
        dest.writeInt(this.rowSpan);
        dest.writeString(this.mainColor);
        dest.writeString(this.thumbImage);
        // The type travels as its ordinal, with -1 standing for a null type; the reader maps it
        // back through MediaType.values(), so both sides rely on the same constant order in
        // MediaType.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    }

    /**
     * Reads in the write order: two ints, two strings, then the type int; e.g. a null type written
     * as -1 comes back as null.
     */
    protected MediaItem(Parcel in) {
        this.columnSpan = in.readInt();
        this.rowSpan = in.readInt();
        this.mainColor = in.readString();
        this.thumbImage = in.readString();
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : MediaType.values()[tmpType];
    }

    public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel source) {
            return new MediaItem(source);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
