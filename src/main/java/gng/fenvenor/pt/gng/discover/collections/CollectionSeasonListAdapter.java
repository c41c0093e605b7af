/*
 * Shows a list of Season entries by name, always with the fragment_lookbook_gender_item layout,
 * reusing row views through a holder stored in each view's tag.
 */
package gng.fenvenor.pt.gng.discover.collections;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.collections.model.Season;

import java.util.List;

public class CollectionSeasonListAdapter extends ArrayAdapter<Season> {

    private List<Season> mData;

    public CollectionSeasonListAdapter(Activity activity, List<Season> data) {
        super(activity, R.layout.fragment_lookbook_gender_item, data);
        mData = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; otherwise the count comes from the base adapter, which
        // holds the same list given to the constructor.
        if (mData == null)
            return 0;
        else
            return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_lookbook_gender_item, parent, false);
            holder.itemTitle = (TextView) convertView.findViewById(R.id.lookbook_gender_item_title);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // The title is set on every call, new or recycled, so a reused row never keeps another
        // season's name.
        holder.itemTitle.setText(getItem(position).getName());

        return convertView;
    }

    private class ViewHolder {
        public TextView itemTitle;
    }
}
