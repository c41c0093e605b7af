/*
 * Represents one wishlist with a title, id, cover, description, model count and share data, plus a
 * selection flag. Share is itself Parcelable, so parcelling a wishlist also writes its Share and
 * Cover into the same Parcel.
 */
package gng.fenvenor.pt.gng.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Wishlist implements Parcelable {
    private String title;
    private String id;
    private Cover cover;
    private String description;
    @SerializedName("models_count")
    private int modelsCount;
    private Share share;
    /**
     * Starts false, changes only through setSelected or parcelling, and survives a Parcel round
     * trip as a byte.
     */
    private boolean isSelected = false;

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public Cover getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }

    public int getModelsCount() {
        return modelsCount;
    }

    public Share getShare() {
        return share;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.id);
        dest.writeParcelable(this.cover, flags);
        dest.writeString(this.description);
        dest.writeInt(this.modelsCount);
        dest.writeParcelable(this.share, flags);
        // The flag is stored as byte 1 or 0 and read back with != 0, so any non-zero byte reads as
        // true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    public Wishlist() {
    }

    protected Wishlist(Parcel in) {
        this.title = in.readString();
        this.id = in.readString();
        this.cover = in.readParcelable(Cover.class.getClassLoader());
        this.description = in.readString();
        this.modelsCount = in.readInt();
        // Share's class loader lets readParcelable find Share's creator; the order matches
        // writeToParcel, with the flag byte last.
        this.share = in.readParcelable(Share.class.getClassLoader());
        this.isSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Wishlist> CREATOR = new Parcelable.Creator<Wishlist>() {
        @Override
        public Wishlist createFromParcel(Parcel source) {
            return new Wishlist(source);
        }

        @Override
        public Wishlist[] newArray(int size) {
            return new Wishlist[size];
        }
    };
}
