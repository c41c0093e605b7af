/*
 * WebView that reports each scroll change to one optional listener and exposes the total content
 * height.
 */
package gng.fenvenor.pt.gng.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollableWebView extends WebView {

    /**
     * Holds a single listener; setListener replaces it, and null turns the callbacks off.
     */
    private OnScrollChangedListener listener;

    public interface OnScrollChangedListener {
        void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY);
    }

    public ScrollableWebView(Context context) {
        super(context);
    }

    public ScrollableWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ScrollableWebView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public ScrollableWebView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    /**
     * Exposes the protected scroll range, which is the full content height in pixels; for example,
     * getScrollY() plus getHeight() reaching it means the bottom is on screen.
     */
    public int getScrollableContentHeight() {
        return super.computeVerticalScrollRange();
    }

    /**
     * Runs the WebView's own handling first, then passes the new and old offsets to the listener
     * unchanged.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }
}
