/*
 * Holds a gender tab's string id, its name and its list of collections, and carries them across a
 * Parcel. writeToParcel writes the id, then the name, then the list, and the protected constructor
 * reads them back in that order, so the two must change together. setCollection replaces the list
 * once collections are loaded.
 */
package gng.fenvenor.pt.gng.discover.collections.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A gender tab of a brand's collections, with the collections last loaded for it. It travels to
 * the products screen as a Parcelable.
 */
public class CollectionGenderModel implements Parcelable {

    private String id;
    private String name;
    private List<Collection> collection;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Collection> getCollection() {
        return collection;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through here.
     */
    public void setCollection(List<Collection> collection) {
        this.collection = collection;
    }

    public CollectionGenderModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeList(this.collection);
    }

    protected CollectionGenderModel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        // readList fills an existing list, so one is created first; Collection's class loader lets
        // the items be rebuilt as Collection objects.
        this.collection = new ArrayList<Collection>();
        in.readList(this.collection, Collection.class.getClassLoader());
    }

    public static final Parcelable.Creator<CollectionGenderModel> CREATOR = new Parcelable.Creator<CollectionGenderModel>() {
        @Override
        public CollectionGenderModel createFromParcel(Parcel source) {
            return new CollectionGenderModel(source);
        }

        @Override
        public CollectionGenderModel[] newArray(int size) {
            return new CollectionGenderModel[size];
        }
    };
}
