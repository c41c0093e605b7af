/*
 * Lists lookbooks by name, one row per LookBook, using the row layout id given by the caller.
 * getCount and getItem read the given list directly, so it must not be null. getView reuses
 * recycled rows through a ViewHelper kept in each row's tag.
 */
package gng.fenvenor.pt.gng.discover.lookbooks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.lookbooks.model.LookBook;

import java.util.List;

public class LookBookGenderListAdapter extends ArrayAdapter<LookBook> {

    private Activity mContext;
    private int mResource;
    private List<LookBook> mList;

    /**
     * Holds the title view so recycled rows skip findViewById.
     */
    private class ViewHelper {
        public TextView itemTitle;
    }

    public LookBookGenderListAdapter(final Activity context, final int resource, final List<LookBook> list) {
        super(context, resource, list);
        mContext = context;
        mResource = resource;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public LookBook getItem(int position) {
        return mList.get(position);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View row = convertView;
        ViewHelper helper;
        LookBook rowItem = mList.get(position);

        if (row == null) {
            helper = new ViewHelper();
            // The parent supplies layout params, but the row is not attached here; the list view
            // adds it.
            row = mContext.getLayoutInflater().inflate(mResource, parent, false);
            helper.itemTitle = (TextView) row.findViewById(R.id.lookbook_gender_item_title);

            row.setTag(helper);
        } else {
            helper = (ViewHelper) row.getTag();
        }

        helper.itemTitle.setText(rowItem.getName());

        return row;
    }
}
