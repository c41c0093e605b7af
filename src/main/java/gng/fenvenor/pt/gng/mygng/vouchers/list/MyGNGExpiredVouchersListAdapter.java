/*
 * Binds each voucher in a replaceable list to a recycled row that shows brand, name, cover
 * thumbnail, a used mark and the redeemed status text. getView inflates a row only when no
 * recycled one is passed in, caches its child views in a ViewHelper stored as the row's tag, then
 * fills them from getItem. getCount and getItem read mList rather than the list handed to
 * ArrayAdapter, so updateVouchersData swapping mList and notifying is what changes the rows shown.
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
import gng.fenvenor.pt.gng.database.VoucherRedeemedType;
import gng.fenvenor.pt.gng.mygng.model.VoucherModel;
import gng.fenvenor.pt.gng.shopping.model.Brand;

import java.util.List;

public class MyGNGExpiredVouchersListAdapter extends ArrayAdapter<VoucherModel> {

    /**
     * An Activity rather than a plain Context, because getView needs its layout inflater.
     */
    private Activity mContext;
    private int mResource;
    private List<VoucherModel> mList;

    public MyGNGExpiredVouchersListAdapter(@NonNull Activity context, int resource, List<VoucherModel> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.mResource = resource;
        this.mList = objects;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the adapter can exist before data arrives.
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

        // Only a new row is inflated and searched with findViewById; a recycled row already
        // carries its ViewHelper as the tag.
        if (convertView == null) {
            viewHelper = new ViewHelper();
            rowView = mContext.getLayoutInflater().inflate(mResource, parent, false);

            viewHelper.vouchersBrand = rowView.findViewById(R.id.expired_vouchers_list_item_row_title);
            viewHelper.vouchersTitle = rowView.findViewById(R.id.expired_vouchers_list_item_row_text);
            viewHelper.vouchersPicture = rowView.findViewById(R.id.expired_vouchers_list_item_row_picture);
            viewHelper.voucherUsedMark = rowView.findViewById(R.id.vouchers_list_expired_used_mark);
            viewHelper.vouchersExpired = rowView.findViewById(R.id.expired_vouchers_label);

            rowView.setTag(viewHelper);
        } else {
            rowView = convertView;
            viewHelper = (ViewHelper) rowView.getTag();
        }

        VoucherModel voucher = getItem(position);

        // Records the id on the row's helper so code reading the tag can tell which voucher the
        // row shows.
        viewHelper.voucherId = voucher.getId();

        if (voucher.getBrand() != null) {
            viewHelper.vouchersBrand.setText(getBrandText(voucher.getBrand()));
        }

        if (!TextUtils.isEmpty(voucher.getName())) {
            viewHelper.vouchersTitle.setText(voucher.getName());
        }

        // The picture is touched only when a thumbnail exists; mainColor must be a string
        // Color.parseColor accepts, such as #RRGGBB, and it fills the background while Glide loads
        // the image.
        if (voucher.getCover() != null && voucher.getCover().getThumb() != null) {
            if (!TextUtils.isEmpty(voucher.getCover().getMainColor())) {
                viewHelper.vouchersPicture.setBackgroundColor(Color.parseColor(voucher.getCover().getMainColor()));
            } else {
                viewHelper.vouchersPicture.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gng_background_default));
            }

            Glide.with(mContext).load(voucher.getCover().getThumb()).into(viewHelper.vouchersPicture);
        }

        VoucherRedeemedType voucherRedeemedType = voucher.getRedeemed();
        // Visible only when the redeemed type is present and its id equals TYPE_USED; a null type
        // hides the mark.
        viewHelper.voucherUsedMark.setVisibility(isVoucherUsed(voucherRedeemedType) ? View.VISIBLE : View.GONE);

        if (voucherRedeemedType != null) {
            viewHelper.vouchersExpired.setText(voucherRedeemedType.getStatus());
        }

        return rowView;
    }

    /**
     * A null list is ignored and the current rows stay; otherwise the new list replaces mList and
     * notifyDataSetChanged makes the ListView call getView again.
     */
    public void updateVouchersData(List<VoucherModel> vouchers) {
        if (vouchers == null) {
            return;
        }

        mList = vouchers;
        notifyDataSetChanged();
    }

    private boolean isVoucherUsed(VoucherRedeemedType voucherRedeemedType) {
        return voucherRedeemedType != null && voucherRedeemedType.getId() == VoucherRedeemedType.TYPE_USED;
    }

    private String getBrandText(Brand brand) {
        if (brand == null) {
            return mContext.getString(R.string.app_name);
        }

        return brand.getName();
    }

    /**
     * Row holder cached as the view tag; voucherId is inherited from BaseVoucherHelper.
     */
    private class ViewHelper extends BaseVoucherHelper {
        TextView vouchersBrand;
        TextView vouchersTitle;
        TextView vouchersExpired;
        ImageView vouchersPicture;
        ImageView voucherUsedMark;
    }
}
