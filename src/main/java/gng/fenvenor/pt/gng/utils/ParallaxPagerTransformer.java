package gng.fenvenor.pt.gng.utils;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page transformer for a vertical pager: while a page scrolls, the child view with the given id
 * moves at half the page's speed, so it seems to lie behind the page.
 */
public class ParallaxPagerTransformer implements ViewPager.PageTransformer {

    private static final float PARALLAX_FACTOR = 0.5f;

    private final int mViewId;

    public ParallaxPagerTransformer(@IdRes int viewId) {
        mViewId = viewId;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        View parallaxView = page.findViewById(mViewId);
        // Pages without the view are left alone.
        if (parallaxView == null) {
            return;
        }
        // position is -1..1 while the page is partly visible; outside that the view goes back to
        // its place.
        if (position > -1 && position < 1) {
            // E.g. a page 1000 px tall at position -0.4 has moved 400 px up. The view is shifted
            // 200 px down within it, so on screen it moves only 200 px.
            parallaxView.setTranslationY(-position * page.getHeight() * PARALLAX_FACTOR);
        } else {
            // Resetting stops a page that has left the screen from keeping an old offset.
            parallaxView.setTranslationY(0);
        }
    }
}
