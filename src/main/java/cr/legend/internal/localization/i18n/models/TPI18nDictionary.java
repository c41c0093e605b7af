/*
 * Holds a map of localized strings together with the millisecond time the object was created, and
 * carries both across a Parcel. TPI18nTaskFetch compares that time against an expiration in
 * seconds to decide whether a new download is needed.
 */
package cr.legend.internal.localization.i18n.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class TPI18nDictionary implements Parcelable {
    private long mLastTimestamp;
    private HashMap<String, String> mMap;

    public TPI18nDictionary() {
        mMap = new HashMap<>();
        // Set only here and when read from a Parcel, so setMap never refreshes it and the
        // timestamp marks creation rather than the last map change.
        mLastTimestamp = System.currentTimeMillis();
    }

    public long getLastTimestamp() {
        return mLastTimestamp;
    }

    public HashMap<String, String> getMap() {
        return mMap;
    }

    public void setMap(HashMap<String, String> mMap) {
        this.mMap = mMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mLastTimestamp);
        dest.writeSerializable(this.mMap);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them: the long first, then the serialized
     * map.
     */
    protected TPI18nDictionary(Parcel in) {
        this.mLastTimestamp = in.readLong();
        this.mMap = (HashMap<String, String>) in.readSerializable();
    }

    public static final Creator<TPI18nDictionary> CREATOR = new Creator<TPI18nDictionary>() {
        @Override
        public TPI18nDictionary createFromParcel(Parcel source) {
            return new TPI18nDictionary(source);
        }

        @Override
        public TPI18nDictionary[] newArray(int size) {
            return new TPI18nDictionary[size];
        }
    };
}
