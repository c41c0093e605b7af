/*
 * Bus event carrying the voucher that was just applied at checkout; DiscountsController posts it
 * after the order update succeeds. It can also travel in a Parcel, writing and reading its single
 * voucher field.
 */
package gng.fenvenor.pt.gng.shopping.checkout.model;

import android.os.Parcel;
import android.os.Parcelable;

import gng.fenvenor.pt.gng.mygng.model.VoucherModel;

public class CheckoutVouchersBusEvent implements Parcelable {

    /**
     * Null when the promo code was applied without a voucher, because the controller passes its
     * voucherModel argument through unchanged.
     */
    private VoucherModel voucher;

    public CheckoutVouchersBusEvent(VoucherModel voucher) {
        this.voucher = voucher;
    }

    public VoucherModel getVoucher() {
        return voucher;
    }

    public void setVoucher(VoucherModel voucher) {
        this.voucher = voucher;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.voucher, flags);
    }

    public CheckoutVouchersBusEvent() {
    }

    /**
     * Reads back what writeToParcel wrote; VoucherModel's class loader is needed to rebuild the
     * nested parcelable.
     */
    protected CheckoutVouchersBusEvent(Parcel in) {
        this.voucher = in.readParcelable(VoucherModel.class.getClassLoader());
    }

    public static final Parcelable.Creator<CheckoutVouchersBusEvent> CREATOR = new Parcelable.Creator<CheckoutVouchersBusEvent>() {
        @Override
        public CheckoutVouchersBusEvent createFromParcel(Parcel source) {
            return new CheckoutVouchersBusEvent(source);
        }

        @Override
        public CheckoutVouchersBusEvent[] newArray(int size) {
            return new CheckoutVouchersBusEvent[size];
        }
    };
}
