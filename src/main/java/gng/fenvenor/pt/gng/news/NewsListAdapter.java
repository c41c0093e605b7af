/*
 * An ArrayAdapter over a list owned by the caller: only the resource is passed to super, and
 * getCount and getItem read mList directly, so ArrayAdapter's own storage stays empty. Rows reuse
 * their views through a holder stored in the view tag and show a title, a date-and-brand line, and
 * a thumbnail loaded by Glide with the item's color as the placeholder. appendItems adds a page to
 * the same list and refreshes the view.
 */
package gng.fenvenor.pt.gng.news;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.Cover;
import gng.fenvenor.pt.gng.discover.brands.BrandModel;

import java.util.List;

import pt.fenvenor.utilsminimal.TPDateUtils;

public class NewsListAdapter extends ArrayAdapter<NewsModel> {

    /**
     * Holds the caller's list reference as given, so appendItems adds to that same list.
     */
    private List<NewsModel> mList;
    private int mResource;

    public NewsListAdapter(Activity context, int resource, List<NewsModel> objects) {
        super(context, resource);
        this.mResource = resource;
        this.mList = objects;
    }

    @Override
    public int getCount() {
        // A null list shows zero rows.
        return mList==null ? 0 : mList.size();
    }

    @Override
    public NewsModel getItem(int position) {
        return mList.get(position);
    }

    /**
     * Row holder kept in the view tag, so findViewById runs only once per inflated row.
     */
    private class ViewHelper{
        public TextView newsTitle;
        public TextView newsDescription;
        public ImageView newsPicture;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHelper helper;
        View rowView = convertView;

        if(rowView == null){
            helper = new ViewHelper();
            // Passing the parent with attachToRoot false lets the layout params come from the
            // parent while the ListView adds the row itself.
            rowView = LayoutInflater.from(getContext()).inflate(this.mResource, parent, false);
            helper.newsTitle = (TextView) rowView.findViewById(R.id.news_list_item_row_title);
            helper.newsDescription = (TextView) rowView.findViewById(R.id.news_list_item_row_description);
            helper.newsPicture = (ImageView) rowView.findViewById(R.id.news_list_item_row_picture);

            rowView.setTag(helper);
        } else {
            helper = (ViewHelper) rowView.getTag();
        }

        NewsModel detail = getItem(position);

        if(detail != null){
            helper.newsTitle.setText(detail.getTitle());
            helper.newsDescription.setText(getDescriptionText(detail));

            // A transition name unique per row, for example DetailActivity:image_4 for row 4.
            ViewCompat.setTransitionName(helper.newsPicture, String.format("%s_%d", NewsDetailsUIFragment.EXTRA_IMAGE, position));
            Cover cover = detail.getCover();

            // The same color fills the row while the thumbnail loads and whenever the thumbnail
            // URL is null.
            int backgroundColor = getBackgroundColor(detail);
            Glide.with(helper.newsPicture.getContext())
                    .load(cover != null ? cover.getThumb() : null)
                    .placeholder(new ColorDrawable(backgroundColor))
                    .fallback(new ColorDrawable(backgroundColor))
                    .into(helper.newsPicture);
        }

        return rowView;
    }

    public void appendItems(List<NewsModel> newItems){
        // A null list or a null page is ignored; NewsController sends a null page when a next-page
        // request fails.
        if (mList != null && newItems != null){
            mList.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    private String getDescriptionText(NewsModel detail){
        // Builds the line as the date followed by " | " and the brand name; either part is omitted
        // when empty or absent.
        String date = TPDateUtils.dateToString(TPDateUtils.stringToDate(detail.getDate(), "yyyy-MM-dd"), "dd.MM.yyyy");
        StringBuilder description = new StringBuilder();

        if (!TextUtils.isEmpty(date)) {
            description.append(date);
        }

        BrandModel brand = detail.getBrand();

        if (brand != null && !TextUtils.isEmpty(brand.getName())) {
            description.append(" | ");
            description.append(brand.getName());
        }

        return description.toString();
    }

    /**
     * Uses the same priority as the detail fragment's color, but falls back to
     * gng_background_default, including when parseColor rejects a malformed value.
     */
    private int getBackgroundColor(NewsModel news){
        BrandModel brand = news.getBrand();
        Cover cover = news.getCover();

        try {
            if (cover != null && !TextUtils.isEmpty(cover.getMainColor())) {
                return Color.parseColor(cover.getMainColor());
            } else if (brand != null && !TextUtils.isEmpty(brand.getDefaultColor())){
                return Color.parseColor(brand.getDefaultColor());
            } else {
                return ContextCompat.getColor(getContext(), R.color.gng_background_default);
            }
        } catch (IllegalArgumentException e) {
            return ContextCompat.getColor(getContext(), R.color.gng_background_default);
        }
    }

}
