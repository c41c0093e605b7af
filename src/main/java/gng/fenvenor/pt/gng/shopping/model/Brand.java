package gng.fenvenor.pt.gng.shopping.model;

import android.os.Parcel;
import android.os.Parcelable;

import gng.fenvenor.pt.gng.discover.brands.BrandModel;

/**
 * The brand of a cart line, voucher, purchase or notification. It is the same brand object the
 * discover screens read as BrandModel; it keeps its own CREATOR so a parcelled Brand reads back as
 * a Brand.
 */
public class Brand extends BrandModel {

    public Brand() {
    }

    /**
     * All fields are read by BrandModel's Parcel constructor; Brand adds nothing of its own to the
     * parcel.
     */
    protected Brand(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Brand> CREATOR = new Parcelable.Creator<Brand>() {
        @Override
        public Brand createFromParcel(Parcel source) {
            return new Brand(source);
        }

        @Override
        public Brand[] newArray(int size) {
            return new Brand[size];
        }
    };
}
