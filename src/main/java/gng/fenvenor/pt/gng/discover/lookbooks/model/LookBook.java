/*
 * Parcelable lookbook record holding an id, name, position, gender model and gender code; the
 * no-argument constructor leaves id and position at -1. writeToParcel and the Parcel constructor
 * must handle the fields in the same order, because a Parcel is read back in the order it was
 * written.
 */
package gng.fenvenor.pt.gng.discover.lookbooks.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LookBook implements Parcelable {

    private int id = -1;
    private String name;
    private int position = -1;
    private LookBookGenderModel genderModel;
    private int gender;

    public LookBook() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.position);
        // The gender model is written as its own Parcelable, and it in turn writes its list of
        // lookbooks.
        dest.writeParcelable(this.genderModel, flags);
        dest.writeInt(this.gender);
    }

    protected LookBook(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.position = in.readInt();
        // Reading with LookBookGenderModel's class loader lets the Parcel find that class's
        // CREATOR for the nested object.
        this.genderModel = in.readParcelable(LookBookGenderModel.class.getClassLoader());
        this.gender = in.readInt();
    }

    public static final Parcelable.Creator<LookBook> CREATOR = new Parcelable.Creator<LookBook>() {
        @Override
        public LookBook createFromParcel(Parcel source) {
            return new LookBook(source);
        }

        @Override
        public LookBook[] newArray(int size) {
            return new LookBook[size];
        }
    };
}
