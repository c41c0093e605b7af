/*
 * Supplies the rows of a list of size labels and draws the label that matches the size given at
 * construction as activated. getView inflates the row layout only when the list offers no recycled
 * view, and caches the title and panel lookups in a tag holder. It then rebinds the text and the
 * activated state on every call. No method here changes the selected size after construction.
 */
package gng.fenvenor.pt.gng.discover.collections.products;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gng.fenvenor.pt.gng.R;

import java.util.List;

public class ProductSizeItemAdapter extends ArrayAdapter<String> {
    private int mResource;
    private Activity mActivity;
    private List<String> mList;
    /**
     * Compared case-insensitively with each label; null or empty means no row is activated.
     */
    private String selectedSize;

    private class ViewHelper {
        public TextView itemTitle;
        private RelativeLayout itemPanel;
    }

    public ProductSizeItemAdapter(Activity activity, int resource, List<String> objects, String defaultSize) {
        super(activity, resource, objects);

        mActivity = activity;
        mResource = resource;
        mList = objects;
        selectedSize = defaultSize;
    }

    @Override
    public int getCount() {

        return mList.size();
    }

    @Override
    public String getItem(int i) {

        return mList.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String tmp = mList.get(position);
        ViewHelper helper;

        // A null convertView means there is nothing to recycle, so the layout is inflated and its
        // child views are stored in the tag to skip later lookups.
        if (convertView == null) {
            helper = new ViewHelper();
            convertView = mActivity.getLayoutInflater().inflate(mResource, parent, false);
            helper.itemTitle = (TextView) convertView.findViewById(R.id.lookbook_gender_item_title);
            helper.itemPanel = (RelativeLayout) convertView.findViewById(R.id.lookbook_gender_item_panel);
            convertView.setTag(helper);
        }
        else {
            helper = (ViewHelper) convertView.getTag();
        }

        helper.itemTitle.setText(tmp);

        // Both branches are needed because a recycled panel keeps its earlier state; with
        // selectedSize "M", the label "m" is activated and every other label is cleared.
        if (TextUtils.isEmpty(selectedSize) == false && selectedSize.equalsIgnoreCase(tmp))
            helper.itemPanel.setActivated(true);
        else
            helper.itemPanel.setActivated(false);

        return convertView;
    }
}
