/*
 * Supplies the pages of the second, hidden intro pager. Each image resource id in the list becomes
 * an inflated ImageView that is added to the pager but set invisible, so the page keeps its size
 * and position without being drawn. The view itself serves as the page key, which is why
 * isViewFromObject compares by identity and destroyItem removes that same object.
 */
package gng.fenvenor.pt.gng.login.intro;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.IconPagerAdapter;

import gng.fenvenor.pt.gng.R;

import java.util.ArrayList;

/**
 * A {@link PagerAdapter} that returns a full size view for each image
 * provided
 */
public class IntroDummyPagerAdapter extends PagerAdapter implements IconPagerAdapter {
    private Activity context;
    private ArrayList<Integer> elems;


    /**
     * Constructor
     *
     * @param context should be an activity
     * @param elems   contains all the elements in this page adapter
     */
    public IntroDummyPagerAdapter(Activity context, ArrayList<Integer> elems) {
        this.context = context;
        this.elems = elems;
    }


    @Override
    public int getCount() {
        return elems.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = (ImageView) context.getLayoutInflater().inflate(R.layout.fragment_intro_pager_element, container, false);
        // INVISIBLE, unlike GONE, keeps the view in layout, so this pager's pages still measure
        // like those of the visible pager.
        imageView.setVisibility(View.INVISIBLE);
        imageView.setImageResource(elems.get(position));
        container.addView(imageView);
        return imageView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }


    @Override
    public int getIconResId(int index) {
        return R.drawable.intro_pager_indicator_selector;
    }

}
