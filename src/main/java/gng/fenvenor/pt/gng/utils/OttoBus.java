package gng.fenvenor.pt.gng.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * The app's one Otto bus. Subscribers are called on the main thread: an event posted from any
 * other thread, such as a network callback, is handed to the main thread first.
 */
public class OttoBus extends Bus {

    private static OttoBus mInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private OttoBus() {
        super();
    }

    /**
     * Synchronized so that threads calling this at the same moment cannot create two buses.
     */
    public static synchronized OttoBus getInstance() {
        if (mInstance == null) {
            mInstance = new OttoBus();
        }
        return mInstance;
    }

    @Override
    public void post(final Object event) {
        // Main-thread posts are delivered before this returns. Posts from other threads are
        // delivered later, in the order they were queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    OttoBus.super.post(event);
                }
            });
        }
    }
}
