/*
 * View animations for the daimajia animation library. Each nested class fills its animator agent
 * in prepare with property animations that run together, and the library plays them. The two
 * bounce classes keep a Context only to read an offset dimension, so that context must still be
 * usable when prepare is called.
 */
package gng.fenvenor.pt.gng.animations;

import android.content.Context;
import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

import gng.fenvenor.pt.gng.R;

public interface Animations {

    public static class SmoothBounceAnimator extends BaseViewAnimator {
        @Override
        public void prepare(View target) {
            // Keyframes are spread evenly over the duration: the view rests, lifts 10 px, drops
            // back, lifts 5 px and settles.
            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(target, "translationY", 0, 0, -10, 0, -5, 0, 0)
            );
        }
    }

    public static class SmoothPulseAnimator extends BaseViewAnimator {
        @Override
        public void prepare(View target) {

            // Scaling to 1.01 and back gives a 1% pulse on both axes at the same time.
            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(target, "scaleY", 1.0f, 1.01f, 1f),
                    ObjectAnimator.ofFloat(target, "scaleX", 1.0f, 1.01f, 1f)
            );

        }
    }

    public static class SlideOutLeftNoTransparencyAnimator extends BaseViewAnimator {
        @Override
        public void prepare(View target) {
            // Moving left by the view's right coordinate puts its right edge at the parent's left
            // edge, so the view leaves the screen without fading.
            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(target, "translationX", 0, -target.getRight())
            );
        }
    }

    public static class BounceSlightyUpAnimator extends BaseViewAnimator {

        private Context context;

        public BounceSlightyUpAnimator(Context context){
            this.context = context;
        }

        @Override
        public void prepare(View target) {

            // The view starts lower by the abc_action_bar_default_height_material dimension,
            // overshoots 30 px above its place, dips 10 px below it and rests at 0.
            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(
                            target,
                            "translationY",
                            context.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material),
                            -30,
                            10,
                            0
                    )
            );
        }
    }

    public static class BounceSlightyDownAnimator extends BaseViewAnimator {
        private Context context;

        public BounceSlightyDownAnimator(Context context){
            this.context = context;
        }

        @Override
        public void prepare(View target) {
            // Mirrors the up bounce, starting lower by the half_action_bar_height_material
            // dimension, then moving to 30 px, then -10 px, then 0.
            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(
                            target,
                            "translationY",
                            context.getResources().getDimensionPixelSize(R.dimen.half_action_bar_height_material),
                            30,
                            -10,
                            0
                    )
            );
        }
    }

}
