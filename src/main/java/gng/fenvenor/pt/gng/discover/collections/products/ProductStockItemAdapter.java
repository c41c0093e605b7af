/*
 * Supplies read-only rows listing stores that hold an article, each with its name, its location
 * and, when possible, a distance. getView reuses recycled views through a tag holder and rebinds
 * every field on each call. The location passed in only decides whether a distance is shown. The
 * distance itself is read from each StockStore, not computed here.
 */
package gng.fenvenor.pt.gng.discover.collections.products;

import android.app.Activity;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.collections.model.StockStore;

import java.util.List;

public class ProductStockItemAdapter extends ArrayAdapter<StockStore> {
    private int mResource;
    private Activity mActivity;
    private List<StockStore> mList;
    private Location myLocation;

    private class ViewHelper {
        public TextView itemName;
        public TextView itemLocation;
        public TextView itemDistance;
    }

    public ProductStockItemAdapter(Activity activity, int resource, List<StockStore> objects, Location location) {
        super(activity, resource, objects);

        mActivity = activity;
        mResource = resource;
        mList = objects;
        myLocation = location;
    }

    @Override
    public int getCount() {

        // A null list yields zero rows instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public StockStore getItem(int i) {

        return mList.get(i);
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHelper helper;

        if (convertView == null) {
            helper = new ViewHelper();
            convertView = mActivity.getLayoutInflater().inflate(mResource, parent, false);
            helper.itemName = (TextView) convertView.findViewById(R.id.stock_article_store_name);
            helper.itemLocation = (TextView) convertView.findViewById(R.id.stock_article_store_location);
            helper.itemDistance = (TextView) convertView.findViewById(R.id.stock_article_store_distance);
            convertView.setTag(helper);
        }
        else {
            helper = (ViewHelper) convertView.getTag();
        }

        StockStore tmp = getItem(position);

        helper.itemName.setText(tmp.getName());
        helper.itemLocation.setText(tmp.getLocation());

        // The distance is hidden when there is no user location or when either store coordinate is
        // exactly 0, so a store at latitude 0 also shows none.
        if (myLocation != null && tmp.getLatitude() != 0f && tmp.getLongitude() != 0f) {
            helper.itemDistance.setVisibility(View.VISIBLE);

            // Below 1000 the value is shown in metres with two decimals, otherwise in whole
            // kilometres: 850 gives "850.00 m" and 2400 gives "2 km". String.format uses the
            // default locale, so the decimal separator can differ.
            if (tmp.getDistance() < 1000f)
                helper.itemDistance.setText(String.format("%.02f m", tmp.getDistance()));
            else
                helper.itemDistance.setText(String.format("%.00f km", tmp.getDistance() / 1000f));
        }
        else {
            // Must be reset to GONE because a recycled row may still show a distance from an
            // earlier store.
            helper.itemDistance.setVisibility(View.GONE);
        }

        return convertView;
    }
}
