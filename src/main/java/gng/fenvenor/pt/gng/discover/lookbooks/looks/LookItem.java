package gng.fenvenor.pt.gng.discover.lookbooks.looks;

import android.os.Parcel;
import android.os.Parcelable;

import com.felipecsl.asymmetricgridview.library.model.AsymmetricItem;

/**
 * One cell of the looks grid: its column and row span, its place in the grid, and the look it
 * shows (id, feature level, background colour and thumbnail).
 */
public class LookItem implements AsymmetricItem {

    private int columnSpan;
    private int rowSpan;
    private int position;
    private int id;
    private int feature;
    private String mainColor;
    private String imageThumb;

    public LookItem(int columnSpan, int rowSpan, int position, int id, int feature, String mainColor, String imageThumb) {
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.position = position;
        this.id = id;
        this.feature = feature;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.columnSpan);
        dest.writeInt(this.rowSpan);
        dest.writeInt(this.position);
        dest.writeInt(this.id);
        dest.writeInt(this.feature);
        dest.writeString(this.mainColor);
        dest.writeString(this.imageThumb);
    }

    protected LookItem(Parcel in) {
        this.columnSpan = in.readInt();
        this.rowSpan = in.readInt();
        this.position = in.readInt();
        this.id = in.readInt();
        this.feature = in.readInt();
        this.mainColor = in.readString();
        this.imageThumb = in.readString();
    }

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
