package gng.fenvenor.pt.gng.profile.history;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.PurchaseModel;

import java.util.Date;
import java.util.List;

import pt.fenvenor.utilsminimal.TPDateUtils;

/**
 * Binds purchases to history rows that show reference, total, date, item count and sale type. Each
 * row's `ViewHolder` records the position it last showed, and one shared click listener reads it
 * back to report taps. `addPurchases` appends further pages to the same list the adapter was built
 * with.
 */
public class HistoryListAdapter extends ArrayAdapter<PurchaseModel> {

    private Activity mContext;
    private List<PurchaseModel> mList;
    private View.OnClickListener clickListener;

    public HistoryListAdapter(Activity context, List<PurchaseModel> list, final OnHistoryItemClickListener listener) {
        super(context, R.layout.list_item_profile_history, list);

        mContext = context;
        mList = list;

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recycled rows keep their holder, and `getView` overwrites its position on every
                // bind, so a tap reports the row's current item.
                ViewHolder holder = (ViewHolder)v.getTag();
                listener.onHistoryItemClickListener(holder.position);
            }
        };
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty adapter instead of failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public PurchaseModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PurchaseModel purchase = getItem(position);

        ViewHolder holder;
        // A row is inflated and its views looked up only once; recycled rows reuse the cached
        // holder.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mContext.getLayoutInflater().inflate(R.layout.list_item_profile_history, parent, false);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.ref = (TextView) convertView.findViewById(R.id.ref);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.count = (TextView) convertView.findViewById(R.id.article_count);
            holder.type = (TextView) convertView.findViewById(R.id.type);

            convertView.setOnClickListener(clickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.position = position;

        //update the whole view
        if (purchase != null && !TextUtils.isEmpty(purchase.getRef())) {
            holder.ref.setText(mContext.getString(R.string.profile_purchase_ref, purchase.getRef()));
        } else {
            holder.ref.setText(mContext.getString(R.string.profile_purchase_no_ref));
        }
        // The total uses two decimals and the default locale's separator; for example, 12.5
        // becomes "12.50 €" or "12,50 €".
        holder.price.setText(String.format("%.02f \u20ac", purchase.getTotal()));

        // The service date comes as yyyy-MM-dd and is shown as dd/MM/yyyy.
        Date date = TPDateUtils.stringToDate(purchase.getDate(), "yyyy-MM-dd");
        String dateFormatted = TPDateUtils.dateToString(date, "dd/MM/yyyy");
        holder.date.setText(dateFormatted);

        // The item count both selects the plural form and fills in the number.
        holder.count.setText(mContext.getResources().getQuantityString(R.plurals.order_product, purchase.getItemsCount(),  purchase.getItemsCount()));
        holder.type.setText(purchase.getSaleType().getName());
        // The type label is hidden when the sale type has no name, so it leaves no empty gap.
        holder.type.setVisibility(TextUtils.isEmpty(holder.type.getText()) ? View.GONE : View.VISIBLE);

        return convertView;
    }

    void addPurchases(List<PurchaseModel> purchases) {
        if (purchases != null && !purchases.isEmpty()) {
            // New items are added to the list the adapter already holds, and the notify call then
            // redraws the rows.
            mList.addAll(purchases);
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        public TextView price;
        public TextView ref;
        public TextView date;
        public TextView type;
        public TextView count;
        public int position;
    }

    public interface OnHistoryItemClickListener {
        void onHistoryItemClickListener(int position);
    }
}
