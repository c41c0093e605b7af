/*
 * Binds active vouchers to recycled list rows that show brand, name, a validity date range and a
 * cover thumbnail, with a placeholder view when there is no cover. Rows are inflated once, their
 * child views are cached in a ViewHelper kept as the row tag, and later calls reuse it. getCount
 * and getItem read mList, which updateVouchersData replaces before telling the list to redraw.
 */
package gng.fenvenor.pt.gng.mygng.vouchers.list;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.mygng.model.VoucherModel;
import gng.fenvenor.pt.gng.shopping.model.Brand;

import java.util.Date;
import java.util.List;

import pt.fenvenor.utilsminimal.TPDateUtils;

public class MyGNGVouchersListAdapter extends ArrayAdapter<VoucherModel> {

    private Activity mContext;
    private int mResource;
    private List<VoucherModel> mList;

    public MyGNGVouchersListAdapter(@NonNull Activity context, int resource, List<VoucherModel> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.mResource = resource;
        this.mList = objects;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (mList == null) {
            return 0;
        }

        return mList.size();
    }

    @Nullable
    @Override
    public VoucherModel getItem(int position) {
        return mList.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHelper viewHelper;
        View rowView;

        // New rows inflate the layout and cache their child views; recycled rows get their
        // ViewHelper back from the tag.
        if (convertView == null) {
            viewHelper = new ViewHelper();
            rowView = mContext.getLayoutInflater().inflate(mResource, parent, false);

            viewHelper.vouchersBrand = rowView.findViewById(R.id.vouchers_list_item_row_title);
            viewHelper.vouchersTitle = rowView.findViewById(R.id.vouchers_list_item_row_text);
            viewHelper.vouchersDate = rowView.findViewById(R.id.vouchers_list_item_row_date);
            viewHelper.vouchersPicture = rowView.findViewById(R.id.vouchers_list_item_row_picture);
            viewHelper.placeholder = rowView.findViewById(R.id.vouchers_list_item_row_placeholder);

            rowView.setTag(viewHelper);
        } else {
            rowView = convertView;
            viewHelper = (ViewHelper) rowView.getTag();
        }

        VoucherModel voucher = getItem(position);

        viewHelper.voucherId = voucher.getId();

        if (voucher.getBrand() != null) {
            viewHelper.vouchersBrand.setText(getBrandText(voucher.getBrand()));
        }

        if (!TextUtils.isEmpty(voucher.getName())) {
            viewHelper.vouchersTitle.setText(voucher.getName());
        }

        // Builds the label from yyyy-MM-dd strings, each reformatted as dd.MM.yyyy: with start and
        // end it reads "start - end", with only one it is that date alone, and with neither it
        // stays empty.
        String dateText = "";

        if (!TextUtils.isEmpty(voucher.getStart())) {
            Date date = TPDateUtils.stringToDate(voucher.getStart(), "yyyy-MM-dd");
            dateText = TPDateUtils.dateToString(date, "dd.MM.yyyy");
        }

        if (!TextUtils.isEmpty(voucher.getEnd())) {
            Date date = TPDateUtils.stringToDate(voucher.getEnd(), "yyyy-MM-dd");

            if (TextUtils.isEmpty(dateText)) {
                dateText = TPDateUtils.dateToString(date, "dd.MM.yyyy");
            } else {
                dateText += " - " + TPDateUtils.dateToString(date, "dd.MM.yyyy");
            }
        }

        // Set every time, even when empty, so a recycled row never keeps another voucher's dates.
        viewHelper.vouchersDate.setText(dateText);

        // With a thumbnail the placeholder turns INVISIBLE, which still keeps its layout space,
        // and the picture gets mainColor or the default background behind the Glide load; without
        // one the placeholder is shown.
        if (voucher.getCover() != null && voucher.getCover().getThumb() != null) {
            viewHelper.placeholder.setVisibility(View.INVISIBLE);

            if (!TextUtils.isEmpty(voucher.getCover().getMainColor())) {
                viewHelper.vouchersPicture.setBackgroundColor(Color.parseColor(voucher.getCover().getMainColor()));
            } else {
                viewHelper.vouchersPicture.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gng_background_default));
            }

            Glide.with(mContext).load(voucher.getCover().getThumb()).into(viewHelper.vouchersPicture);
        } else {
            viewHelper.placeholder.setVisibility(View.VISIBLE);
        }

        return rowView;
    }

    /**
     * Ignores null; otherwise swaps in the new list and makes the visible rows rebind through
     * getView.
     */
    public void updateVouchersData(List<VoucherModel> vouchers) {
        if (vouchers == null) {
            return;
        }

        mList = vouchers;
        notifyDataSetChanged();
    }

    private String getBrandText(Brand brand) {
        if (brand == null) {
            return mContext.getString(R.string.app_name);
        }

        return brand.getName();
    }

    /**
     * Row holder stored as the view tag; voucherId comes from BaseVoucherHelper.
     */
    private class ViewHelper extends BaseVoucherHelper {
        public TextView vouchersBrand;
        public TextView vouchersTitle;
        public TextView vouchersDate;
        public ImageView vouchersPicture;
        public View placeholder;
    }
}
