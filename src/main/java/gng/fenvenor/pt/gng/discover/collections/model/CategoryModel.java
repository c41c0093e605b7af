package gng.fenvenor.pt.gng.discover.collections.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The category of a product. The API's categories are the collections a brand lists, so this is
 * a Collection; it keeps its own CREATOR so a parcelled product reads it back as a CategoryModel.
 */
public class CategoryModel extends Collection {

    public CategoryModel() {
    }

    /**
     * Reads through Collection's constructor, so a CategoryModel parcel has the same layout as a
     * Collection parcel: the id, then the name.
     */
    protected CategoryModel(Parcel in) {
        super(in);
    }

    /**
     * CategoryModel needs its own CREATOR so that reading the parcel gives back a CategoryModel
     * and not a plain Collection.
     */
    public static final Parcelable.Creator<CategoryModel> CREATOR = new Parcelable.Creator<CategoryModel>() {
        @Override
        public CategoryModel createFromParcel(Parcel source) {
            return new CategoryModel(source);
        }

        @Override
        public CategoryModel[] newArray(int size) {
            return new CategoryModel[size];
        }
    };
}
