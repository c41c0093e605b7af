/*
 * Fills the rows of a store list for delivery to a shop, showing each store's name, location text
 * and its distance from a given location. getView reuses rows through a ViewHolder tag, works out
 * the distance only when both the user location and the store coordinates exist, and writes the
 * formatted distance back onto the Store object.
 */
package gng.fenvenor.pt.gng.shopping.checkout.delivery.byshop;

import android.app.Activity;
import android.location.Location;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.stores.model.Store;
import gng.fenvenor.pt.gng.utils.Utils;

import java.util.List;

public class DeliverByShopAdapter extends ArrayAdapter<Store> {

    private Activity mContext;
    /**
     * May be null; getCount then reports 0.
     */
    private List<Store> mList;
    /**
     * May be null, in which case every row hides its distance.
     */
    private Location myLocation;

    public DeliverByShopAdapter(Activity context, List<Store> list, Location myLocation) {
        super(context, R.layout.brand_stores_list_item, list);
        this.mContext = context;
        this.mList = list;
        this.myLocation = myLocation;
    }

    @Override
    public int getCount() {
        if (mList == null)
            return 0;

        return mList.size();
    }

    @Override
    public Store getItem(int position) {
        // Not null-guarded like getCount; it is only reached for positions below getCount.
        return mList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        final View rowView;

        // New rows cache their TextViews in a ViewHolder tag; recycled rows reuse those views.
        if (convertView == null) {

            holder = new ViewHolder();
            LayoutInflater mInflater = mContext.getLayoutInflater();
            rowView = mInflater.inflate(R.layout.brand_stores_list_item, parent, false);
            holder.titleStore = (TextView) rowView.findViewById(R.id.brand_stores_item_title);
            holder.subtitleStore = (TextView) rowView.findViewById(R.id.brand_stores_item_subtitle);

            holder.distanceItemView = (TextView) rowView.findViewById(R.id.brand_stores_item_distance);

            rowView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        Store obj = getItem(position);

        // -1 means the distance is unknown
        float distance = -1;
        // A store with either coordinate null gets no distance.
        if (myLocation != null && obj.getLatitude() != null && obj.getLongitude() != null) {

            distance = Utils.getLocationDistance(obj.getLatitude(), obj.getLongitude(),
                    myLocation.getLatitude(), myLocation.getLongitude());
        }

        // Below 1000 the value is shown in metres with two decimals, e.g. 850.5 gives "850.50 m".
        // Otherwise it is divided by 1000 and rounded to whole kilometres, e.g. 2400 gives "2 km"
        // and 2600 gives "3 km". String.format uses the default locale, so the decimal separator
        // can differ between devices.
        if (distance != -1) {

            if (distance < 1000) {

                String distanceString = String.format("%.02f m", distance);
                holder.distanceItemView.setText(distanceString);
                // The same display text is stored on the Store, so the store keeps the string as
                // shown in this row.
                obj.setCalculatedDistanceKm(distanceString);

            } else {

                String distanceString = String.format("%.00f km", distance / 1000);
                holder.distanceItemView.setText(distanceString);
                obj.setCalculatedDistanceKm(distanceString);

            }

            holder.distanceItemView.setVisibility(View.VISIBLE);

        } else {
            // INVISIBLE rather than GONE keeps the row layout the same size whether or not a
            // distance is known.
            holder.distanceItemView.setVisibility(View.INVISIBLE);
        }

        holder.titleStore.setText(obj.getName());

        if (!TextUtils.isEmpty(obj.getLocation())) {
            holder.subtitleStore.setText(obj.getLocation());
        } else {
            // Recycled rows must be cleared, or they would keep the location of the store they
            // showed before.
            holder.subtitleStore.setText("");
        }

        return rowView;
    }

    private class ViewHolder {
        private TextView titleStore;
        private TextView subtitleStore;
        private TextView distanceItemView;
    }
}
