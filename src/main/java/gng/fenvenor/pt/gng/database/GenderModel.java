/*
 * Holds a gender and a display name, deserialized from JSON and passed between Android components
 * as a Parcelable. In JSON, the "id" string "1", "2" or "3" selects the enum constant, while the
 * parcel stores its ordinal instead.
 */
package gng.fenvenor.pt.gng.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GenderModel implements Parcelable {

    public enum Gender {
        @SerializedName("1")
        UNKNOWN(1),
        @SerializedName("2")
        MALE(2),
        @SerializedName("3")
        FEMALE(3);

        private int value;

        Gender(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }

    @SerializedName("id")
    private Gender type;
    private String name;

    public Gender getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal (0 to 2) is written, not getValue(), and -1 marks a null type. Reordering
        // the Gender constants would therefore change what an existing parcel decodes to.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.name);
    }

    public GenderModel() {
    }

    protected GenderModel(Parcel in) {
        int tmpType = in.readInt();
        // Indexes values() with the stored ordinal; -1 gives back null.
        this.type = tmpType == -1 ? null : Gender.values()[tmpType];
        this.name = in.readString();
    }

    public static final Parcelable.Creator<GenderModel> CREATOR = new Parcelable.Creator<GenderModel>() {
        public GenderModel createFromParcel(Parcel source) {
            return new GenderModel(source);
        }

        public GenderModel[] newArray(int size) {
            return new GenderModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
