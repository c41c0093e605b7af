/*
 * A ScrollView that calls optional listeners on every scroll change that lands at the very top or
 * the very bottom of its content. The checks run in onScrollChanged before the superclass handles
 * the change, and a listener that was never set is skipped.
 */
package gng.fenvenor.pt.gng.shopping.checkout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class InteractiveScrollView extends ScrollView {
    /**
     * Both listeners start null, and null means that edge event is ignored.
     */
    OnBottomReachedListener mBottomListener;
    OnTopReachedListener mTopListener;

    public InteractiveScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InteractiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InteractiveScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // ScrollView holds a single direct child, so the last child is the whole scrolled content.
        View view =  getChildAt(getChildCount()-1);
        // Distance from the content's bottom to the bottom of the visible window. For example, a
        // child bottom of 2000 with height 800 and scrollY 1200 gives 0, which means the bottom
        // was reached.
        int diff = (view.getBottom() - (getHeight()+getScrollY()));

        // The top check comes first, so when both hold (content exactly as tall as the view) only
        // the top listener fires.
        if (view.getTop() == t) {
            if (mTopListener != null) mTopListener.onTopReached();
        } else if (diff == 0) {
            if (mBottomListener != null) mBottomListener.onBottomReached();
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public OnBottomReachedListener getOnBottomReachedListener() {
        return mBottomListener;
    }

    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
        mBottomListener = onBottomReachedListener;
    }

    public void setOnTopReachedListener(OnTopReachedListener onTopReachedListener) {
        mTopListener = onTopReachedListener;
    }

    public OnTopReachedListener getOnTopReachedListener(){
        return mTopListener;
    }

    public interface OnTopReachedListener{
        void onTopReached();
    }

    public interface OnBottomReachedListener {
        void onBottomReached();
    }
}
