/*
 * Renders BrandItemModel rows as a title over a cover image. The image is loaded with Glide, and a
 * colour fills its slot while it loads, if loading fails, or when it has no URL. getView reuses
 * recycled rows through a ViewHelper kept in the row tag, and getPictureAtPosition lets the
 * fragment read a row's picture after a tap.
 */
package gng.fenvenor.pt.gng.discover.brands;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import gng.fenvenor.pt.gng.R;

import java.util.ArrayList;

public class BrandItemListAdapter extends ArrayAdapter<BrandItemModel> {

    private Activity mContext;
    private ArrayList<BrandItemModel> items;
    private int mResource;

    public BrandItemListAdapter(Activity context, int resource, ArrayList<BrandItemModel> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.mResource = resource;
        // The same list goes to the superclass and is kept here; getCount and getItem read this
        // reference.
        this.items = objects;
    }

    public String getPictureAtPosition(int position) {
        return getItem(position).getPicture();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BrandItemModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHelper vh;
        View row = convertView;

        // A new row is inflated once and its child views are cached in the tag, so recycled rows
        // skip the lookups.
        if(row == null) {
            vh = new ViewHelper();

            row = mContext.getLayoutInflater().inflate(mResource, parent, false);
            vh.brandTitle = row.findViewById(R.id.brand_list_item_row_title);
            vh.brandPicture = row.findViewById(R.id.brand_list_item_row_picture);

            row.setTag(vh);
        } else {
            vh = (ViewHelper) row.getTag();
        }

        BrandItemModel item = getItem(position);

        if(item == null) {
            return row;
        }

        vh.brandTitle.setText(item.getTitle());

        // With no background colour only a fallback is set, which is used when the picture URL is
        // null; nothing is shown while the image loads.
        if(TextUtils.isEmpty(item.getPictureBackground())) {
            Glide.with(mContext)
                    .load(item.getPicture())
                    .fallback(new ColorDrawable(ContextCompat.getColor(mContext, R.color.gng_background_default)))
                    .into(vh.brandPicture);
        } else {
            int bgColor;

            // A malformed string such as "#12" makes parseColor throw, and the default background
            // colour is used instead.
            try {
                bgColor = Color.parseColor(item.getPictureBackground());
            } catch (IllegalArgumentException ex) {
                bgColor = ContextCompat.getColor(mContext, R.color.gng_background_default);
            }

            Glide.with(mContext)
                    .load(item.getPicture())
                    .placeholder(new ColorDrawable(bgColor))
                    .error(new ColorDrawable(bgColor))
                    .fallback(new ColorDrawable(bgColor))
                    .into(vh.brandPicture);
        }

        return row;
    }

    /**
     * Holds a row's child views and is stored as that row's tag.
     */
    private class ViewHelper
    {
        TextView brandTitle;
        ImageView brandPicture;
    }
}
