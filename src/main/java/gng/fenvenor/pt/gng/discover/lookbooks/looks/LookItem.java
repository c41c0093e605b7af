package gng.fenvenor.pt.gng.discover.lookbooks.looks;

import android.os.Parcel;
import android.os.Parcelable;

import com.felipecsl.asymmetricgridview.library.model.AsymmetricItem;

/**
 * One cell of the looks grid: its column and row span, and the look it shows (id, background
 * colour and thumbnail). The grid passes the cell's place and the look's feature level too, but
 * nothing reads them, so they are not kept.
 */
public class LookItem implements AsymmetricItem {

    private int columnSpan;
    private int rowSpan;
    private int id;
    private String mainColor;
    private String imageThumb;

    public LookItem(int columnSpan, int rowSpan, int position, int id, int feature, String mainColor, String imageThumb) {
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.id = id;
        this.mainColor = mainColor;
        this.imageThumb = imageThumb;
    }

    @Override
    public int getColumnSpan() {
        return columnSpan;
    }

    @Override
    public int getRowSpan() {
        return rowSpan;
    }

    public int getId() {
        return id;
    }

    public String getMainColor() {
        return mainColor;
    }

    public String getImageThumb() {
        return imageThumb;
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in LookItem(Parcel). A new field goes in at
        // the same place in both.
        dest.writeInt(this.columnSpan);
        dest.writeInt(this.rowSpan);
        dest.writeInt(this.id);
        dest.writeString(this.mainColor);
        dest.writeString(this.imageThumb);
    }

    protected LookItem(Parcel in) {
        this.columnSpan = in.readInt();
        this.rowSpan = in.readInt();
        this.id = in.readInt();
        this.mainColor = in.readString();
        this.imageThumb = in.readString();
    }

    /**
     * The Parcelable contract needs this public static CREATOR to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<LookItem> CREATOR = new Parcelable.Creator<LookItem>() {
        @Override
        public LookItem createFromParcel(Parcel source) {
            return new LookItem(source);
        }

        @Override
        public LookItem[] newArray(int size) {
            return new LookItem[size];
        }
    };
}
