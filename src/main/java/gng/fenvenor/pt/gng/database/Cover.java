package gng.fenvenor.pt.gng.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Picture of a model, brand, store or news entry: the full image, its thumbnail and the colour
 * shown behind it while it loads. Media extends it, so the Parcel constructor is protected.
 */
public class Cover implements Parcelable {

    private String image;
    private String thumb;
    @SerializedName("main_color")
    private String mainColor;

    public String getImage() {
        return image;
    }

    public String getThumb() {
        return thumb;
    }

    public String getMainColor() {
        return mainColor;
    }

    public Cover() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor. Add any new field
        // to both, in the same place.
        dest.writeString(this.image);
        dest.writeString(this.thumb);
        dest.writeString(this.mainColor);
    }

    /**
     * A subclass must call this before reading its own fields, because these three strings come
     * first in the parcel.
     */
    protected Cover(Parcel in) {
        this.image = in.readString();
        this.thumb = in.readString();
        this.mainColor = in.readString();
    }

    public static final Parcelable.Creator<Cover> CREATOR = new Parcelable.Creator<Cover>() {
        @Override
        public Cover createFromParcel(Parcel source) {
            return new Cover(source);
        }

        @Override
        public Cover[] newArray(int size) {
            return new Cover[size];
        }
    };
}
