/*
 * Shows the vouchers chosen at checkout as list rows, one voucher name per row. The list passed in
 * is kept and used for both the count and the row lookups. Each row's TextView is looked up once
 * and stored in the row's tag, so recycled rows can be rebound without searching the layout again.
 */
package gng.fenvenor.pt.gng.shopping.checkout;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.mygng.model.VoucherModel;

import java.util.List;

public class CheckoutSelectedVouchersAdapter extends ArrayAdapter<VoucherModel> {

    private Activity mContext;
    private int mResource;
    private List<VoucherModel> mList;

    public CheckoutSelectedVouchersAdapter(Activity context, int resource, List<VoucherModel> list) {
        super(context, resource, list);
        this.mContext = context;
        this.mResource = resource;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view draws nothing instead of failing on
        // size().
        return mList == null ? 0 : mList.size();
    }

    @Override
    public VoucherModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckoutSelectedVouchersAdapter.ViewHelper helper;
        View row;
        if(convertView == null) {
            helper = new CheckoutSelectedVouchersAdapter.ViewHelper();
            // attachToRoot is false because the list view adds the returned row itself, while
            // parent still supplies the layout params.
            row = mContext.getLayoutInflater().inflate(mResource, parent, false);
            helper.voucherName = (TextView) row.findViewById(R.id.check_out_selected_voucher_name);
            row.setTag(helper);
        } else {
            // A recycled row always carries the holder set when it was first inflated, so the tag
            // cast matches.
            helper = (CheckoutSelectedVouchersAdapter.ViewHelper) convertView.getTag();
            row = convertView;
        }

        VoucherModel item = getItem(position);

        // The name is written only when it is present.
        if(item.getName() != null) {
            helper.voucherName.setText(item.getName());
        }
        return row;
    }

    private class ViewHelper {
        public TextView voucherName;
    }
}
