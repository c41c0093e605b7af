/*
 * Shows a list of Collection entries as rows, each row holding only the collection's name, using
 * the layout resource passed in. Row views are reused: when a row is first inflated, a holder
 * caching its title view is stored as the view's tag, and every later call reads it back.
 */
package gng.fenvenor.pt.gng.discover.collections;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.collections.model.Collection;

import java.util.List;

public class CollectionGenderListAdapter extends ArrayAdapter<Collection> {

    private int mResource;
    private Activity mContext;
    private List<Collection> mList;

    public CollectionGenderListAdapter(Fragment fragment, Activity context, int resource, List<Collection> list) {
        super(context, resource, list);
        mContext = context;
        mResource = resource;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        if (mList == null)
            return 0;
        else
            return mList.size();
    }

    @Override
    public Collection getItem(int position) {
        return mList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Collection location = getItem(position);

        if (convertView == null) {
            ViewHelper holder = new ViewHelper();
            // Passing the parent with false takes layout params from it without attaching the row,
            // which the list does itself.
            convertView = mContext.getLayoutInflater().inflate(mResource, parent, false);
            holder.itemTitle = (TextView) convertView.findViewById(R.id.lookbook_gender_item_title);
            convertView.setTag(holder);
        }

        ViewHelper holder = (ViewHelper) convertView.getTag();

        holder.itemTitle.setText(location.getName());

        return convertView;
    }

    private class ViewHelper {
        public TextView itemTitle;
    }
}
