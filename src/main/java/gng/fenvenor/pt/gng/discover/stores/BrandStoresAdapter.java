/*
 * Lists stores with their name, location and distance from a given location, and puts them nearest
 * first when setLocation supplies a new location. getView works out each row's distance as it
 * draws the row and also saves the formatted text on the Store. The adapter keeps the caller's
 * list object and sorts it in place, so the caller sees the new order too.
 */
package gng.fenvenor.pt.gng.discover.stores;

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

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BrandStoresAdapter extends ArrayAdapter<Store> {

    /**
     * The same list object is given to the superclass, and sortStores reorders it in place.
     */
    private List<Store> mList;
    private Activity mContext;
    private Location myLocation;

    public BrandStoresAdapter(Activity context, List<Store> list, Location location) {
        super(context, R.layout.brand_stores_list_item, list);
        this.mContext = context;
        this.mList = list;
        this.myLocation = location;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Store getItem(int position) {
        return mList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;

        // New rows are inflated and given a ViewHolder. Recycled rows reuse the holder stored in
        // their tag, which saves repeating the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = mContext.getLayoutInflater();
            rowView = inflater.inflate(R.layout.brand_stores_list_item, parent, false);

            holder.titleStore = (TextView) rowView.findViewById(R.id.brand_stores_item_title);
            holder.subtitleStore = (TextView) rowView.findViewById(R.id.brand_stores_item_subtitle);
            holder.distanceItemView = (TextView) rowView.findViewById(R.id.brand_stores_item_distance);

            rowView.setTag(holder);
        } else holder = (ViewHolder) rowView.getTag();

        Store store = getItem(position);
        // -1 marks that no distance is known: no location yet, or the store has no coordinates.
        float distanceFloat;
        if (myLocation != null && store.getLatitude() != null && store.getLongitude() != null)
            distanceFloat = Utils.getLocationDistance(store.getLatitude(), store.getLongitude(), myLocation.getLatitude(), myLocation.getLongitude());
        else
            distanceFloat = -1;

        if (distanceFloat != -1) {
            // The value is treated as meters. For example, 845.3 shows "845.30 m", while 2345
            // becomes 2.345 and "%.00f" rounds it to "2 km". The default locale may print a comma
            // for the decimal point.
            if (distanceFloat < 1000) {
                String distance = String.format("%.02f m", distanceFloat);

                holder.distanceItemView.setText(distance);
                // The formatted text is saved on the Store so it can be passed on with the store,
                // not only drawn in this row.
                store.setCalculatedDistanceKm(distance);
            } else {
                distanceFloat = distanceFloat / 1000;
                String distance = String.format("%.00f km", distanceFloat);

                holder.distanceItemView.setText(distance);
                store.setCalculatedDistanceKm(distance);
            }
            // INVISIBLE rather than GONE keeps the row's layout the same whether or not a distance
            // is shown.
            holder.distanceItemView.setVisibility(View.VISIBLE);
        } else holder.distanceItemView.setVisibility(View.INVISIBLE);


        // An empty name or location clears that text on the row.
        if (!TextUtils.isEmpty(store.getName()))
            holder.titleStore.setText(store.getName().toUpperCase());
        else holder.titleStore.setText("");
        if (!TextUtils.isEmpty(store.getLocation()))
            holder.subtitleStore.setText(store.getLocation().toUpperCase());
        else holder.subtitleStore.setText("");
        return rowView;
    }

    /**
     * Holds one row's text views, kept in the row's tag.
     */
    private class ViewHolder {
        private TextView titleStore;
        private TextView subtitleStore;
        private TextView distanceItemView;
    }


    /**
     * The location must be non-null because sortStores reads it for every store that has
     * coordinates.
     */
    public void setLocation(Location myL) {
        myLocation = myL;
        sortStores(mList);
        this.notifyDataSetChanged();
    }


    private void sortStores(List<Store> stores) {

        for (Store storeToSort : stores) {
            // A store without coordinates has no distance and goes to the end.
            storeToSort.setDistanceToCurrentLocation(storeToSort.getLatitude() == null || storeToSort.getLongitude() == null ? Float.MAX_VALUE : Utils.getLocationDistance(storeToSort.getLatitude(), storeToSort.getLongitude(), myLocation.getLatitude(), myLocation.getLongitude()));
        }

        // Sorts nearest first. Stores given Float.MAX_VALUE compare equal, and Collections.sort is
        // stable, so stores without coordinates keep their earlier order at the end.
        Collections.sort(stores, new Comparator<Store>() {

            @Override
            public int compare(Store lhs, Store rhs) {
                if (lhs.getDistanceToCurrentLocation() > rhs.getDistanceToCurrentLocation()) {
                    return 1;
                } else if (lhs.getDistanceToCurrentLocation() == rhs.getDistanceToCurrentLocation()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });

    }


}
