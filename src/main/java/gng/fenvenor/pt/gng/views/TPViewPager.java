package gng.fenvenor.pt.gng.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The ViewPager of the look details screen, inflated from its layout.
 */
public class TPViewPager extends ViewPager {

    /**
     * With only the XML constructor, this pager is meant to be inflated, not built in code.
     */
    public TPViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
