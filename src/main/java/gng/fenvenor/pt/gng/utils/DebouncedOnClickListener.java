package gng.fenvenor.pt.gng.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A click listener that ignores repeated taps: after a click on a view is passed on, further
 * clicks on that view within DEBOUNCE_INTERVAL_MS are dropped.
 */
public abstract class DebouncedOnClickListener implements View.OnClickListener {

    private static final long DEBOUNCE_INTERVAL_MS = 1000;

    /**
     * Weak keys let a discarded view be collected. Each view keeps its own time, so taps on one
     * view never block another.
     */
    private final Map<View, Long> mLastClickTimes = new WeakHashMap<>();

    /**
     * Called for a click that is not a repeat.
     */
    public abstract void onDebouncedClick(View v);

    @Override
    public final void onClick(View v) {
        Long previousClickTime = mLastClickTimes.get(v);
        long now = SystemClock.uptimeMillis();
        if (previousClickTime != null && now - previousClickTime < DEBOUNCE_INTERVAL_MS) {
            return;
        }
        // Only clicks that are passed on restart the window, so steady tapping still gets one
        // click through per second.
        mLastClickTimes.put(v, now);
        onDebouncedClick(v);
    }
}
