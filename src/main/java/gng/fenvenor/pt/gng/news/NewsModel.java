/*
 * Holds one highlight as received from the API and carries it from the list to the details screen.
 * writeToParcel flattens the fields, and the Parcel constructor, called through CREATOR, reads
 * them back in the same order: four strings, then cover, brand and share. A field added to one
 * side must be added at the same position on the other, or every later field would be read
 * wrongly.
 */
package gng.fenvenor.pt.gng.news;

import android.os.Parcel;
import android.os.Parcelable;

import gng.fenvenor.pt.gng.database.Cover;
import gng.fenvenor.pt.gng.database.Share;
import gng.fenvenor.pt.gng.discover.brands.BrandModel;

/**
 * A highlight from the news list or its details. The date arrives as "yyyy-MM-dd". The list hands
 * the tapped entry to the details screen as a Parcelable.
 */
public class NewsModel implements Parcelable {

    private String id;
    private String title;
    private String date;
    private String message;
    private Cover cover;
    private BrandModel brand;
    private Share share;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }

    public Cover getCover() {
        return cover;
    }

    public BrandModel getBrand() {
        return brand;
    }

    public Share getShare() {
        return share;
    }

    public NewsModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.date);
        dest.writeString(this.message);
        dest.writeParcelable(this.cover, flags);
        // BrandModel has to be Parcelable for this call; writeParcelable stores the class name
        // with the object, so a null cover, brand or share comes back null.
        dest.writeParcelable(this.brand, flags);
        dest.writeParcelable(this.share, flags);
    }

    protected NewsModel(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.date = in.readString();
        this.message = in.readString();
        // Each nested object is read with the class loader of its own class, which readParcelable
        // uses to find the creator named in the parcel.
        this.cover = in.readParcelable(Cover.class.getClassLoader());
        this.brand = in.readParcelable(BrandModel.class.getClassLoader());
        this.share = in.readParcelable(Share.class.getClassLoader());
    }

    public static final Parcelable.Creator<NewsModel> CREATOR = new Parcelable.Creator<NewsModel>() {
        @Override
        public NewsModel createFromParcel(Parcel source) {
            return new NewsModel(source);
        }

        @Override
        public NewsModel[] newArray(int size) {
            return new NewsModel[size];
        }
    };
}
