/*
 * Backs a list of discount vouchers where only one can be ticked at a time, and the whole list can
 * be locked while a promo code is typed. Each row shows the brand name, the voucher name, a tick
 * box and a date range. Selection lives on the VoucherModel objects themselves, so the caller can
 * read the choice back through getSelectedVoucher. setAllEnabled and updateCheckBox refresh the
 * rows after changing that state.
 */
package gng.fenvenor.pt.gng.shopping.checkout.discounts;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.mygng.model.VoucherModel;
import gng.fenvenor.pt.gng.shopping.model.Brand;

import java.util.Date;
import java.util.List;

import pt.fenvenor.utilsminimal.TPDateUtils;

public class DiscountVouchersAdapter extends ArrayAdapter<VoucherModel> {

    private List<VoucherModel> mList;
    private boolean mAllEnabled = true;

    public DiscountVouchersAdapter(Activity context, int resource, List<VoucherModel> objects) {
        super(context, resource, objects);
        this.mList = objects;
    }

    /**
     * Linear scan that returns the first flagged voucher, or null when none is flagged.
     */
    public VoucherModel getSelectedVoucher() {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isDiscountVoucherSelected()) {
                return mList.get(i);
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }

    @Override
    public VoucherModel getItem(int position) {
        return mList.get(position);
    }

    /**
     * When there is more than one voucher, unCheckAll also clears the tapped one before the
     * toggle, so the tap always leaves it selected. With a single voucher, the tap flips its
     * state.
     */
    public void updateCheckBox(int position) {
        VoucherModel selectedVoucher = mList.get(position);
        if (getCount() > 1) {
            unCheckAll();
        }
        selectedVoucher.setDiscountVoucherSelected((!selectedVoucher.isDiscountVoucherSelected()));
        notifyDataSetChanged();
    }

    /**
     * Matches by id with TextUtils.equals, so null ids are compared safely. It only sets flags and
     * never clears them, and it does not call notifyDataSetChanged.
     */
    public void updateSelectedVouchers(List<VoucherModel> selectedvoucherModels) {
        for (int i = 0; i < mList.size(); i++) {
            for (int j = 0; j < selectedvoucherModels.size(); j++) {
                if (TextUtils.equals(mList.get(i).getId(), selectedvoucherModels.get(j).getId())) {
                    mList.get(i).setDiscountVoucherSelected(true);
                    break;
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHelper viewHelper;
        // Recycled rows carry their ViewHelper in the tag, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {
            viewHelper = new ViewHelper();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.checkout_discount_voucher_row, parent, false);
            viewHelper.vouchersBrand = (TextView) convertView.findViewById(R.id.discount_vouchers_list_item_row_title);
            viewHelper.vouchersTitle = (TextView) convertView.findViewById(R.id.discount_vouchers_list_item_row_text);
            viewHelper.vouchersDate = (TextView) convertView.findViewById(R.id.discount_vouchers_list_item_row_date);
            viewHelper.checkBox = (CheckBox) convertView.findViewById(R.id.checkout_voucher_button);
            convertView.setTag(viewHelper);
        } else {
            viewHelper = (ViewHelper) convertView.getTag();
        }

        VoucherModel voucherModel = mList.get(position);
        viewHelper.vouchersBrand.setText(getBrandText(voucherModel.getBrand()));
        viewHelper.vouchersTitle.setText(voucherModel.getName());
        viewHelper.checkBox.setChecked(voucherModel.isDiscountVoucherSelected());
        viewHelper.vouchersDate.setText(getVoucherRangeDates(voucherModel));

        // Disabling the row view is how setAllEnabled greys out the whole list.
        convertView.setEnabled(mAllEnabled);

        return convertView;
    }

    private String getBrandText(Brand brand) {
        // Vouchers with no brand are labelled with the app name.
        if (brand == null) {
            return getContext().getString(R.string.app_name);
        } else {
            return brand.getName();
        }
    }

    private String getVoucherRangeDates(VoucherModel model) {
        StringBuilder date = new StringBuilder();
        // The "--" placeholder remains when there is no start date.
        date.append("--");

        if (!TextUtils.isEmpty(model.getStart())) {
            date.delete(0, date.length());
            date.append(TPDateUtils.dateToString(
                    TPDateUtils.stringToDate(model.getStart(), "yyyy-MM-dd"),
                    "dd.MM.yyyy"));
        }

        // The placeholder or the start date is already in the builder here, so the else branch is
        // the one taken. With only an end date, the result is "-- - " followed by that end date.
        if (!TextUtils.isEmpty(model.getEnd())) {
            Date dateEnd = TPDateUtils.stringToDate(model.getEnd(), "yyyy-MM-dd");
            if (TextUtils.isEmpty(date)) {
                date.append(TPDateUtils.dateToString(dateEnd, "dd.MM.yyyy"));
            } else {
                date.append(" - ");
                date.append(TPDateUtils.dateToString(dateEnd, "dd.MM.yyyy"));
            }
        }
        return date.toString();
    }


    private void unCheckAll() {
        if (mList == null){
            return;
        }
        for (VoucherModel i : mList) {
            i.setDiscountVoucherSelected(false);
        }
    }

    /**
     * Returns early when the state is unchanged, to avoid a needless redraw. Disabling also clears
     * every selection, so a locked list never holds a chosen voucher.
     */
    public void setAllEnabled(boolean isEnabled){
        if (mAllEnabled == isEnabled){
            return;
        }
        mAllEnabled = isEnabled;
        if (!mAllEnabled){
            unCheckAll();
        }
        notifyDataSetChanged();
    }


    /**
     * Holds the four row views so that recycled rows skip the lookups.
     */
    private class ViewHelper {
        public TextView vouchersBrand;
        public TextView vouchersTitle;
        public TextView vouchersDate;
        public CheckBox checkBox;
    }
}
