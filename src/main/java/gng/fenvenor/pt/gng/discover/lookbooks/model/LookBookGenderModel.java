/*
 * Parcelable group of lookbooks with a string id and name, written to a Parcel field by field and
 * rebuilt through CREATOR. The lookbook list goes through writeList and readList, so each LookBook
 * is restored through its own Parcelable support.
 */
package gng.fenvenor.pt.gng.discover.lookbooks.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LookBookGenderModel implements Parcelable {

    private String id;
    private String name;
    private List<LookBook> lookBooks;

    public List<LookBook> getLookBooks() {
        return lookBooks;
    }

    public void setLookBooks(List<LookBook> lookBooks) {
        this.lookBooks = lookBooks;
    }

    /**
     * All fields, including the lookbook list, stay null until their setters are called.
     */
    public LookBookGenderModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        // writeList stores each element together with its type, which lets readList rebuild them
        // as LookBook instances.
        dest.writeList(this.lookBooks);
    }

    protected LookBookGenderModel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        // readList adds into a list that already exists, so a fresh ArrayList is created first;
        // after unparceling the field holds this new list, not the instance that was written.
        this.lookBooks = new ArrayList<LookBook>();
        in.readList(this.lookBooks, LookBook.class.getClassLoader());
    }

    public static final Parcelable.Creator<LookBookGenderModel> CREATOR = new Parcelable.Creator<LookBookGenderModel>() {
        @Override
        public LookBookGenderModel createFromParcel(Parcel source) {
            return new LookBookGenderModel(source);
        }

        @Override
        public LookBookGenderModel[] newArray(int size) {
            return new LookBookGenderModel[size];
        }
    };
}
