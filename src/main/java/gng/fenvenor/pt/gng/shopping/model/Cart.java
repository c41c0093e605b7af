/*
 * Holds a shopping cart as Gson reads it from JSON and as Android passes it between components as
 * a Parcelable. It carries the id, item count, total, line items and shipping info. The fields are
 * only read through getters. writeToParcel and the Parcel constructor must keep the same field
 * order, or values land in the wrong fields.
 */
package gng.fenvenor.pt.gng.shopping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import gng.fenvenor.pt.gng.database.ShippingInfo;

import java.util.List;

public class Cart implements Parcelable {

	public static final Creator<Cart> CREATOR = new Creator<Cart>() {
		@Override
		public Cart createFromParcel(Parcel in) {
			return new Cart(in);
		}

		@Override
		public Cart[] newArray(int size) {
			return new Cart[size];
		}
	};

	private String id;
	/**
	 * Gson fills this from the JSON key items_count. It is stored as sent and is never recomputed
	 * from the size of items.
	 */
	@SerializedName("items_count")
	private int itemsCount;
	private float total;
	private List<CartItem> items;
	@SerializedName("info")
	private ShippingInfo shippingInfo;

	public String getId() {
		return id;
	}

	public int getItemsCount() {
		return itemsCount;
	}

	public float getTotal() {
		return total;
	}

	public List<CartItem> getItems() {
		return items;
	}

	public List<CartItem> getCartItems() {
		return items;
	}

	public ShippingInfo getShippingInfo() {
		return shippingInfo;
	}

	public Cart() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeInt(this.itemsCount);
		dest.writeFloat(this.total);
		// Each CartItem writes itself through its own writeToParcel, and the matching read
		// rebuilds them with CartItem.CREATOR.
		dest.writeTypedList(this.items);
		dest.writeParcelable(this.shippingInfo, flags);
	}

	protected Cart(Parcel in) {
		this.id = in.readString();
		this.itemsCount = in.readInt();
		this.total = in.readFloat();
		this.items = in.createTypedArrayList(CartItem.CREATOR);
		this.shippingInfo = in.readParcelable(ShippingInfo.class.getClassLoader());
	}
}
