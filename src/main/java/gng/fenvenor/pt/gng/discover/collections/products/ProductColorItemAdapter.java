/*
 * Shows a list of colour models, each row with the colour's name, a swatch filled from its hex
 * value or a no-colour placeholder, and an activated panel for the row equal to the default colour
 * passed in. The model type is named Color, so Android's Color class is written fully qualified
 * where hex strings are parsed.
 */
package gng.fenvenor.pt.gng.discover.collections.products;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Color;

import java.util.List;

public class ProductColorItemAdapter extends ArrayAdapter<Color> {

    private int mResource;
    private List<Color> mList;
    private Color defaultColor;

    public ProductColorItemAdapter(Context context, int resource, List<Color> list, Color defaultColor) {
        super(context, resource);
        mResource = resource;
        mList = list;
        this.defaultColor = defaultColor;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; counting and item lookup both use mList rather than the
        // base adapter's storage.
        if (mList == null)
            return 0;
        else
            return mList.size();
    }

    @Override
    public Color getItem(int position) {
        return mList.get(position);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHelper holder;
        if (convertView == null) {
            holder = new ViewHelper();
            convertView = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
            holder.itemTitle = (TextView) convertView.findViewById(R.id.lookbook_gender_item_title);
            holder.itemPanel = (RelativeLayout) convertView.findViewById(R.id.lookbook_gender_item_panel);
            holder.itemColor = (ImageView) convertView.findViewById(R.id.lookbook_gender_item_color);
            convertView.setTag(holder);
        } else
            holder = (ViewHelper) convertView.getTag();

        Color color = getItem(position);

        if (color != null) {
            holder.itemTitle.setText(color.getName());

            int modelColor = getModelColor(color);

            // A nonzero colour becomes the background with the placeholder image cleared; 0 shows
            // the placeholder and clears the background, so a recycled row never keeps both.
            if (modelColor != 0) {
                holder.itemColor.setImageResource(0);
                holder.itemColor.setBackgroundColor(modelColor);
            } else {
                holder.itemColor.setBackgroundColor(0);
                holder.itemColor.setImageResource(R.drawable.placeholder_no_color);
            }

            // The panel's activated state marks the row equal to defaultColor, using the model's
            // equals; it is set both ways so recycled rows lose an old mark.
            if (defaultColor.equals(color))
                holder.itemPanel.setActivated(true);
            else
                holder.itemPanel.setActivated(false);
        }

        return convertView;
    }

    private class ViewHelper {
        public TextView itemTitle;
        public RelativeLayout itemPanel;
        public ImageView itemColor;
    }

    /**
     * Returns 0 for a null model, an empty hex, or a string that Color.parseColor rejects; a hex
     * that parses to 0, fully transparent black, is treated the same as no colour.
     */
    private int getModelColor(Color model) {
        int color = 0;

        if (model != null && !TextUtils.isEmpty(model.getHex())) {
            try {
                color = android.graphics.Color.parseColor(model.getHex());
            } catch (IllegalArgumentException iae) {
            }
        }

        return color;
    }
}
