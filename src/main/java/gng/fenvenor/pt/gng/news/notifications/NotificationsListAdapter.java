/*
 * Binds a list of notifications to rows showing brand, title, message, a reformatted date and a
 * cover thumbnail. The list is kept in its own field rather than handed to ArrayAdapter's
 * constructor, so getCount and getItem read it directly and a null list yields zero rows. getView
 * reuses recycled rows through a ViewHelper stored as the row tag.
 */
package gng.fenvenor.pt.gng.news.notifications;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.Cover;
import gng.fenvenor.pt.gng.database.Notification;
import gng.fenvenor.pt.gng.shopping.model.Brand;

import java.util.List;

import pt.fenvenor.utilsminimal.TPDateUtils;

public class NotificationsListAdapter extends ArrayAdapter<Notification> {

    private Activity mContext;
    private int mResource;
    private List<Notification> mList;

    public NotificationsListAdapter(Activity context, int resourceId, List<Notification> list) {
        super(context, resourceId);
        mContext = context;
        mResource = resourceId;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Notification getItem(int i) {
        return mList.get(i);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHelper helper = null;
        View row = convertView;

        if (row == null) {
            helper = new ViewHelper();
            row = mContext.getLayoutInflater().inflate(mResource, viewGroup, false);
            helper.brand = row.findViewById(R.id.notifications_list_item_row_brand);
            helper.title = row.findViewById(R.id.notifications_list_item_row_title);
            helper.description = row.findViewById(R.id.notifications_list_item_row_text);
            helper.date = row.findViewById(R.id.notifications_list_item_row_date);
            helper.picture = row.findViewById(R.id.notifications_list_item_row_picture);
            row.setTag(helper);
        } else {
            helper = (ViewHelper) row.getTag();
        }

        // Every view is set on each branch below, so a recycled row never keeps text, visibility
        // or an image from its previous item.
        Notification notification = getItem(i);

        Brand brand = notification.getBrand();
        // The brand line is hidden when there is no brand or its name is empty.
        if (brand != null && !TextUtils.isEmpty(brand.getName())) {
            helper.brand.setText(brand.getName());
            helper.brand.setVisibility(View.VISIBLE);
        } else {
            helper.brand.setVisibility(View.GONE);
        }

        helper.title.setText(notification.getTitle());

        if (notification.getDate() != null) {
            // Converts the stored text from year-month-day with time into day.month.year for
            // display.
            String date = TPDateUtils.dateToString(TPDateUtils.stringToDate(notification.getDate(), "yyyy-MM-dd hh:mm:ss"), "dd.MM.yyyy");
            helper.date.setText(date);
        } else {
            helper.date.setText("");
        }

        helper.description.setText(notification.getMessage());

        Cover cover = notification.getCover();
        // mainColor goes through Color.parseColor, which takes forms such as #RRGGBB; the color
        // fills the image view behind the thumbnail, and the default background color is used when
        // none is given.
        if (cover != null && !TextUtils.isEmpty(cover.getMainColor())) {
            helper.picture.setBackgroundColor(Color.parseColor(cover.getMainColor()));
        } else {
            helper.picture.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gng_background_default));
        }

        // A missing cover sends null to Glide, which then shows the fallback drawable; the
        // placeholder shows while a thumbnail loads.
        Glide.with(mContext)
                .load(cover != null ? cover.getThumb() : null)
                .placeholder(R.drawable.placeholder_notifications)
                .fallback(R.drawable.placeholder_notifications)
                .centerCrop()
                .into(helper.picture);

        return row;
    }

    /**
     * Holds a row's child views so they are looked up once per inflated row.
     */
    private class ViewHelper {

        public TextView brand;
        public TextView title;
        public TextView description;
        public TextView date;
        public ImageView picture;

    }

}
