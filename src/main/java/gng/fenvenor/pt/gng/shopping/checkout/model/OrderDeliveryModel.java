/*
 * Delivery part of an order, which OrderModel fills from the "delivery" JSON key: the delivery
 * method, an address and a store. Both the address and the store start as null. It is Parcelable,
 * so the three fields are written and read back as nested parcelables in one fixed order.
 */
package gng.fenvenor.pt.gng.shopping.checkout.model;

import android.os.Parcel;
import android.os.Parcelable;

import gng.fenvenor.pt.gng.database.DeliveryMethod;
import gng.fenvenor.pt.gng.discover.stores.model.Store;
import gng.fenvenor.pt.gng.settings.address.model.AddressModel;

public class OrderDeliveryModel implements Parcelable {

    private DeliveryMethod method;
    /**
     * Null unless the server data or setAddress provides one, so readers must check before use.
     */
    private AddressModel address = null;
    private Store store = null;

    public OrderDeliveryModel() {

    }

    public DeliveryMethod getMethod() {
        return method;
    }

    public void setMethod(DeliveryMethod method) {
        this.method = method;
    }

    public AddressModel getAddress() {
        return address;
    }

    public void setAddress(AddressModel address) {
        this.address = address;
    }

    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of method, address and store must match the reads in the Parcel
        // constructor, or the fields come back swapped or the read fails.
        dest.writeParcelable(this.method, flags);
        dest.writeParcelable(this.address, flags);
        dest.writeParcelable(this.store, flags);
    }

    /**
     * Each nested object is rebuilt with its own class loader, in the same order that
     * writeToParcel used.
     */
    protected OrderDeliveryModel(Parcel in) {
        this.method = in.readParcelable(DeliveryMethod.class.getClassLoader());
        this.address = in.readParcelable(AddressModel.class.getClassLoader());
        this.store = in.readParcelable(Store.class.getClassLoader());
    }

    public static final Parcelable.Creator<OrderDeliveryModel> CREATOR = new Parcelable.Creator<OrderDeliveryModel>() {
        @Override
        public OrderDeliveryModel createFromParcel(Parcel source) {
            return new OrderDeliveryModel(source);
        }

        @Override
        public OrderDeliveryModel[] newArray(int size) {
            return new OrderDeliveryModel[size];
        }
    };
}
