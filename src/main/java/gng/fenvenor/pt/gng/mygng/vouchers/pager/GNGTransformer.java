/*
 * Stacks ViewPager pages like a deck: the current page and those to its right shrink with distance
 * and are pulled left behind it, while pages swiped off to the left keep a fixed scale in place.
 */
package gng.fenvenor.pt.gng.mygng.vouchers.pager;

import android.view.View;

import com.ToxicBakery.viewpager.transforms.ABaseTransformer;

public class GNGTransformer extends ABaseTransformer {

    @Override
    protected void onPreTransform(View view, float position) {

    }

    @Override
    protected void onTransform(View view, float position) {
        final float width = view.getWidth();

        // Pages left of the current one stay at 0.75 with no shift, the same scale the middle
        // formula gives at position 0.
        if (position < 0) {
            view.setScaleX(0.75f);
            view.setScaleY(0.75f);
            view.setTranslationX(0);
        } else if (position >= 2){
            view.setScaleX(0.65f);
            view.setScaleY(0.65f);
            view.setTranslationX(width * (-position+0.1f));
        } else {
            // pages stack behind the current one, shrinking slightly with distance
            float scale = (0.6f + (position - 3) * 0.05f * -1);
            // Scale is 0.75 at position 0, 0.7 at 1 and 0.65 at 2; the shift of -0.95 widths per
            // unit pulls each page almost back onto the current page's spot.
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setTranslationX(position * width * -0.95f);
        }
    }

}
