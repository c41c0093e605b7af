/*
 * Shows a ViewPager with one page per collection item, each page a third of the pager's width,
 * showing the item's cover thumbnail and opening that item's product details when tapped.
 * instantiateItem builds and attaches a page view and returns that same view as the page key,
 * which isViewFromObject compares by identity and destroyItem detaches again. The list and the
 * activity callback are kept as given at construction and read on every call.
 */
package gng.fenvenor.pt.gng.discover.lookbooks.looks.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.viewpagerindicator.IconPagerAdapter;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.collections.model.CollectionItem;
import gng.fenvenor.pt.gng.main.ActivityInterface;

import java.util.List;

public class LookBooksLookPagerAdapter extends PagerAdapter implements IconPagerAdapter {

    private ActivityInterface inter;
    private List<CollectionItem> data;

    public LookBooksLookPagerAdapter(List<CollectionItem> data, ActivityInterface inter) {
        this.data = data;
        this.inter = inter;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pager shows no pages.
        return data == null ? 0 : data.size();
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes a third of the pager's width, so three covers are visible side by side.
        return 0.33333F;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        final CollectionItem elem = data.get(position);
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.lookbook_look_pager_item, container, false);
        // A null element still gets an inflated view, but that view is not added to the container
        // and has no image or click handler.
        if (elem != null) {
            ImageView image = (ImageView) view.findViewById(R.id.lookbook_look_item_image);
            if (elem.getCover() != null) {
                Glide.with(image.getContext()).load(elem.getCover().getThumb()).centerCrop().into(image);
            }
            container.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping does nothing unless the item has an id and a colour whose id is not
                    // -1; the colour id is sent as a string, so 12 becomes "12".
                    if (elem.getColor() != null && elem.getId() != null && elem.getColor().getId() != -1) {
                        Bundle b = new Bundle();
                        b.putString("modelId", elem.getId());
                        b.putString("colorId", elem.getColor().getId() + "");
                        inter.openFragment(Globals.FRAGMENT.FRAGMENT_COLLECTIONS_PRODUCT_DETAILS.ordinal(), true, b);
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getIconResId(int index) {
        // Returns 0 for every index, so no page has an icon.
        return 0;
    }
}
