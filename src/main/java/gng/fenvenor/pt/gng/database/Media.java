/*
 * A media item that extends Cover with a modification value, MIME info, share data, a name, a
 * feature level and a flag for placement in an asymmetric grid. Its parcel form holds Cover's
 * fields first and then its own. Cover's parcel code and this class must therefore stay in step.
 */
package gng.fenvenor.pt.gng.database;

import android.os.Parcel;
import android.os.Parcelable;

public class Media extends Cover implements Parcelable {

    private String modified;
    private Mime mime;
    private Share share = null;
    private String name;
    private int feature_level;
    /**
     * A runtime flag that callers set once the item has been placed. It starts false and travels
     * through the parcel as one byte.
     */
    private boolean alreadyInAsymmetricGrid = false;

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public Mime getMime() {
        return mime;
    }

    public void setMime(Mime mime) {
        this.mime = mime;
    }

    public Share getShare() {
        return share;
    }

    public void setShare(Share share) {
        this.share = share;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFeatureLevel() {
        return feature_level;
    }

    public void setFeatureLevel(int feature_level) {
        this.feature_level = feature_level;
    }

    public boolean isAlreadyInAsymmetricGrid() {
        return alreadyInAsymmetricGrid;
    }

    public void setAlreadyInAsymmetricGrid(boolean alreadyInAsymmetricGrid) {
        this.alreadyInAsymmetricGrid = alreadyInAsymmetricGrid;
    }

    public Media() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Cover writes its fields first, and Media(Parcel) calls super(in) first, so those fields
        // are read back from the same position.
        super.writeToParcel(dest, flags);
        dest.writeString(this.modified);
        dest.writeParcelable(this.mime, flags);
        dest.writeParcelable(this.share, flags);
        dest.writeString(this.name);
        dest.writeInt(this.feature_level);
        // The flag goes out as byte 1 or 0, and the read side treats any non-zero byte as true.
        dest.writeByte(alreadyInAsymmetricGrid ? (byte) 1 : (byte) 0);
    }

    protected Media(Parcel in) {
        super(in);
        this.modified = in.readString();
        this.mime = in.readParcelable(Mime.class.getClassLoader());
        this.share = in.readParcelable(Share.class.getClassLoader());
        this.name = in.readString();
        this.feature_level = in.readInt();
        this.alreadyInAsymmetricGrid = in.readByte() != 0;
    }

    /**
     * This CREATOR builds Media, so a parcel read through it restores the subclass fields as well
     * as Cover's.
     */
    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
        public Media createFromParcel(Parcel source) {
            return new Media(source);
        }

        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


}
