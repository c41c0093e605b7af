/*
 * Supplies the pages of a product photo album to a ViewPager, one image per Media entry, and one
 * indicator icon per page for a page indicator. Each page inflates its own image layout, gets a
 * background colour from the media's main colour, then has its image loaded with Glide.
 */
package gng.fenvenor.pt.gng.discover.collections.products;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.viewpagerindicator.IconPagerAdapter;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.Media;

import java.util.List;

public class BrandCollectionsProductDetailsPhotoAlbumPagerAdapter extends PagerAdapter implements IconPagerAdapter {

    private Activity context;
    private List<Media> elems;

    public BrandCollectionsProductDetailsPhotoAlbumPagerAdapter(Activity context, List<Media> elems) {
        this.context = context;
        this.elems = elems;
    }

    @Override
    public int getCount() {
        return elems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page object is the inflated view itself, so identity tells the pager which view
        // belongs to which page.
        return view == ((View) o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Media currentMedia = elems.get(position);

        View pageView = context.getLayoutInflater().inflate(R.layout.product_details_item_image, container, false);

        ImageView imageView = (ImageView) pageView.findViewById(R.id.product_details_item_image);

        // An empty colour string and one that Color.parseColor rejects both fall back to the
        // default background colour.
        if (TextUtils.isEmpty(currentMedia.getMainColor())) {
            imageView.setBackgroundColor(context.getResources().getColor(R.color.gng_background_default));
        } else {
            try {
                imageView.setBackgroundColor(Color.parseColor(currentMedia.getMainColor()));
            } catch (IllegalArgumentException iae) {
                imageView.setBackgroundColor(context.getResources().getColor(R.color.gng_background_default));
            }
        }

        Glide.with(context).load(currentMedia.getImage()).centerCrop().into(imageView);

        // The page must be added to the container here; destroyItem removes the same view.
        container.addView(pageView);

        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object o) {
        container.removeView((View) o);
    }

    @Override
    public int getIconResId(int index) {
        // Every page uses the same selector drawable.
        return R.drawable.articles_pager_indicator_selector;
    }
}
