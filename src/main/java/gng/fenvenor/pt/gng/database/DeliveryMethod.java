/*
 * Carries a delivery method's id and name between Android components as a Parcelable; CREATOR
 * rebuilds each instance through the protected Parcel constructor.
 */
package gng.fenvenor.pt.gng.database;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A delivery method of an order: id 1 is delivery by mail, id 2 is pickup in a store.
 */
public class DeliveryMethod implements Parcelable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public DeliveryMethod() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads an int and then a string, so this write order must match
        // it; a new field has to be written and read at the same position.
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    protected DeliveryMethod(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<DeliveryMethod> CREATOR = new Parcelable.Creator<DeliveryMethod>() {
        @Override
        public DeliveryMethod createFromParcel(Parcel source) {
            return new DeliveryMethod(source);
        }

        @Override
        public DeliveryMethod[] newArray(int size) {
            return new DeliveryMethod[size];
        }
    };
}
